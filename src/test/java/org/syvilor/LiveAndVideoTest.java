/*
 * Drives the live-stream, video gallery and news screens through Robolectric, with
 * ReplacementServer started before each test so the screens' fetches get fixed answers. Most tests
 * walk from screen to screen with the Screens helpers. fromHome taps a Home tile, and next builds
 * whichever activity the previous screen started, from that same intent. waitUntil and waitForRows
 * run the main looper until background results reach the views. Other tests build a screen
 * directly with a hand-made intent, cut the network, or hold back background tasks to check what a
 * screen does when data never comes or comes after it has closed.
 */
package org.syvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syvilor.Screens.clickRow;
import static org.syvilor.Screens.next;
import static org.syvilor.Screens.rowText;
import static org.syvilor.Screens.waitForRows;
import static org.syvilor.Screens.waitUntil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.syvilor.stubs.ReplacementServer;

/** Watch live, the video gallery and the news screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LiveAndVideoTest {

	/**
	 * The URL the tests expect both for the live stream opened in the first test and for the video
	 * played at the end of the gallery walk.
	 */
	private static final String CLIP = "http://www.temple-media.example/media/clip.mp4";
	/**
	 * Index i here is paired with titles[i] and active[i] in the first test, so the five ids must
	 * stay in the order the feed fills them.
	 */
	private static final int[] LIVE_BUTTONS = { R.id.btn_live1, R.id.btn_live2, R.id.btn_live3, R.id.btn_live4,
			R.id.btn_live5 };

	@Before
	public void startServer() {
		// Runs before each test so every screen that fetches a list has a server to answer it.
		ReplacementServer.start();
	}

	@Test
	public void watchLiveTitlesTheButtonsAndAnActiveOneOpensItsStream() {
		// Opens Home, taps the Watch Live tile and builds the started screen; the buttons are
		// looked up before the feed arrives, so the array holds the same views the feed later
		// updates.
		Watch_Live live = Screens.fromHome(R.id.ll_watchlive, Watch_Live.class);
		Button[] buttons = new Button[5];
		for (int i = 0; i < 5; i++) {
			buttons[i] = live.findViewById(LIVE_BUTTONS[i]);
		}
		// The fifth button's title is the signal that the feed has been applied; the checks below
		// assume the other four buttons were set in the same pass.
		waitUntil("the live feed", () -> buttons[4].getText().toString().equals("Festival Special"));

		assertEquals("Live from the temple", ((TextView) live.findViewById(R.id.heading)).getText().toString());
		String[] titles = { "Mangla Aarti", "Shringar Darshan", "Sunday Assembly", "Evening Aarti", "Festival Special" };
		boolean[] active = { true, false, true, false, false }; // the feed's "yes", "no", "Yes", "no", "no"
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], buttons[i].getText().toString());
			// The title is the assertion message, so a failure names the button whose enabled
			// state was wrong.
			assertEquals(titles[i], active[i], buttons[i].isEnabled());
		}

		buttons[2].performClick(); // "Yes": any case counts as active
		// next asserts that the click started Watch_Live_Video and builds it from that intent, so
		// the stream URL is checked both as the LIVE_URL extra and as the URI the VideoView was
		// given.
		Watch_Live_Video video = next(live, Watch_Live_Video.class);
		assertEquals(CLIP, video.getIntent().getStringExtra("LIVE_URL"));
		assertEquals(CLIP, shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
	}

	@Test
	public void watchLiveWithoutANetworkSaysSoAndFetchesNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the connectivity manager report no connection
		// before the screen is built, so its setup sees the device offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Watch_Live live = Robolectric.buildActivity(Watch_Live.class).setup().get();
		// Runs the main-thread work queued during setup so the toast has been shown before it is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("No network connection available.", ShadowToast.getTextOfLatestToast());
		for (int id : LIVE_BUTTONS) {
			// With no feed applied, each button keeps a default label starting with "Live ", and
			// clicking it must start nothing.
			assertTrue(((Button) live.findViewById(id)).getText().toString().startsWith("Live "));
			live.findViewById(id).performClick();
		}
		// A null next-started activity means none of the five clicks opened a stream.
		assertNull(shadowOf(live).getNextStartedActivity());
	}

	@Test
	public void videoCategoryToSubCategoryToAVideo() {
		Video_Gallery gallery = Screens.fromHome(R.id.ll_video, Video_Gallery.class);
		ListView categories = gallery.findViewById(R.id.magazine_list);
		// The category list fills asynchronously; waitForRows keeps running the looper, for up to
		// 10 s, until the adapter reports exactly two rows.
		waitForRows(categories, 2);
		assertEquals("Festivals", rowText(categories, 0, R.id.year));
		assertEquals("Discourses", rowText(categories, 1, R.id.year));
		// Tapping the first category passes its id and title on; the sub screen's heading below
		// shows that the title arrived.
		clickRow(categories, 0);

		Video_Gallery_Sub sub = next(gallery, Video_Gallery_Sub.class);
		assertEquals("Festivals", ((TextView) sub.findViewById(R.id.head_youtube)).getText().toString());
		ListView subs = sub.findViewById(R.id.youtube_video);
		waitForRows(subs, 2);
		assertEquals("Diwali 2012", rowText(subs, 0, R.id.heading));
		clickRow(subs, 0);

		Video_Gallery_Vlist videos = next(sub, Video_Gallery_Vlist.class);
		ListView rows = videos.findViewById(R.id.youtube_video);
		waitForRows(rows, 2);
		assertEquals("Diwali Fireworks", rowText(rows, 1, R.id.heading));
		// Row text comes straight from the adapter's getView, so the exact spacing of the hits
		// label is part of what is checked.
		assertEquals("Hits :95", rowText(rows, 1, R.id.hits));
		clickRow(rows, 1);
		// A video row opens no screen of the app; it fires an ACTION_VIEW intent whose data is the
		// clip URL, leaving playback to whichever app handles it.
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(CLIP, play.getDataString());
	}

	@Test
	public void aSubCategoryWithItsOwnSubCategoriesOpensAnotherLevel() {
		// Built directly with the ID and TITLE extras a category row would pass, which skips the
		// gallery's first level.
		Video_Gallery_Sub festivals = Robolectric.buildActivity(Video_Gallery_Sub.class,
				new Intent().putExtra("ID", "1").putExtra("TITLE", "Festivals")).setup().get();
		ListView subs = festivals.findViewById(R.id.youtube_video);
		waitForRows(subs, 2);
		assertEquals("Holi", rowText(subs, 1, R.id.heading));
		clickRow(subs, 1); // hasCategory "Yes"

		Video_Gallery_Sub holi = next(festivals, Video_Gallery_Sub.class);
		// The first sub screen finishes itself as it opens the deeper level.
		assertTrue(festivals.isFinishing());
		ListView holiSubs = holi.findViewById(R.id.youtube_video);
		waitForRows(holiSubs, 1);
		assertEquals("Holi 2013", rowText(holiSubs, 0, R.id.heading));
		clickRow(holiSubs, 0);

		Video_Gallery_Vlist videos = next(holi, Video_Gallery_Vlist.class);
		ListView rows = videos.findViewById(R.id.youtube_video);
		waitForRows(rows, 1);
		assertEquals("Holi Celebration", rowText(rows, 0, R.id.heading));
	}

	@Test
	public void leavingAVideoListWhileItLoadsClosesItsDialog() {
		List<Runnable> held = new ArrayList<>();
		// Makes every AsyncTask hand its work to held instead of running it, so the loading dialog
		// stays up and the result is delivered only when the test chooses.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<Video_Gallery_Vlist> videos = Robolectric.buildActivity(Video_Gallery_Vlist.class,
				new Intent().putExtra("ID", "11")).setup();
		// The dialog shown while the list loads; it must be dismissed when the screen is torn
		// down.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Tears the screen down while its task is still held back, so the dialog must be closed by
		// the lifecycle alone.
		videos.pause().stop().destroy();
		assertFalse(loading.isShowing());
		held.forEach(Runnable::run); // the list arrives after the screen has gone
		// Lets the task's main-thread callback run against the destroyed screen; the test passes
		// only if that callback throws nothing.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void newsAndNewsDetailOpen() {
		News news = Robolectric.buildActivity(News.class).setup().get();
		// The home button starts Home and also finishes News.
		news.findViewById(R.id.home).performClick();
		assertEquals(Home.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertTrue(news.isFinishing());

		// nothing in the app opens News_Detail (News attaches no list): it is opened as Android would
		News_Detail detail = Robolectric.buildActivity(News_Detail.class).setup().get();
		// The text to read has no id of its own, so it is reached by position: the second child of
		// the root view inside the content frame.
		ViewGroup page = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		// Built with no extras, the detail screen shows this fallback message instead of an item.
		assertEquals("No news item to show.", ((TextView) page.getChildAt(1)).getText().toString());
	}
}
