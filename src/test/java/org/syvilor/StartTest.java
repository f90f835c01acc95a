/*
 * Tests run under Robolectric with native graphics, and the replacement server is started before
 * each one. startHome follows the launcher intent through SplashScreen, advances the main looper's
 * clock so the splash hands off, then builds Home from the intent the splash started; both tests
 * begin there. One test gathers the visible texts and renders the decor view to a PNG. The other
 * clicks each tile and checks which screen's intent was started, then checks the contact chooser
 * and the options menu.
 */
package org.syvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.syvilor.meditation.Meditation;
import org.syvilor.stubs.ReplacementServer;

/**
 * The start: Android launches SplashScreen, which opens Home. Also the README's start command:
 * it prints Home's tiles and saves a screenshot as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void startServer() {
		// Runs before every test, so the server is up before any screen is built.
		ReplacementServer.start();
	}

	private Home startHome() {
		// The launch intent comes from the manifest, so this checks the app's declared entry point
		// instead of naming SplashScreen directly.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.syvilor");
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// Moves the paused main looper three seconds of virtual time ahead so the splash's delayed
		// hand-off to Home runs. If the splash waited longer, getNextStartedActivity would return
		// null and the next assertion would throw.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// visible() attaches the window, so the decor view has a laid-out tree to walk and draw.
		return Robolectric.buildActivity(Home.class, next).setup().visible().get();
	}

	@Test
	public void startsAtHome() throws Exception {
		Home home = startHome();
		View root = home.getWindow().getDecorView();
		StringBuilder tiles = new StringBuilder();
		collectTexts(root, tiles);
		System.out.println("Home shows:" + tiles);
		assertTrue(tiles.toString(), tiles.indexOf("Watch Live") >= 0);

		// Measures and lays out at exactly 480x800 so the tree fills the bitmap created below at
		// the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// mkdirs does nothing if target already exists; the path is relative to the working
		// directory the tests run in.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/home.png");
	}

	/**
	 * Walks the tree depth first, parents before children. It checks only each view's own
	 * visibility, so a visible TextView inside a hidden parent is still collected. Buttons are
	 * TextViews, so their labels are included too.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		Home home = startHome();
		// The two arrays are parallel: clicking tiles[i] must start screens[i], so reordering one
		// without the other breaks the test. For example, ll_audio at index 10 opens Katha.
		int[] tiles = { R.id.ll_watchlive, R.id.ll_next_event, R.id.ll_magazine, R.id.ll_mantra_lekhan,
				R.id.ll_ringtone, R.id.ll_photo, R.id.ll_video, R.id.ll_wallpaper, R.id.ll_facebook1,
				R.id.ll_youtube1, R.id.ll_audio };
		Class<?>[] screens = { Watch_Live.class, Next_Event.class, Magazine.class, Mantra_Lekhan.class,
				RingTone.class, Photo_Gallery.class, Video_Gallery.class, Wallpaper_Gallery.class,
				Facebook.class, Youtube.class, Katha.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent from its own click.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		home.findViewById(R.id.ll_contact_us).performClick();
		// The contact tile starts its chooser for a result, so it is read from the for-result
		// queue instead of the plain one.
		Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Registers a made-up mail app that accepts ACTION_SEND with the message/rfc822 type. The
		// query below then returns that app only if the mail intent carries a matching action and
		// type.
		IntentFilter mailApp = new IntentFilter(Intent.ACTION_SEND);
		mailApp.addCategory(Intent.CATEGORY_DEFAULT);
		mailApp.addDataType("message/rfc822");
		ComponentName mailer = new ComponentName("com.example.mail", "com.example.mail.Compose");
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(mailer);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(mailer, mailApp);
		assertEquals(mailer.getClassName(), home.getPackageManager()
				.queryIntentActivities(mail, 0).get(0).activityInfo.name);

		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("MEDITATION", menu.getItem(0).getTitle());
		((org.robolectric.fakes.RoboMenuItem) menu.getItem(0)).click();
		assertEquals(Meditation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
