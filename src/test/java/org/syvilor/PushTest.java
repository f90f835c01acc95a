/*
 * Checks the push-message flow without a real push service: the test sends the registration and
 * receive broadcasts itself and reads the results through Robolectric shadows. Registration starts
 * in SplashScreen's setup, which must request it, and the registration ID then has to reach
 * ReplacementServer keyed by the device's ANDROID_ID. A received message must post one
 * notification whose content intent opens Popup_Notification, and tapping the popup's message
 * leads to Home.
 */
package org.syvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.syvilor.stubs.ReplacementServer;

/** Push: the test plays Google's push service by sending the broadcasts it would send. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;

	@Before
	public void setUp() {
		ReplacementServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void registrationReachesTheServer() throws Exception {
		// SplashScreen.isRegister is static and may still be true from an earlier test; false
		// makes the screen request registration and lets the loop below wait for it to turn true.
		SplashScreen.isRegister = false;
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(C2DM_To_GCM.REGISTER_ACTION, request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		// The APP extra carries a PendingIntent that identifies the app to the push service.
		assertTrue(request.getParcelableExtra(C2DM_To_GCM.REGISTER.APP) instanceof PendingIntent);

		// Set before the registration broadcast so the device key the server receives is known.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		// A time-based ID differs on every run, so a value left on the server cannot pass the
		// check.
		String registrationId = "reg-" + System.nanoTime();
		app.sendBroadcast(new Intent(C2DM_To_GCM.REGISTRATION_ACTION)
				.putExtra(C2DM_To_GCM.REGISTER.REGISTRATION_ID, registrationId));
		// Polls up to 100 times, 100 ms apart (about 10 s), running the main looper each time so
		// the upload and its callback can finish.
		for (int i = 0; i < 100 && !SplashScreen.isRegister; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertTrue(SplashScreen.isRegister);
		assertEquals(registrationId, ReplacementServer.registeredDevices().get("device-42"));
	}

	@Test
	public void messageShowsANotificationThatOpensThePopup() {
		app.sendBroadcast(new Intent(C2DM_To_GCM.RECEIVE_ACTION)
				.putExtra(C2DM_To_GCM.RECEIVE.MESSAGE, "Evening aarti at seven"));
		ShadowLooper.idleMainLooper();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted for one message.
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Evening aarti at seven", notification.extras.getString(Notification.EXTRA_TEXT));

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Popup_Notification.class.getName(), open.getComponent().getClassName());
		Popup_Notification popup = Robolectric.buildActivity(Popup_Notification.class, open).setup().get();
		TextView message = (TextView) popup.findViewById(R.id.message);
		assertEquals("Evening aarti at seven", message.getText().toString());
		message.performClick();
		// Tapping the message starts Home and closes the popup.
		assertEquals(Home.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());
	}
}
