package org.syvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.AdapterView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.syvilor.common.Constant;

/**
 * Test support: waiting for the main looper to show background results, walking from screen to
 * screen, the card downloads go to.
 */
final class Screens {

	private static final long LIMIT_MS = 10000;

	private Screens() {
	}

	/** Polls, running the main looper, until the condition holds; fails after 10 s. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + LIMIT_MS;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("waited " + LIMIT_MS + " ms for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the list or grid has its adapter with the given number of rows. */
	static void waitForRows(AdapterView<?> list, int rows) {
		waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	/** Taps a row as a user would: the row's own view, its position and id go to the click listener. */
	static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	/** The text of a row as the adapter draws it (the TextView with the given id). */
	static String rowText(AdapterView<?> list, int position, int textId) {
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(textId))
				.getText().toString();
	}

	/** Opens Home (which also makes the app's folder on the card) and taps one of its tiles. */
	static <T extends Activity> T fromHome(int tile, Class<T> screen) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(tile).performClick();
		return next(home, screen);
	}

	/** Builds the screen that `from` started last, from that very intent. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** A device with its card in and nothing the app saved on it (Constant.PATH keeps one folder per sandbox). */
	static void freshCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(new File(Constant.PATH.SD_CARD_SVG));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The message of the latest alert dialog. */
	static String latestDialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Answers the latest dialog, which must ask the question, with YES and waits until the download ends. */
	static void answerYes(String question) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, latestDialog());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the progress dialog (an AlertDialog too) gives way to the success dialog, or to a toast on failure
		waitUntil("the download to end", () -> ShadowToast.getLatestToast() != null
				|| "Successful Download".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	/** The bytes of a file the replacement server serves under /media/. */
	static byte[] media(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/media", name).toPath());
	}
}
