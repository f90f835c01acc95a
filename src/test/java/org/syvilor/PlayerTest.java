/*
 * Exercises Playlist_Detail together with MusicPlayerService, which plays the shared queue held in
 * Constant.SONG and Constant.SONG_TITLE. Before each test the queue is reset to three URLs whose
 * media ShadowMediaPlayer reports as 65 s long, and the service is created and started; after each
 * test it is destroyed. The tests then open the player at a position, advance the paused main
 * looper by given milliseconds to move playback time on, and compare the on-screen labels with the
 * service's position and state. The service is started before the player screen is built, except
 * in the notification test, where it is restarted after the screen.
 */
package org.syvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.syvilor.common.Constant;
import org.syvilor.common.MusicPlayerService;

/** The player: Playlist_Detail driving MusicPlayerService over the queue in Constant.SONG. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private ServiceController<MusicPlayerService> controller;
	private MusicPlayerService service;

	/** Queues three tracks of 65 s each and starts the service as Katha/PlayList would. */
	@Before
	public void queueAndStartService() {
		// Both lists are static and shared with the app, so they are emptied first or tracks from
		// an earlier test would remain.
		Constant.SONG.clear();
		Constant.SONG_TITLE.clear();
		for (String name : new String[] { "a", "b", "c" }) {
			Constant.SONG.add("http://x/" + name + ".mp3");
			Constant.SONG_TITLE.add("Song " + name.toUpperCase());
			// Registers a 65000 ms duration and no preparation delay for each URL, so the shadow
			// player knows how long each track runs.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://x/" + name + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(65000, 0));
		}
		controller = Robolectric.buildService(MusicPlayerService.class,
				new Intent().setAction("ACTION_FROM_ACTIVITY")).create().startCommand(0, 1);
		service = controller.get();
	}

	@After
	public void stopService() {
		controller.destroy();
	}

	private Playlist_Detail openPlayerAt(int pos) {
		// The intent the player is opened with; audio_file_pos picks the track playback starts
		// from.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Playlist_Detail.class)
				.setAction("ACTION_FROM_ACTIVITY").putExtra("audio_file_pos", pos);
		Playlist_Detail player = Robolectric.buildActivity(Playlist_Detail.class, intent).setup().get();
		// Runs the work queued by setup so the first label update has happened before the test
		// reads it.
		ShadowLooper.idleMainLooper();
		return player;
	}

	private static String text(Playlist_Detail a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle(long ms) {
		// With a paused looper, advancing it by ms also moves the system clock the shadow player
		// reads, so the current track plays on for that long.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void playlistDetailPlaysAndControlsTheQueue() {
		// Position 1 is the second track, shown below as 2/3 and titled Song B.
		Playlist_Detail player = openPlayerAt(1);
		assertEquals(3, ((ListView) player.findViewById(R.id.song_list)).getAdapter().getCount());
		assertTrue(service.isPlaying());
		assertEquals(1, service.getAudioFilePos());
		// After 10.5 s of playback the elapsed label reads 0:10 and the 65 s total reads 1:05.
		idle(10500);
		assertEquals("Song B", text(player, R.id.heading));
		assertEquals("2/3", text(player, R.id.txtcurrent_songposition));
		assertEquals("0:10", text(player, R.id.txtcurrentduration));
		assertEquals("1:05", text(player, R.id.txttotalduration));

		// play/pause
		player.findViewById(R.id.btnPlay_Pause).performClick();
		assertFalse(service.isPlaying());
		// The position must not move while paused, even with 3 s of looper time passing.
		long paused = service.position();
		idle(3000);
		assertEquals(paused, service.position());
		player.findViewById(R.id.btnPlay_Pause).performClick();
		assertTrue(service.isPlaying());

		// the seek bar: one step right is 1/20 of the bar, i.e. 50/1000 of the track
		SeekBar bar = (SeekBar) player.findViewById(android.R.id.progress);
		int before = bar.getProgress();
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		ShadowLooper.idleMainLooper();
		// The bar runs from 0 to 1000 and one D-pad step adds 50, so the target is 65000 × (before
		// + 50) / 1000 ms; before = 170 gives 14300 ms. The 500 ms slack absorbs rounding and any
		// playback after the seek.
		long target = 65000L * (before + 50) / 1000;
		assertTrue(service.position() + " near " + target, Math.abs(service.position() - target) < 500);

		// stop rewinds and pauses
		player.findViewById(R.id.btnStop).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(service.isPlaying());
		assertEquals(0, service.position());
		// Resumes playback so that the next and previous checks start from a playing state.
		player.findViewById(R.id.btnPlay_Pause).performClick();

		// next and previous
		player.findViewById(R.id.btnNext).performClick();
		idle(100);
		assertEquals(2, service.getAudioFilePos());
		assertTrue(service.isPlaying());
		assertEquals("Song C", text(player, R.id.heading));
		// The play/pause button shows the pause icon once a new track is playing.
		assertEquals(R.drawable.ic_pause, shadowOf(player.findViewById(R.id.btnPlay_Pause).getBackground()).getCreatedFromResId());
		idle(1000);
		assertEquals("3/3", text(player, R.id.txtcurrent_songposition));
		player.findViewById(R.id.btnPrevious).performClick();
		// Two presses step back two tracks, from index 2 to 0.
		player.findViewById(R.id.btnPrevious).performClick();
		idle(100);
		assertEquals(0, service.getAudioFilePos());
		assertEquals("Song A", text(player, R.id.heading));

		// the next song follows when one completes
		idle(66000);
		assertEquals(1, service.getAudioFilePos());
		assertTrue(service.isPlaying());
		assertEquals("Song B", text(player, R.id.heading));

		// the notification shown while playing reopens the player, whose back leads Home
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Playlist_Detail.class.getName(), reopen.getComponent().getClassName());
		// Building the player from the notification's intent must show the current track without
		// changing it.
		Playlist_Detail again = Robolectric.buildActivity(Playlist_Detail.class, reopen).setup().get();
		idle(1000);
		assertEquals("Song B", text(again, R.id.heading));
		assertEquals("2/3", text(again, R.id.txtcurrent_songposition));
		assertTrue(service.isPlaying());
		again.onBackPressed();
		// Back from this player starts Home.
		assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opened from the notification once the service has gone, the player attaches to the one it restarts. */
	@Test
	public void fromTheNotificationThePlayerAttachesToTheRestartedService() {
		// The service from @Before is destroyed first so the screen finds none running; controller
		// is replaced below, so @After destroys the restarted one.
		controller.destroy();
		Playlist_Detail player = Robolectric.buildActivity(Playlist_Detail.class,
				new Intent().setAction("ACTIONS_FROM_NOTIFICATION")).setup().get();
		// Android creates the restarted service after the screen's onCreate
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		controller = Robolectric.buildService(MusicPlayerService.class, restart).create().startCommand(0, 1);
		service = controller.get();
		idle(1000);
		// The restarted service plays from the start of the queue.
		assertEquals("Song A", text(player, R.id.heading));
		player.findViewById(R.id.btnNext).performClick();
		idle(100);
		assertEquals(1, service.getAudioFilePos());
		assertTrue(service.isPlaying());
		assertEquals("Song B", text(player, R.id.heading));
	}

	/** The queue's ends: no wrap past the last or before the first, and the last track ends it. */
	@Test
	public void queueEndsNeitherWrapNorRestart() {
		Playlist_Detail player = openPlayerAt(2);
		idle(2000);
		player.findViewById(R.id.btnNext).performClick();
		idle(100);
		// Next on the last track changes nothing: the same track keeps playing and its position is
		// not reset.
		assertEquals(2, service.getAudioFilePos());
		assertTrue(service.isPlaying());
		assertTrue(service.position() >= 2000);
		assertEquals("Song C", text(player, R.id.heading));

		// the last track completes: playback stops there and the notification goes
		idle(64000);
		assertEquals(2, service.getAudioFilePos());
		assertFalse(service.isPlaying());
		assertTrue(shadowOf(service).isForegroundStopped());

		player.findViewById(R.id.btnPrevious).performClick();
		player.findViewById(R.id.btnPrevious).performClick();
		idle(2000);
		// Previous on the first track likewise changes nothing, and playback carries on past 2 s.
		player.findViewById(R.id.btnPrevious).performClick();
		idle(100);
		assertEquals(0, service.getAudioFilePos());
		assertTrue(service.isPlaying());
		assertTrue(service.position() >= 2000);
		assertEquals("Song A", text(player, R.id.heading));
	}
}
