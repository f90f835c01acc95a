/*
 * Each test signs up a new user through the server's JSON API and stores it in the "login"
 * preferences. It then drives Add_to_Playlist and Playlist_Favourites, checking both the rows on
 * screen and the playlists the server holds, which are read back through the stub's state
 * endpoint. The helpers flatten an ExpandableListView into strings, with folder names plain and
 * songs indented two spaces. They poll with waitUntil because the screens load their lists
 * asynchronously. Constant.SONG and SONG_TITLE are static lists the player reads, so they are
 * cleared before each test.
 */
package org.syvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syvilor.AccountsTest.get;
import static org.syvilor.AccountsTest.prefs;
import static org.syvilor.AccountsTest.unique;
import static org.syvilor.AudioAlbumsTest.startedIntent;
import static org.syvilor.Screens.waitUntil;
import static org.syvilor.AudioAlbumsTest.open;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.syvilor.common.Constant;
import org.syvilor.stubs.ReplacementServer;

/**
 * A signed-in user's playlists against the replacement server: Add_to_Playlist (create a folder
 * with the song, add to one, delete a song and a folder) and Playlist_Favourites (play the checked
 * playlists, logout); then the requests the server refuses. Each test makes its own user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPlaylistsTest {

	/**
	 * Request prefix; the operation name and its parameters are appended after mo=, as in AUDIO +
	 * "jsonsignup&...".
	 */
	private static final String AUDIO = "http://audio.temple-portal.example/index.php?json=1&mo=";
	private static final String TRACK1 = "http://audio.temple-portal.example/media/track1.wav";
	private static final String TRACK2 = "http://audio.temple-portal.example/media/track2.wav";

	/**
	 * Set in signedInUser and used by playlist and serverPlaylists to act on and find this test's
	 * user.
	 */
	private String userId;

	/** A new user, signed in as Sign_In stores it, with these playlists ("name", "song ids"...). */
	@Before
	public void signedInUser() throws Exception {
		ReplacementServer.start();
		Constant.SONG.clear(); // a fresh process: the player's queue starts empty
		Constant.SONG_TITLE.clear();
		String email = unique("lists");
		// The signup reply carries the new id at result[0].user_id; every later request and the
		// preferences use it.
		userId = get(AUDIO + "jsonsignup&first_name=Uma&last_name=Rao&pwd=lists1&email=" + email)
				.getJSONArray("result").getJSONObject(0).getString("user_id");
		prefs("login").edit().putString("LOGIN", "LOGIN").putString("USER_ID", userId)
				.putString("FIRST_NAME", "Uma").putString("LAST_NAME", "Rao").putString("EMAIL", email).commit();
	}

	/**
	 * Creates a playlist straight through the server, bypassing the screens. songIds is a comma
	 * list such as "1,3", and the name is URI-encoded because it holds spaces.
	 */
	private void playlist(String name, String songIds) throws Exception {
		get(AUDIO + "jsoncreateplaylist&user_id=" + userId + "&songid=" + songIds + "&playlist=" + Uri.encode(name));
	}

	/** The user's playlists on the server: name -> song ids. */
	private String serverPlaylists() throws Exception {
		// Scans every user in the stub's state for this test's id. For each playlist it writes
		// name:ids; with ids joined by commas, so two lists give "Evening Katha:1,3;Dhun:6;". The
		// expected strings depend on the keys coming back in the order the server wrote them.
		JSONArray users = get("http://audio.temple-portal.example/_stub/state").getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("id").equals(userId)) {
				JSONObject lists = users.getJSONObject(i).getJSONObject("playlists");
				StringBuilder s = new StringBuilder();
				for (java.util.Iterator<String> it = lists.keys(); it.hasNext();) {
					String name = it.next();
					JSONArray songs = lists.getJSONArray(name);
					s.append(name).append(":");
					for (int j = 0; j < songs.length(); j++) s.append(j == 0 ? "" : ",").append(songs.getJSONObject(j).getString("song_id"));
					s.append(";");
				}
				return s.toString();
			}
		}
		// Reached only if the signed-up user is absent from the server's state.
		throw new AssertionError("no user " + userId);
	}

	/** The rows shown: folders by name, their songs indented. */
	private static List<String> rows(ExpandableListView list) {
		// Reads only the attached children, which are the rows currently laid out on screen, not
		// the whole adapter. A row with a folder view is a playlist; any other row is a song read
		// from its answer view.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView folder = row.findViewById(R.id.folder);
			rows.add(folder != null ? folder.getText().toString() : "  " + ((TextView) row.findViewById(R.id.answer)).getText());
		}
		return rows;
	}

	/**
	 * Like rows, it sees only on-screen rows; on failure the message lists what was shown.
	 */
	private static View folder(ExpandableListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView folder = list.getChildAt(i).findViewById(R.id.folder);
			if (folder != null && folder.getText().toString().equals(name)) return list.getChildAt(i);
		}
		throw new AssertionError("no folder " + name + " in " + rows(list));
	}

	private static void awaitRows(ExpandableListView list, String... expected) {
		// The adapter check matters when no rows are expected: before the load, an empty list
		// already equals an empty expectation, so awaitRows(list) would pass too early.
		waitUntil("rows " + Arrays.toString(expected), () -> list.getAdapter() != null && rows(list).equals(Arrays.asList(expected)));
	}

	private static Add_to_Playlist addToPlaylist(String songId) {
		// Add_to_Playlist takes the song to add from the SONG_ID extra.
		return open(Add_to_Playlist.class, new Intent().putExtra("SONG_ID", songId));
	}

	private static void clickYes() {
		// Assumes the latest dialog is the confirmation the previous click opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aFolderIsCreatedWithTheSongAndAnotherSongAdded() throws Exception {
		Add_to_Playlist screen = addToPlaylist("1");
		ExpandableListView list = screen.findViewById(R.id.folder_list);
		// A new user has no playlists, so this waits for the loaded, empty list.
		awaitRows(list);
		assertEquals("Uma", ((TextView) screen.findViewById(R.id.username)).getText().toString());
		((EditText) screen.findViewById(R.id.create_folder)).setText("Evening Katha");
		// The check button creates a folder with the typed name holding song "1", which the server
		// check below confirms.
		screen.findViewById(R.id.check).performClick();
		awaitRows(list, "Evening Katha");
		assertEquals("Playlist Evening Katha created", ShadowToast.getTextOfLatestToast());
		assertEquals("Evening Katha:1;", serverPlaylists());

		Add_to_Playlist again = addToPlaylist("3");
		ExpandableListView folders = again.findViewById(R.id.folder_list);
		awaitRows(folders, "Evening Katha");
		// Kept to tell when the folders reload, as explained below.
		Object shown = folders.getExpandableListAdapter();
		// Clicking the group row adds song 3 to Evening Katha.
		folders.performItemClick(folders.getChildAt(0), 0, folders.getItemIdAtPosition(0));
		waitUntil("the song added", () -> "Added to Evening Katha".equals(ShadowToast.getTextOfLatestToast()));
		// the add reloads the folders with a new adapter, which would fold a group opened before it
		waitUntil("the folders reloaded", () -> folders.getExpandableListAdapter() != shown);
		folders.expandGroup(0);
		awaitRows(folders, "Evening Katha", "  Morning Katha Part 1", "  Parayan Day 1");
		assertEquals("Evening Katha:1,3;", serverPlaylists());
	}

	@Test
	public void aSongAndThenAFolderAreDeleted() throws Exception {
		playlist("Evening Katha", "1,3");
		playlist("Dhun", "6");
		Add_to_Playlist screen = addToPlaylist("2");
		ExpandableListView list = screen.findViewById(R.id.folder_list);
		awaitRows(list, "Evening Katha", "Dhun");
		// Edit mode shows the delete icons on folder and song rows.
		screen.findViewById(R.id.edit).performClick();
		list.expandGroup(0);
		awaitRows(list, "Evening Katha", "  Morning Katha Part 1", "  Parayan Day 1", "Dhun");

		// With group 0 expanded, child 1 is its first song row, song 1.
		ImageView deleteSong = list.getChildAt(1).findViewById(R.id.img_delete);
		assertEquals(View.VISIBLE, deleteSong.getVisibility());
		deleteSong.performClick();
		assertEquals("Are you sure you want to delete this song?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickYes();
		awaitRows(list, "Evening Katha", "  Parayan Day 1", "Dhun");
		assertEquals("Evening Katha:3;Dhun:6;", serverPlaylists());

		// Child 0 is the Evening Katha folder row, whose delete icon removes the whole playlist.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals("Are you sure you want to delete this folder?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickYes();
		waitUntil("the folder gone", () -> !rows(list).contains("Evening Katha"));
		assertEquals("Dhun", rows(list).get(0));
		assertEquals("Dhun:6;", serverPlaylists());
	}

	@Test
	public void checkedPlaylistsPlayInOrderAndLogoutSignsOut() throws Exception {
		playlist("Morning Round", "1,2");
		playlist("Parayan", "3");
		playlist("Prabhat", "4");
		Add_to_Playlist add = addToPlaylist("5");
		// The player button on Add_to_Playlist opens Playlist_Favourites; its intent is reused
		// twice below.
		add.findViewById(R.id.player).performClick();
		Intent toFavourites = startedIntent(add, Playlist_Favourites.class);

		Playlist_Favourites favourites = open(Playlist_Favourites.class, toFavourites);
		ExpandableListView list = favourites.findViewById(R.id.folder_list);
		awaitRows(list, "Morning Round", "Parayan", "Prabhat");
		ImageView player = favourites.findViewById(R.id.player);
		player.performClick(); // choose: each playlist gets a check box
		waitUntil("check boxes", () -> folder(list, "Prabhat").findViewById(R.id.check).getVisibility() == View.VISIBLE);
		// Prabhat is ticked before Morning Round, yet the queue below puts Morning Round's songs 1
		// and 2 first. Play order therefore follows the list, not the order of ticks.
		folder(list, "Prabhat").findViewById(R.id.check).performClick();
		folder(list, "Morning Round").findViewById(R.id.check).performClick();
		player.performClick(); // play
		// SONG holds URLs and SONG_TITLE the matching titles at the same indexes. Songs 1 and 4
		// share track1 on the stub server, hence TRACK1 twice.
		assertEquals(Arrays.asList(TRACK1, TRACK2, TRACK1), Constant.SONG);
		assertEquals(Arrays.asList("Morning Katha Part 1", "Morning Katha Part 2", "Prabhatiya One"), Constant.SONG_TITLE);
		Intent toPlayer = startedIntent(favourites, Playlist_Detail.class);
		assertEquals("ACTION_FROM_ACTIVITY", toPlayer.getAction());
		assertEquals(0, toPlayer.getIntExtra("audio_file_pos", -1));

		// A second screen from the same intent with nothing ticked: the first click turns on
		// choosing, and the second plays nothing.
		Playlist_Favourites none = open(Playlist_Favourites.class, toFavourites);
		awaitRows(none.findViewById(R.id.folder_list), "Morning Round", "Parayan", "Prabhat");
		none.findViewById(R.id.player).performClick();
		none.findViewById(R.id.player).performClick();
		assertEquals("No Playlist selected!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(none).getNextStartedActivity());

		none.findViewById(R.id.logout).performClick();
		assertTrue(none.isFinishing());
		// Logout stores empty strings instead of removing the keys; the "x" default tells the two
		// cases apart.
		assertEquals("", prefs("login").getString("USER_ID", "x"));
		assertEquals("", prefs("login").getString("LOGIN", "x"));
	}

	/** With more playlists than the screen holds, a tick stays with its playlist as the list scrolls. */
	@Test
	public void aTickStaysWithItsPlaylistWhenTheListScrolls() throws Exception {
		// Twenty playlists are more than the screen shows, so row views get recycled as it
		// scrolls.
		for (int i = 1; i <= 20; i++) playlist("List " + i, "1");
		Playlist_Favourites favourites = open(Playlist_Favourites.class, new Intent());
		ExpandableListView list = favourites.findViewById(R.id.folder_list);
		waitUntil("the playlists", () -> list.getAdapter() != null && rows(list).contains("List 1"));
		favourites.findViewById(R.id.player).performClick();
		waitUntil("check boxes", () -> folder(list, "List 1").findViewById(R.id.check).getVisibility() == View.VISIBLE);
		folder(list, "List 1").findViewById(R.id.check).performClick();
		// Scrolls a quarter of the list height per step until List 20 appears. The step limit
		// makes a list that never scrolls fail instead of looping forever.
		for (int step = 0; !rows(list).contains("List 20"); step++) {
			assertTrue("scrolled to the end", step < 20);
			list.scrollListBy(list.getHeight() / 4);
			// Scrolling requests a new layout; waiting for it makes the children match the new
			// positions.
			waitUntil("the layout", () -> !list.isLayoutRequested());
			for (int i = 0; i < list.getChildCount(); i++) {
				CheckBox check = list.getChildAt(i).findViewById(R.id.check);
				// Song rows have no check box. Every playlist row must be ticked exactly when it
				// is List 1, so a recycled view carrying List 1's tick to another playlist fails
				// here.
				assertTrue(rows(list).get(i), check == null || check.isChecked() == rows(list).get(i).equals("List 1"));
			}
		}
	}

	/** Without a network the playlist screens have no list, and their buttons still answer. */
	@Test
	public void withoutANetworkThePlaylistButtonsStillAnswer() {
		// With no active network the screens see no connection and load no list.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Add_to_Playlist add = addToPlaylist("1");
		add.findViewById(R.id.edit).performClick();
		((EditText) add.findViewById(R.id.create_folder)).setText("Evening Katha");
		add.findViewById(R.id.check).performClick();
		assertEquals("No network connection available.", ShadowToast.getTextOfLatestToast());

		Playlist_Favourites favourites = open(Playlist_Favourites.class, new Intent());
		favourites.findViewById(R.id.player).performClick();
		favourites.findViewById(R.id.player).performClick();
		assertEquals("No Playlist selected!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(favourites).getNextStartedActivity());
	}

	/** What Add_to_Playlist does with an empty name and with the requests the server refuses. */
	@Test
	public void folderRequestsTheServerRefuses() throws Exception {
		playlist("Evening Katha", "1");
		Add_to_Playlist screen = addToPlaylist("1");
		ExpandableListView list = screen.findViewById(R.id.folder_list);
		EditText name = screen.findViewById(R.id.create_folder);
		awaitRows(list, "Evening Katha");

		screen.findViewById(R.id.check).performClick();
		// An empty name sets an error on the field and sends no request.
		assertEquals("Folder Name is Empty", String.valueOf(name.getError()));

		name.setText("Evening Katha");
		screen.findViewById(R.id.check).performClick();
		// The server refuses a duplicate name; the screen shows its message and empties the field.
		waitUntil("the refusal", () -> "Playlist Evening Katha already exists".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", name.getText().toString());

		// Song 1 is already in Evening Katha, so the add is refused and the server's playlists
		// stay as they were.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		waitUntil("the refusal", () -> "The song is already in Evening Katha".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Evening Katha:1;", serverPlaylists());
	}
}
