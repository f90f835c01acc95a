package org.syvilor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher screen. Asks for push registration unless it is already done, then opens Home after
 * SPLASH_DELAY ms and closes itself.
 */
public class SplashScreen extends Activity {
	/** How long the splash stays up before Home opens, in ms. */
	private static final int SPLASH_DELAY = 2000;

	/** Image index shared by the galleries and zoom screens. Home resets it to 0. */
	public static int index = 0;
	/** Set by C2DMRegistrationReceiver once the server has the registration id. */
	public static boolean isRegister = false;

	private Handler mHandler = null;
	private Runnable mOpenHome = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		if (!isRegister) {
			C2DM_To_GCM.GCM_Register(this);
		}

		mHandler = new Handler();
		mOpenHome = new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(SplashScreen.this, Home.class));
				finish();
			}
		};
		mHandler.postDelayed(mOpenHome, SPLASH_DELAY);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early (Back) must not open Home afterwards.
		mHandler.removeCallbacks(mOpenHome);
		super.onDestroy();
	}
}
