/*
 * Robolectric tests that drive the audio screens one after another, each screen built from the
 * intent its predecessor recorded, and check what they show once the replacement server's data has
 * arrived. The helpers open a screen from an intent, read back the last started intent and wait
 * until a grid's or list's cells show given titles or pictures, because rows and images fill in
 * asynchronously. Constant.SONG and Constant.SONG_TITLE are static lists that PlayList fills for
 * the player, so setUp empties them and the tests compare them with the queue they expect.
 */
package org.syvilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syvilor.Screens.answerYes;
import static org.syvilor.Screens.freshCard;
import static org.syvilor.Screens.latestDialog;
import static org.syvilor.Screens.media;
import static org.syvilor.Screens.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.syvilor.common.Constant;
import org.syvilor.stubs.ReplacementServer;

/**
 * Audio albums and songs against the replacement server: Audio's two tiles, Katha → Katha_Sub →
 * PlayList, Kirtan → Kirtan_Sub → PlayList, a song played, checked songs queued, a song
 * downloaded; then PlayList's rules. A cell's pixels tell which picture it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioAlbumsTest {

	// the top-left colours of stubs/media's pictures
	private static final int SAFFRON = 0xfff08c14, BLUE = 0xff1e46c8, GREEN = 0xff1e963c;
	/**
	 * The addresses the tests expect in Constant.SONG: in album 102, odd-numbered parts carry
	 * TRACK1 and even ones TRACK2.
	 */
	private static final String TRACK1 = "http://audio.temple-portal.example/media/track1.wav";
	private static final String TRACK2 = "http://audio.temple-portal.example/media/track2.wav";

	@Before
	public void setUp() {
		// Started before every test so each screen's fetch has a server to answer it.
		ReplacementServer.start();
		Constant.SONG.clear(); // a fresh process: the player's queue starts empty
		Constant.SONG_TITLE.clear();
	}

	/**
	 * setup() runs the activity through create, start and resume and makes it visible, so its
	 * views can be found and laid out straight away.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent of the screen the activity started last, which must be the expected one. */
	static Intent startedIntent(Activity from, Class<?> expected) {
		// getNextStartedActivity takes the oldest started intent off the shadow's queue, so every
		// call consumes one; if nothing was started it returns null and the next line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Compares class names, since the intent only carries the component's name.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits until the grid or list shows these titles (view id titleId in each cell). */
	static void awaitRows(AbsListView list, int titleId, String... titles) {
		// Arrays.equals needs the same length too, so an extra or missing row keeps the wait
		// going: a grid showing "Katha Sabha 2012" and "Parayan" never matches just "Parayan".
		waitUntil("rows " + Arrays.toString(titles), () -> Arrays.equals(titles, texts(list, titleId)));
	}

	static String[] texts(AbsListView list, int id) {
		// Only the attached children are read, that is the rows laid out on screen, not every item
		// of the adapter.
		String[] texts = new String[list.getChildCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = String.valueOf(((TextView) list.getChildAt(i).findViewById(id)).getText());
		}
		return texts;
	}

	/** Waits until each cell's picture is the server's image of that colour (not the loading one). */
	private static void awaitPictures(AbsListView grid, int... colours) {
		waitUntil("pictures", () -> {
			for (int i = 0; i < colours.length; i++) {
				// Colour i is checked against cell i, so colours must be given in grid order.
				Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.gallery_img)).getDrawable();
				// Any drawable other than a bitmap counts as not yet loaded.
				if (!(d instanceof BitmapDrawable)) return false;
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				// Samples a point a tenth of the way in: a 100×80 bitmap is read at (10, 8), near
				// the top-left corner whose colour the constants name.
				if (b.getPixel(b.getWidth() / 10, b.getHeight() / 10) != colours[i]) return false;
			}
			return true;
		});
	}

	private static void clickCell(AbsListView grid, int position) {
		// Fires the grid's item-click listener with the cell's view, position and adapter id, as a
		// tap on the cell would.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	private static void assertAlbum(Intent intent, String id, String title) {
		// The album screens pass an album to the next screen as the "ID" and "TITLE" extras.
		assertEquals(id, intent.getStringExtra("ID"));
		assertEquals(title, intent.getStringExtra("TITLE"));
	}

	/** PlayList for an album, its songs on screen. */
	private static PlayList songs(String albumId, String title, String... songs) {
		// Opens PlayList directly with the extras, skipping the album screens.
		PlayList playList = open(PlayList.class, new Intent().putExtra("ID", albumId).putExtra("TITLE", title));
		awaitRows(playList.findViewById(R.id.song_list), R.id.title, songs);
		return playList;
	}

	private static View row(Activity playList, int position) {
		// getChildAt counts from the first visible row, so positions match list positions only
		// while the list sits at its top.
		return ((AbsListView) playList.findViewById(R.id.song_list)).getChildAt(position);
	}

	@Test
	public void kathaAlbumsLeadToSongsAndOneIsPlayed() {
		Audio audio = open(Audio.class, new Intent());
		// The tap only records an intent; the next line builds Katha from it.
		audio.findViewById(R.id.ll_katha).performClick();
		Katha katha = open(Katha.class, startedIntent(audio, Katha.class));
		AbsListView grid = katha.findViewById(R.id.grid_view);
		awaitRows(grid, R.id.txt_title, "Katha Sabha 2012", "Parayan");
		awaitPictures(grid, SAFFRON, BLUE);

		clickCell(grid, 1); // no sub-albums: straight to its songs
		assertAlbum(startedIntent(katha, PlayList.class), "11", "Parayan");
		clickCell(grid, 0);
		Katha_Sub sub = open(Katha_Sub.class, startedIntent(katha, Katha_Sub.class));
		// Katha_Sub heads its screen with the tapped album's title.
		assertEquals("Katha Sabha 2012", ((TextView) sub.findViewById(R.id.head)).getText().toString());
		AbsListView subGrid = sub.findViewById(R.id.grid_view);
		awaitRows(subGrid, R.id.txt_title, "Morning Katha", "Evening Katha");
		awaitPictures(subGrid, BLUE, GREEN);

		clickCell(subGrid, 0);
		Intent toSongs = startedIntent(sub, PlayList.class);
		assertAlbum(toSongs, "101", "Morning Katha");
		PlayList playList = open(PlayList.class, toSongs);
		assertEquals("Morning Katha", ((TextView) playList.findViewById(R.id.heading)).getText().toString());
		awaitRows(playList.findViewById(R.id.song_list), R.id.title, "Morning Katha Part 1", "Morning Katha Part 2");
		// The hit counts line up with the titles above, row by row.
		assertArrayEquals(new String[] { "Hits:12", "Hits:7" }, texts(playList.findViewById(R.id.song_list), R.id.hits));

		// Playing one row replaces the queue with that song alone, which is why the player is
		// asked for position 0 and not 1.
		row(playList, 1).findViewById(R.id.play).performClick();
		assertEquals(Arrays.asList(TRACK2), Constant.SONG);
		assertEquals(Arrays.asList("Morning Katha Part 2"), Constant.SONG_TITLE);
		Intent toPlayer = startedIntent(playList, Playlist_Detail.class);
		// The player is started with this action and a queue position.
		assertEquals("ACTION_FROM_ACTIVITY", toPlayer.getAction());
		assertEquals(0, toPlayer.getIntExtra("audio_file_pos", -1));
		Playlist_Detail player = open(Playlist_Detail.class, toPlayer);
		assertEquals("Morning Katha Part 2", ((TextView) player.findViewById(R.id.heading)).getText().toString());
	}

	@Test
	public void kirtanAlbumsLeadToSongs() {
		Audio audio = open(Audio.class, new Intent());
		audio.findViewById(R.id.ll_kirtan).performClick();
		Kirtan kirtan = open(Kirtan.class, startedIntent(audio, Kirtan.class));
		AbsListView grid = kirtan.findViewById(R.id.grid_view);
		awaitRows(grid, R.id.txt_title, "Prabhatiya", "Dhun");
		awaitPictures(grid, GREEN, SAFFRON);

		// Here the first cell goes straight to PlayList and the second has sub-albums, the reverse
		// of Katha's grid.
		clickCell(grid, 0);
		assertAlbum(startedIntent(kirtan, PlayList.class), "20", "Prabhatiya");
		clickCell(grid, 1);
		Intent toSub = startedIntent(kirtan, Kirtan_Sub.class);
		assertEquals("21", toSub.getStringExtra("ID"));
		Kirtan_Sub sub = open(Kirtan_Sub.class, toSub);
		AbsListView subGrid = sub.findViewById(R.id.grid_view);
		awaitRows(subGrid, R.id.txt_title, "Dhun Volume 1");
		awaitPictures(subGrid, BLUE);

		clickCell(subGrid, 0);
		Intent toSongs = startedIntent(sub, PlayList.class);
		assertAlbum(toSongs, "211", "Dhun Volume 1");
		PlayList playList = open(PlayList.class, toSongs);
		awaitRows(playList.findViewById(R.id.song_list), R.id.title, "Dhun One");
	}

	@Test
	public void checkedSongsAreQueuedInListOrder() {
		PlayList playList = songs("101", "Morning Katha", "Morning Katha Part 1", "Morning Katha Part 2");
		Button addToPlayer = playList.findViewById(R.id.add_to_playlist);
		// The first click enters ticking mode and renames the button; the second, further down,
		// queues the ticked songs.
		addToPlayer.performClick();
		assertEquals("Done", addToPlayer.getText().toString());
		// The check boxes appear only after the list redraws, so ticking waits for them.
		waitUntil("check boxes shown", () -> row(playList, 1).findViewById(R.id.checked).getVisibility() == View.VISIBLE);
		row(playList, 1).findViewById(R.id.checked).performClick();
		row(playList, 0).findViewById(R.id.checked).performClick();
		addToPlayer.performClick();

		// Row 1 was ticked before row 0, yet the queue follows list order.
		assertEquals(Arrays.asList(TRACK1, TRACK2), Constant.SONG);
		assertEquals(Arrays.asList("Morning Katha Part 1", "Morning Katha Part 2"), Constant.SONG_TITLE);
		Intent toPlayer = startedIntent(playList, Playlist_Detail.class);
		assertEquals(0, toPlayer.getIntExtra("audio_file_pos", -1));
		// Queuing leaves ticking mode and restores the button's name.
		assertEquals("Add to Player", addToPlayer.getText().toString());
	}

	/** Select-all ticks every song of a long album, not only the rows on screen; the next Add to Player starts unticked. */
	@Test
	public void selectAllQueuesEverySongOfALongAlbum() {
		// Album 102 has twelve songs, more than the list shows at once.
		PlayList playList = open(PlayList.class, new Intent().putExtra("ID", "102").putExtra("TITLE", "Evening Katha"));
		AbsListView list = playList.findViewById(R.id.song_list);
		// Waits on the adapter's count because the list's children are only the rows on screen.
		waitUntil("the album's songs", () -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		Button addToPlayer = playList.findViewById(R.id.add_to_playlist);
		addToPlayer.performClick();
		((CheckBox) playList.findViewById(R.id.select_all)).performClick();
		waitUntil("the rows on screen ticked", () -> ((CheckBox) row(playList, 0).findViewById(R.id.checked)).isChecked());
		// Proves some rows are off screen, so the queue below can only be complete if select-all
		// ticks songs beyond the visible rows.
		assertTrue("rows off screen", list.getChildCount() < 12);
		addToPlayer.performClick();

		List<String> titles = new ArrayList<>(), tracks = new ArrayList<>();
		for (int part = 1; part <= 12; part++) {
			titles.add("Evening Katha Part " + part);
			// Part 1 gives TRACK1, part 2 TRACK2, and so on alternately up to part 12.
			tracks.add(part % 2 == 1 ? TRACK1 : TRACK2);
		}
		assertEquals(titles, Constant.SONG_TITLE);
		assertEquals(tracks, Constant.SONG);
		// Consumes this intent so that the later startedIntent call reads the next one.
		startedIntent(playList, Playlist_Detail.class);

		addToPlayer.performClick(); // clears select-all, and with it every tick
		// The rows are rebuilt after the clear, and row 1 must be the new one before it is ticked.
		waitUntil("the layout", () -> !list.isLayoutRequested());
		((CheckBox) row(playList, 1).findViewById(R.id.checked)).performClick(); // a tick made afterwards
		list.setSelection(11); // stays when the list scrolls
		waitUntil("the layout", () -> !list.isLayoutRequested());
		addToPlayer.performClick();
		// Only the tick made after the clear is queued; none of the earlier select-all ticks
		// remain.
		assertEquals(Arrays.asList("Evening Katha Part 2"), Constant.SONG_TITLE);
		startedIntent(playList, Playlist_Detail.class);
	}

	@Test
	public void aSongIsDownloadedOnceToThePlaylistFolder() throws Exception {
		freshCard();
		new File(Constant.PATH.SD_CARD_SVG).mkdirs(); // the app's folder, as Audio makes it
		PlayList playList = songs("101", "Morning Katha", "Morning Katha Part 1", "Morning Katha Part 2");

		// The download button asks for confirmation before fetching.
		row(playList, 0).findViewById(R.id.download).performClick();
		answerYes("Are you sure you want to download this Audio?");
		assertEquals("Successful Download", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The song is saved under its title, with no extension, in the playlist folder.
		File file = new File(Constant.PATH.SD_CARD_PLAYLIST, "Morning Katha Part 1");
		assertArrayEquals(media("track1.wav"), Files.readAllBytes(file.toPath()));

		// A second tap finds the file and reports it without asking again.
		row(playList, 0).findViewById(R.id.download).performClick();
		assertEquals("Audio is already saved", latestDialog());
	}

	/** PlayList's rules: select all then untick one, nothing ticked, no memory card, an album without songs. */
	@Test
	public void playListRules() {
		PlayList playList = songs("101", "Morning Katha", "Morning Katha Part 1", "Morning Katha Part 2");
		Button addToPlayer = playList.findViewById(R.id.add_to_playlist);
		CheckBox selectAll = playList.findViewById(R.id.select_all);

		addToPlayer.performClick(); // nothing ticked: no player
		addToPlayer.performClick();
		// Entering and leaving ticking mode with nothing ticked starts no screen at all.
		assertNull(shadowOf(playList).getNextStartedActivity());

		addToPlayer.performClick();
		selectAll.performClick();
		waitUntil("all rows ticked", () -> ((CheckBox) row(playList, 0).findViewById(R.id.checked)).isChecked()
				&& ((CheckBox) row(playList, 1).findViewById(R.id.checked)).isChecked());
		// The unticked row loses its tick and select-all goes off, while row 1 keeps its tick.
		row(playList, 0).findViewById(R.id.checked).performClick(); // unticking one clears select-all only
		waitUntil("select-all cleared", () -> !selectAll.isChecked());
		// Waits for the rows to be rebuilt before reading row 1's check box.
		waitUntil("the layout", () -> !playList.findViewById(R.id.song_list).isLayoutRequested());
		assertTrue(((CheckBox) row(playList, 1).findViewById(R.id.checked)).isChecked());
		addToPlayer.performClick();
		// Only the row still ticked, part 2, is queued.
		assertEquals(Arrays.asList(TRACK2), Constant.SONG);
		startedIntent(playList, Playlist_Detail.class);

		// The card is reported as not mounted, so the download after confirmation must fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		row(playList, 1).findViewById(R.id.download).performClick();
		answerYes("Are you sure you want to download this Audio?");
		assertEquals("No Audio downloaded!", ShadowToast.getTextOfLatestToast());
		// Nothing is written to the playlist folder when the card is unavailable.
		assertFalse(new File(Constant.PATH.SD_CARD_PLAYLIST, "Morning Katha Part 2").exists());

		// Album 10 is the one with sub-albums in the first test; opened as a playlist it has no
		// songs.
		PlayList empty = open(PlayList.class, new Intent().putExtra("ID", "10").putExtra("TITLE", "Katha Sabha 2012"));
		// The screen hides ll_user once it finds the album empty, which signals the fetch is done.
		waitUntil("the empty album", () -> empty.findViewById(R.id.ll_user).getVisibility() == View.GONE);
		assertEquals(0, ((AbsListView) empty.findViewById(R.id.song_list)).getAdapter().getCount());
	}
}
