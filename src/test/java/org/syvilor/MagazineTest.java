/*
 * Walks the e-magazine screens from Home down to one year's issues, then checks that tapping an
 * issue opens its PDF by URL and that its download button saves the file to the card only once.
 * Before each test ReplacementServer is started and Screens.freshCard mounts the card and deletes
 * the app's folder, so "already saved" can only follow a download made in the same test. Each
 * download is confirmed through Screens.answerYes, which waits for a success dialog or a toast.
 * Saved bytes are compared with the files served under stubs/media. The ringtone test checks play
 * and download for a URL that contains a space.
 */
package org.syvilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.syvilor.Screens.answerYes;
import static org.syvilor.Screens.clickRow;
import static org.syvilor.Screens.latestDialog;
import static org.syvilor.Screens.media;
import static org.syvilor.Screens.next;
import static org.syvilor.Screens.rowText;
import static org.syvilor.Screens.waitForRows;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.syvilor.common.Constant;
import org.syvilor.stubs.ReplacementServer;

/** E-magazines (open, download the PDF) and ringtones (play, download), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest {

	/**
	 * Base URL of the files that issue and ringtone rows point to; each test appends a file name.
	 */
	private static final String MEDIA = "http://www.temple-portal.example/media/";

	@Before
	public void setUp() {
		ReplacementServer.start();
		// Removes files saved by earlier tests; without it the first download could be answered
		// with "already saved".
		Screens.freshCard();
	}

	/** Home → Magazine → Magazine_Year → Magazine_Subcat for Temple Voice 2013. */
	private static Magazine_Subcat templeVoice2013() {
		// Each step waits for its list, checks the row labels and taps row 0, so a change in the
		// server's ordering breaks the walk here rather than in the tests.
		Magazine magazine = Screens.fromHome(R.id.ll_magazine, Magazine.class);
		ListView magazines = magazine.findViewById(R.id.magazine_list);
		waitForRows(magazines, 2);
		assertEquals("Temple Voice", rowText(magazines, 0, R.id.year));
		assertEquals("Youth Bulletin", rowText(magazines, 1, R.id.year));
		clickRow(magazines, 0);

		Magazine_Year year = next(magazine, Magazine_Year.class);
		assertEquals("Temple Voice", ((TextView) year.findViewById(R.id.head_year)).getText().toString());
		ListView years = year.findViewById(R.id.year);
		waitForRows(years, 2);
		assertEquals("2013", rowText(years, 0, R.id.year));
		clickRow(years, 0);

		// The tapped year's label becomes the issue screen's heading, which shows the year was
		// passed along.
		Magazine_Subcat issues = next(year, Magazine_Subcat.class);
		assertEquals("2013", ((TextView) issues.findViewById(R.id.head_title)).getText().toString());
		return issues;
	}

	@Test
	public void magazineYearIssueOpensAndDownloadsOnce() throws Exception {
		Magazine_Subcat issues = templeVoice2013();
		ListView rows = issues.findViewById(R.id.magazine);
		waitForRows(rows, 2);
		assertEquals("Temple Voice February 2013", rowText(rows, 1, R.id.heading));
		assertEquals("Hits : 22", rowText(rows, 1, R.id.hint));

		// Tapping the row body opens the issue instead of downloading it; the PDF URL is the base
		// plus the issue's file name.
		clickRow(rows, 1);
		Intent open = shadowOf(issues).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(MEDIA + "voice-2013-02.pdf", open.getDataString());

		// A view for row 1 is taken from the adapter so its download button, with the listener the
		// adapter attaches, can be clicked directly; the same view is clicked again below.
		View download = rows.getAdapter().getView(1, null, rows).findViewById(R.id.download);
		download.performClick();
		answerYes("Are you sure you want to download this PDF?");
		assertEquals("PDF is downloaded at " + Constant.PATH.SD_CARD_PDF + " Folder.", latestDialog());
		// The saved file must equal the served bytes exactly, so a partial or altered write fails
		// here.
		assertArrayEquals(media("voice-2013-02.pdf"),
				Files.readAllBytes(new File(Constant.PATH.SD_CARD_PDF, "voice-2013-02.pdf").toPath()));

		// The second click on the same issue finds the file already in the PDF folder and only
		// reports it.
		download.performClick();
		assertEquals("PDF is already saved", latestDialog());
	}

	@Test
	public void withTheCardRemovedNoPdfIsSaved() {
		Magazine_Subcat issues = templeVoice2013();
		ListView rows = issues.findViewById(R.id.magazine);
		waitForRows(rows, 2);
		// The card is removed after the list has loaded, so the failure is met only on the
		// download path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.download).performClick();
		answerYes("Are you sure you want to download this PDF?");
		assertEquals("No PDF downloaded!", ShadowToast.getTextOfLatestToast());
		// Row 0 is the January issue; no file for it may exist after the failed download.
		assertFalse(new File(Constant.PATH.SD_CARD_PDF, "voice-2013-01.pdf").exists());
	}

	/** The ringtone's URL has a space: Download saves it under one name, and Play finds it there. */
	@Test
	public void ringtonePlaysAndDownloads() throws Exception {
		// Three rows, of which row 2 has the URL with a space.
		RingTone ringtones = Screens.fromHome(R.id.ll_ringtone, RingTone.class);
		ListView rows = ringtones.findViewById(R.id.ringtone);
		waitForRows(rows, 3);
		assertEquals("Temple Bells", rowText(rows, 0, R.id.ring));
		assertEquals("Aarti Tone", rowText(rows, 1, R.id.ring));
		assertEquals("Bell Tone", rowText(rows, 2, R.id.ring));
		View row = rows.getAdapter().getView(2, null, rows);

		row.findViewById(R.id.play).performClick();
		Intent play = shadowOf(ringtones).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// Play hands the unsaved ringtone to the system as audio by its raw URL, space included.
		assertEquals(MEDIA + "bell tone.wav", play.getDataString());
		assertEquals("audio/*", play.getType());

		row.findViewById(R.id.download).performClick();
		answerYes("Are you sure you want to download this Ringtone?");
		// The saved name is the String hashCode of the URL with the space written as %20, plus
		// ".mp3"; the test rebuilds that name the same way to find the file.
		File saved = new File(Constant.PATH.SD_CARD_RINGTONE, (MEDIA + "bell%20tone.wav").hashCode() + ".mp3");
		assertEquals("Ringtone is downloaded at " + Constant.PATH.SD_CARD_RINGTONE + " Folder.", latestDialog());
		assertArrayEquals(media("bell tone.wav"), Files.readAllBytes(saved.toPath()));

		// once saved, play opens the saved copy and download says so
		row.findViewById(R.id.play).performClick();
		// Once the ringtone is saved, play's intent points at the local file instead of the URL,
		// so its path must equal the saved file.
		assertEquals(saved, new File(shadowOf(ringtones).getNextStartedActivity().getData().getPath()));
		row.findViewById(R.id.download).performClick();
		assertEquals("Ringtone is already saved", latestDialog());
	}
}
