/*
 * Checks the mantra-writing screen: the box that takes the mantra letter by letter, the counter
 * that goes up each time the word is completed, and the sign-in screen shown when no user is
 * stored. A signed-in user is simulated by writing USER_ID and FIRST_NAME to the login_mantra
 * preferences before the screen is built. The last test calls InputFilterString.filter directly,
 * for every printable ASCII key against every prefix of the mantra, once with plain text and once
 * with the kind of text a keyboard hands over.
 */
package org.syvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.syvilor.common.InputFilterString;

/** Mantra writing: the box, its counter, and the sign-in it asks for. */
@RunWith(RobolectricTestRunner.class)
public class MantraLekhanTest {

	/**
	 * The application context, used both for the preference writes and for the connectivity
	 * lookup.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Counting needs no server: the device is offline, so no totals are fetched or sent. */
	@Before
	public void offline() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Appends one character at a time so each key reaches the box's input filter on its own, as
	 * typing would; appending the whole string would hand the filter a multi-letter source, which
	 * it refuses (see the last test).
	 */
	private static void type(EditText box, String keys) {
		for (char c : keys.toCharArray()) {
			box.append(String.valueOf(c));
		}
	}

	@Test
	public void signedInUserWritesAndCountsTheMantra() {
		// commit writes synchronously, so the screen built on the next line already finds the
		// user.
		context.getSharedPreferences("login_mantra", 0).edit().putString("USER_ID", "7")
				.putString("FIRST_NAME", "Asha").commit();
		Mantra_Lekhan mantra = Robolectric.buildActivity(Mantra_Lekhan.class).setup().get();
		assertEquals("Asha", ((TextView) mantra.findViewById(R.id.username)).getText().toString());
		EditText box = (EditText) mantra.findViewById(R.id.et_mantra);
		TextView counter = (TextView) mantra.findViewById(R.id.txt_counter);

		// Keys outside the sequence are refused one by one, so only the letters that continue the
		// word land, in either case: x is refused, S taken, a refused, W taken, and so on;
		// completing the word raises the counter and empties the box.
		type(box, "xSaWwaMmINnaRrAaYyAaNn");
		assertEquals("Counter : 1", counter.getText().toString());
		assertEquals("", box.getText().toString());
		// Eleven of the twelve letters stay in the box; the counter moves only when the final n
		// completes the word.
		type(box, "swaminaraya");
		assertEquals("swaminaraya", box.getText().toString());
		type(box, "n");
		assertEquals("Counter : 2", counter.getText().toString());
		assertEquals("", box.getText().toString());

		type(box, "SWA");
		// Enter on an incomplete mantra sets an error on the box and leaves the counter unchanged.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Please Enter full Mantra", box.getError().toString());
		assertEquals("Counter : 2", counter.getText().toString());
	}

	@Test
	public void withoutUserTheCheckAsksToSignInAndSkipCloses() {
		// No preferences are written, so the screen has no user; the controller is kept to drive
		// its lifecycle later.
		ActivityController<Mantra_Lekhan> controller = Robolectric.buildActivity(Mantra_Lekhan.class).setup();
		Mantra_Lekhan mantra = controller.get();
		mantra.findViewById(R.id.check).performClick();
		Intent next = shadowOf(mantra).getNextStartedActivity();
		assertEquals(Sign_In_Mantra_Lekhan.class.getName(), next.getComponent().getClassName());
		// Pausing and stopping mirror the sign-in screen coming to the front over it.
		controller.pause().stop();

		Sign_In_Mantra_Lekhan signIn = Robolectric.buildActivity(Sign_In_Mantra_Lekhan.class, next).setup().get();
		EditText email = (EditText) signIn.findViewById(R.id.username);
		EditText password = (EditText) signIn.findViewById(R.id.password);
		signIn.findViewById(R.id.signin).performClick();
		assertEquals("Email should not be empty", email.getError().toString());
		assertEquals("Password should not be empty", password.getError().toString());
		email.setText("asha@mail");
		password.setText("secret");
		// The old password error is cleared by hand so that the next check shows whether
		// validation sets it again; with a non-empty password it must stay null.
		password.setError(null);
		signIn.findViewById(R.id.signin).performClick();
		assertEquals("Invalid Email-Address", email.getError().toString());
		assertNull(password.getError());
		assertFalse(signIn.isFinishing());

		// Skip finishes the sign-in screen; when Mantra_Lekhan is restarted and resumed below, it
		// must finish too.
		signIn.findViewById(R.id.skip).performClick();
		assertTrue(signIn.isFinishing());
		controller.restart().resume();
		assertTrue("Skip closes Mantra_Lekhan", mantra.isFinishing());
	}

	/** The sequence: each prefix lets through only its next letter, in either case, one at a time. */
	@Test
	public void filterLetsThroughOnlyTheNextLetter() {
		String mantra = "SWAMINARAYAN";
		for (int i = 0; i <= mantra.length(); i++) {
			// Odd-length prefixes are lower-cased, so the filter must compare letters
			// case-insensitively in the text already typed as well as in the key.
			String prefix = i % 2 == 0 ? mantra.substring(0, i) : mantra.substring(0, i).toLowerCase();
			InputFilterString filter = new InputFilterString(prefix);
			SpannedString dest = new SpannedString(prefix);
			// Every printable ASCII character, from space to tilde, is tried as a single key.
			for (char c = ' '; c <= '~'; c++) {
				String key = String.valueOf(c);
				// At full length there is no next letter, so every key must be refused.
				boolean next = i < mantra.length() && key.equalsIgnoreCase(mantra.substring(i, i + 1));
				// Under InputFilter, null keeps the key and an empty string drops it; dest and the
				// position i put the cursor at the end of the prefix.
				CharSequence out = filter.filter(key, 0, 1, dest, i, i);
				assertEquals(prefix + " + '" + key + "'", next ? null : "", out);
				// a keyboard hands its text over as a SpannableStringBuilder: refused all the same
				CharSequence typed = filter.filter(new SpannableStringBuilder(key), 0, 1, dest, i, i);
				assertEquals(prefix + " + typed '" + key + "'", next ? null : "", typed);
			}
			if (i < mantra.length()) {
				// Even the right letter is refused when two of it arrive in one source, so
				// multi-character input cannot skip ahead.
				String twice = mantra.substring(i, i + 1) + mantra.substring(i, i + 1);
				assertEquals(prefix + " + " + twice, "", filter.filter(twice, 0, 2, dest, i, i));
			}
		}
	}
}
