package org.syvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.syvilor.Screens.next;
import static org.syvilor.Screens.waitUntil;
import static org.syvilor.AudioAlbumsTest.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.syvilor.stubs.ReplacementServer;

/**
 * The audio account (Sign_In, Sign_Up) and mantra writing's account and counts (Sign_In_ and
 * Sign_Up_Mantra_Lekhan, Mantra_Lekhan) against the replacement server; each test that changes
 * the server makes its own user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Base address of the mantra service on the replacement server; tests read counts and register
	 * users there directly.
	 */
	private static final String CHANT = "http://www.chant-register.example/";

	@Before
	public void setUp() {
		// Runs before every test, so each one finds the server up.
		ReplacementServer.start();
		Mantra_Lekhan.flag = true; // a fresh process: Mantra_Lekhan's static flags as they start
		Mantra_Lekhan.flag_skip = true;
	}

	/** A plain GET from the test, the body as JSON. */
	static JSONObject get(String url) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		connection.setRequestProperty("Connection", "close"); // no reuse of a socket the server has dropped
		// The whole body is read before parsing, and try-with-resources closes the stream even
		// when the JSON is malformed.
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String unique(String name) {
		// The nanoTime suffix gives each call a new address, so signing up never meets "already
		// registered" from an earlier run.
		return name + System.nanoTime() + "@example.com";
	}

	static SharedPreferences prefs(String name) {
		// The same files the screens write: "login" for the audio account, "login_mantra" for
		// mantra writing.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * setText puts the whole text in at once, unlike write.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String error(Activity screen, int id) {
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		// null when the field shows no error.
		return error == null ? null : error.toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void awaitFinish(Activity screen) {
		// isFinishing turns true as soon as the screen calls finish(), so this waits for the
		// background reply to be handled.
		waitUntil(screen.getClass().getSimpleName() + " to close", screen::isFinishing);
	}

	/** Waits until the latest dialog shows this message. */
	private static void awaitDialog(String message) {
		// The message is compared too, because an older dialog may still be the latest when the
		// wait starts.
		waitUntil("the dialog \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/** Types as a person does, one letter at a time (Mantra_Lekhan's filter follows each letter). */
	private static void write(EditText box, String letters) {
		for (char c : letters.toCharArray()) {
			// One append per letter, so a text watcher on the box runs for each letter.
			box.append(String.valueOf(c));
		}
	}

	@Test
	public void aNewUserSignsUpThenSignsInAndIsStored() throws Exception {
		// a plus-tagged address and a password with '&': both must reach the server as typed
		String email = unique("devotee+"), password = "om&shanti";
		// open comes from AudioAlbumsTest; next picks up the screen a click started.
		Sign_In signIn = open(Sign_In.class, new Intent());
		signIn.findViewById(R.id.register).performClick();
		Sign_Up signUp = next(signIn, Sign_Up.class);
		type(signUp, R.id.first_name, "Mira");
		type(signUp, R.id.last_name, "Devi");
		type(signUp, R.id.email, email);
		type(signUp, R.id.password, password);
		signUp.findViewById(R.id.signup).performClick();
		awaitFinish(signUp);
		// The toast text comes from the server's message, not showAnswer's fallback, so it shows
		// the reply was read.
		assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());

		type(signIn, R.id.username, email);
		type(signIn, R.id.password, password);
		signIn.findViewById(R.id.signin).performClick();
		awaitFinish(signIn);
		SharedPreferences login = prefs("login");
		assertEquals("LOGIN", login.getString("LOGIN", ""));
		// The expected id is fetched with the same credentials; Uri.encode escapes the '+' and '&'
		// so this GET matches what the app sent.
		assertEquals(get("http://audio.temple-portal.example/index.php?mo=jsonlogin&json=1&email=" + Uri.encode(email)
				+ "&pwd=" + Uri.encode(password)).getJSONArray("result").getJSONObject(0).getString("user_id"),
				login.getString("USER_ID", ""));
		assertEquals("Mira", login.getString("FIRST_NAME", ""));
		assertEquals("Devi", login.getString("LAST_NAME", ""));
		assertEquals(email, login.getString("EMAIL", ""));
	}

	@Test
	public void signInRefusesBadFieldsAndAWrongPassword() {
		Sign_In signIn = open(Sign_In.class, new Intent());
		signIn.findViewById(R.id.signin).performClick();
		// One empty click sets both errors together.
		assertEquals("Email should not be empty", error(signIn, R.id.username));
		assertEquals("Password should not be empty", error(signIn, R.id.password));

		type(signIn, R.id.username, "devotee@");
		// Sign_In rejects a space inside a password.
		type(signIn, R.id.password, "sec ret");
		signIn.findViewById(R.id.signin).performClick();
		assertEquals("Invalid Email-Address", error(signIn, R.id.username));
		assertEquals("Incorrect Password", error(signIn, R.id.password));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // nothing was sent

		type(signIn, R.id.username, "devotee@example.com");
		type(signIn, R.id.password, "secret2");
		signIn.findViewById(R.id.signin).performClick();
		// A wrong password keeps the screen open and stores no user id.
		awaitDialog("Wrong UserName or Password");
		assertFalse(signIn.isFinishing());
		assertEquals("", prefs("login").getString("USER_ID", ""));
	}

	@Test
	public void signUpRefusesEmptyFieldsAndATakenEmail() {
		Sign_Up signUp = open(Sign_Up.class, new Intent());
		signUp.findViewById(R.id.signup).performClick();
		assertEquals("First Name should not be empty", error(signUp, R.id.first_name));
		assertEquals("Last Name should not be empty", error(signUp, R.id.last_name));
		assertEquals("Email should not be empty", error(signUp, R.id.email));
		assertEquals("Password should not be empty", error(signUp, R.id.password));

		type(signUp, R.id.first_name, "Asha");
		type(signUp, R.id.last_name, "Patel");
		type(signUp, R.id.email, "devotee@example.com");
		type(signUp, R.id.password, "another1");
		signUp.findViewById(R.id.signup).performClick();
		// The server already holds this address, so sign-up shows its refusal in a dialog and
		// stays open.
		awaitDialog("This email is already registered");
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void mantraWriterSignsUpSignsInAndTheCountIsAddedOnTheServer() throws Exception {
		String email = unique("writer+"), password = "ram&sita";
		// setup runs the screen up to resumed; the controller is kept to send it to the background
		// and back later.
		ActivityController<Mantra_Lekhan> controller = Robolectric.buildActivity(Mantra_Lekhan.class).setup();
		Mantra_Lekhan mantra = controller.get();
		// A visible login button means no one is signed in yet.
		assertEquals(View.VISIBLE, mantra.findViewById(R.id.login).getVisibility());
		mantra.findViewById(R.id.login).performClick();
		Sign_In_Mantra_Lekhan signIn = next(mantra, Sign_In_Mantra_Lekhan.class);
		// Stands in for Mantra_Lekhan going to the background while the sign-in screen covers it.
		controller.pause().stop();

		signIn.findViewById(R.id.register).performClick();
		Sign_Up_Mantra_Lekhan signUp = next(signIn, Sign_Up_Mantra_Lekhan.class);
		type(signUp, R.id.name, "Kiran");
		type(signUp, R.id.email, email);
		type(signUp, R.id.password, password);
		type(signUp, R.id.address, "3 Temple Road");
		type(signUp, R.id.mobile, "5550102");
		signUp.findViewById(R.id.signup).performClick();
		awaitFinish(signUp);

		type(signIn, R.id.username, email);
		type(signIn, R.id.password, password);
		signIn.findViewById(R.id.signin).performClick();
		awaitFinish(signIn);
		String uid = prefs("login_mantra").getString("USER_ID", "");
		assertEquals("Kiran", prefs("login_mantra").getString("FIRST_NAME", ""));

		controller.restart().resume(); // back on Mantra_Lekhan: its totals come from the server
		// overall is compared with the server's own value, since other tests add to it; total and
		// today start at 0 for a new user.
		JSONObject counts = get(CHANT + "jsonmantracount.php?uid=" + uid);
		waitUntil("the totals", () -> text(mantra, R.id.overall).equals(counts.optString("overall_mantra")));
		assertEquals("0", text(mantra, R.id.total));
		assertEquals("0", text(mantra, R.id.total_today));
		assertEquals("Kiran", text(mantra, R.id.username));
		assertEquals(View.VISIBLE, mantra.findViewById(R.id.logout).getVisibility());

		EditText box = mantra.findViewById(R.id.et_mantra);
		write(box, "SWAMINARAYAN");
		write(box, "swaminarayan");
		// Upper and lower case both count, so two words written give "Counter : 2".
		assertEquals("Counter : 2", text(mantra, R.id.txt_counter));
		mantra.findViewById(R.id.logout).performClick(); // sends the count
		awaitFinish(mantra);
		// After logout the server holds 2 for both total and daily, and the stored user id is
		// cleared.
		JSONObject after = get(CHANT + "jsonmantracount.php?uid=" + uid);
		assertEquals("2", after.getString("total"));
		assertEquals("2", after.getString("daily"));
		assertEquals("", prefs("login_mantra").getString("USER_ID", ""));
	}

	@Test
	public void mantraFormsRefuseAWrongPasswordBadFieldsAndATakenEmail() {
		Sign_In_Mantra_Lekhan signIn = open(Sign_In_Mantra_Lekhan.class, new Intent());
		type(signIn, R.id.username, "seeker@example.com");
		type(signIn, R.id.password, "secret1");
		signIn.findViewById(R.id.signin).performClick();
		awaitDialog("Wrong UserName or Password");
		assertEquals("", prefs("login_mantra").getString("USER_ID", ""));

		Sign_Up_Mantra_Lekhan signUp = open(Sign_Up_Mantra_Lekhan.class, new Intent());
		signUp.findViewById(R.id.signup).performClick();
		assertEquals("Name should not be empty", error(signUp, R.id.name));
		assertEquals("Email should not be empty", error(signUp, R.id.email));
		assertEquals("Password should not be empty", error(signUp, R.id.password));
		assertEquals("Address should not be empty", error(signUp, R.id.address));
		assertEquals("Mobile No. should not be empty", error(signUp, R.id.mobile));
		type(signUp, R.id.name, "Ravi");
		type(signUp, R.id.email, "not-an-address");
		// A one-letter password passes; only the email fails the next click.
		type(signUp, R.id.password, "x");
		type(signUp, R.id.address, "2 Temple Road");
		type(signUp, R.id.mobile, "5550101");
		signUp.findViewById(R.id.signup).performClick();
		assertEquals("Invalid Email-Address", error(signUp, R.id.email));
		type(signUp, R.id.email, "seeker@example.com");
		signUp.findViewById(R.id.signup).performClick();
		awaitDialog("This email is already registered");
		assertFalse(signUp.isFinishing());
	}

	/** Leaving Mantra_Lekhan before signing in asks to sign in; then what was written is sent. */
	@Test
	public void mantraWrittenBeforeSigningInIsSentAfterSigningIn() throws Exception {
		String email = unique("early"), password = "early1";
		// The user is made with a direct GET, so the test starts from Mantra_Lekhan without the
		// sign-up screen.
		String uid = get(CHANT + "jsonregistration.php?fname=Early&email=" + email + "&pass=" + password)
				.getJSONObject("result").getString("uid");
		ActivityController<Mantra_Lekhan> controller = Robolectric.buildActivity(Mantra_Lekhan.class).setup();
		Mantra_Lekhan mantra = controller.get();
		write(mantra.findViewById(R.id.et_mantra), "SWAMINARAYAN");
		mantra.findViewById(R.id.home).performClick(); // leaving unsigned: asks to sign in first
		Sign_In_Mantra_Lekhan signIn = next(mantra, Sign_In_Mantra_Lekhan.class);
		controller.pause().stop();
		type(signIn, R.id.username, email);
		type(signIn, R.id.password, password);
		signIn.findViewById(R.id.signin).performClick();
		awaitFinish(signIn);
		// Back on Mantra_Lekhan with a login, it sends what was written and closes itself.
		controller.restart().resume();
		awaitFinish(mantra);
		// One word written before signing in gives a server total of 1.
		assertEquals("1", get(CHANT + "jsonmantracount.php?uid=" + uid).getString("total"));
	}
}
