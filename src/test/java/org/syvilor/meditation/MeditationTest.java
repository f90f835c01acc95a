/*
 * Tests drive Meditation, MeditationProcess, SearchActivity and MonthlyPrgssActivity under
 * Robolectric and check sittings against the DbHelper database. The first test walks the whole
 * path: it picks times, runs a sitting with the bell faked by ShadowMediaPlayer and the timer
 * thread pushed to its end, then finds the stored row in the full list, a custom date search and
 * the monthly totals. The other two tests insert sittings with storeSitting at minute boundaries
 * around day and month ends. This fixes which rows a date range or a month takes in.
 */
package org.syvilor.meditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.syvilor.R;
import org.syvilor.common.DbHelper;

/** Meditation: timer and bell, sittings stored, listed by date and summed by month. */
@RunWith(RobolectricTestRunner.class)
public class MeditationTest {

	/**
	 * The application context, so DbHelper here opens the same database the screens use.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Idling after setup runs work the screens posted, such as list loads, before anything is
		// asserted.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void pick(Spinner spinner, int pos) {
		// The selection callback is delivered through the main looper, so idling makes the screen
		// react before returning.
		spinner.setSelection(pos);
		ShadowLooper.idleMainLooper();
	}

	/** Picks a date in the dialog the button opens, as a person would. */
	private static void pickDate(Button button, int year, int month, int day) {
		button.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// month is zero-based as in Calendar, so Calendar.MARCH is 2; the button then shows it
		// one-based, as in "10/3/2024".
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Builds each row through the adapter's getView, so every row counts, not only those on
	 * screen; a missing adapter gives an empty list. Each entry is the date text, a space, and the
	 * sitting time, such as "10 Sun 10 Minutes".
	 */
	private static List<String> rows(SearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.lstsearch);
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.txtdate)).getText() + " "
					+ ((TextView) row.findViewById(R.id.txtsittingtime)).getText());
		}
		return rows;
	}

	/**
	 * clear() zeroes the seconds and milliseconds, so the time lands exactly on the given minute
	 * in the default time zone. It is stored as epoch milliseconds beside the minutes, both as
	 * strings, in the same form the timer writes.
	 */
	private void storeSitting(int year, int month, int day, int hour, int minute, int minutes) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		DbHelper helper = new DbHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.insertmeditation(db, String.valueOf(c.getTimeInMillis()), String.valueOf(minutes));
		db.close();
	}

	@Test
	public void sittingIsTimedStoredListedAndSummed() throws Exception {
		Meditation meditation = open(Meditation.class, new Intent());
		Button done = (Button) meditation.findViewById(R.id.btndone);
		// Done with no sitting time chosen only shakes; no screen starts.
		done.performClick();
		assertNotNull("Done shakes", done.getAnimation());
		assertNull(shadowOf(meditation).getNextStartedActivity());

		pick((Spinner) meditation.findViewById(R.id.spnpretime), 1);
		ListView times = (ListView) meditation.findViewById(R.id.lstsittingtime);
		// Fourteen sitting-time choices; picking the first gives keySittingTime 1, as checked
		// below.
		assertEquals(14, times.getAdapter().getCount());
		times.performItemClick(null, 0, 0);
		done.performClick();
		Intent start = shadowOf(meditation).getNextStartedActivity();
		assertEquals(MeditationProcess.class.getName(), start.getComponent().getClassName());
		assertEquals(30, start.getIntExtra("keyPreparationTime", -1));
		assertEquals(1, start.getIntExtra("keySittingTime", -1));

		// the bell is the app's raw resource; a device has the sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				Uri.parse("android.resource://org.syvilor/" + R.raw.bell)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Records the shadow of every MediaPlayer made from here on, so bells.get(0) is the first
		// one, the bell.
		final List<ShadowMediaPlayer> bells = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> bells.add(shadow));
		MeditationProcess process = open(MeditationProcess.class, start);
		Button control = (Button) process.findViewById(R.id.btncontrolprocess);
		// The click is bracketed by two clock readings to bound the start time stored for the
		// sitting.
		long before = System.currentTimeMillis();
		control.performClick();
		long after = System.currentTimeMillis();
		assertEquals("Finish Meditation", control.getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, bells.get(0).getState());
		// 1.5 s of looper time is longer than the bell's 1000 ms duration, so playback completes.
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, bells.get(0).getState());

		// The timer is a real thread ticking every 100 ms of wall time (900 ticks for 30 s + 1 min):
		// once it ticks, move its tick counter to the last tick rather than wait 90 s, then join it.
		Thread timer = ReflectionHelpers.getField(process, "mThread");
		// The isAlive check ends the spin if the thread exits before ticking.
		while ((Integer) ReflectionHelpers.getStaticField(MeditationProcess.class, "intThread") == 0 && timer.isAlive()) {
			Thread.yield();
		}
		// One below the 900-tick total, so the thread's next tick is its last.
		ReflectionHelpers.setStaticField(MeditationProcess.class, "intThread", 899);
		// The 10 s cap keeps a stuck timer from hanging the test; the next assertion then fails
		// instead.
		timer.join(10000);
		assertFalse(timer.isAlive());
		// STARTED after PLAYBACK_COMPLETED means the same player was started a second time.
		assertEquals("the bell rings at the end", ShadowMediaPlayer.State.STARTED, bells.get(0).getState());
		DbHelper helper = new DbHelper(context);
		Cursor stored = helper.getmeditationdetail(helper.getReadableDatabase());
		assertEquals(1, stored.getCount());
		stored.moveToFirst();
		long when = Long.parseLong(stored.getString(0));
		// The stored start time lies between the two clock readings, so it was taken at the click.
		assertTrue(when >= before && when <= after);
		assertEquals("1", stored.getString(1));
		stored.close();

		// Meditation's menu opens the list of all sittings
		shadowOf(meditation).clickMenuItem(R.id.menulist);
		// The menu item starts SearchActivity, whose intent is used to build it.
		SearchActivity search = open(SearchActivity.class, shadowOf(meditation).getNextStartedActivity());
		assertEquals(1, rows(search).size());
		assertTrue(rows(search).get(0), rows(search).get(0).endsWith(" 1 Minutes"));

		// Custom Search: both dates needed, start not after end, then the sittings between them
		Spinner type = (Spinner) search.findViewById(R.id.spnselecttype);
		pick(type, 1);
		assertEquals(View.VISIBLE, search.findViewById(R.id.llaydatesearch).getVisibility());
		// Switching to the custom search empties the list until a search runs.
		assertEquals(0, rows(search).size());
		View find = search.findViewById(R.id.imgsearchlist);
		find.performClick();
		assertEquals("Select Start & End Date", ShadowToast.getTextOfLatestToast());
		Calendar today = Calendar.getInstance();
		Button from = (Button) search.findViewById(R.id.btnstartdate);
		Button to = (Button) search.findViewById(R.id.btnenddate);
		int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH), d = today.get(Calendar.DAY_OF_MONTH);
		// A start date a year after the end date triggers the order check.
		pickDate(from, y + 1, m, d);
		pickDate(to, y, m, d);
		find.performClick();
		assertEquals("Start Date is Big Compare To End Date", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(search).size());
		// Start and end on the same day find the sitting made today.
		pickDate(from, y, m, d);
		find.performClick();
		assertEquals(1, rows(search).size());

		// its third choice opens the monthly totals
		pick(type, 2);
		MonthlyPrgssActivity monthly = open(MonthlyPrgssActivity.class, shadowOf(search).getNextStartedActivity());
		// Totals read hours:minutes without padding, so one minute shows "0:1".
		assertEquals("Total Practice 0:1 Hours", ((TextView) monthly.findViewById(R.id.txttotalhours)).getText().toString());
		// Indexed by zero-based Calendar month, so months[m] is this month's button; btnNev is
		// November, as the last test shows.
		int[] months = { R.id.btnJan, R.id.btnFeb, R.id.btnMar, R.id.btnApr, R.id.btnMay, R.id.btnJun,
				R.id.btnJuly, R.id.btnAug, R.id.btnSep, R.id.btnOct, R.id.btnNev, R.id.btnDec };
		Button month = (Button) monthly.findViewById(months[m]);
		month.performClick();
		assertEquals("In Month " + month.getText() + " You Seated 0:1 Hours",
				((TextView) monthly.findViewById(R.id.txtHours)).getText().toString());
	}

	/** The date range keeps its two end days whole and nothing outside them. */
	@Test
	public void customSearchIncludesBothEndDaysOnly() {
		// The four sittings sit on the range edges: 23:59 on the 9th and 0:00 on the 13th fall
		// outside; 0:00 on the 10th and 23:59 on the 12th fall inside.
		storeSitting(2024, Calendar.MARCH, 9, 23, 59, 5);
		storeSitting(2024, Calendar.MARCH, 10, 0, 0, 10);
		storeSitting(2024, Calendar.MARCH, 12, 23, 59, 15);
		storeSitting(2024, Calendar.MARCH, 13, 0, 0, 20);
		SearchActivity search = open(SearchActivity.class, new Intent());
		// Before any search the list shows all four sittings.
		assertEquals(4, rows(search).size());
		pick((Spinner) search.findViewById(R.id.spnselecttype), 1);
		Button from = (Button) search.findViewById(R.id.btnstartdate);
		Button to = (Button) search.findViewById(R.id.btnenddate);
		pickDate(from, 2024, Calendar.MARCH, 10);
		pickDate(to, 2024, Calendar.MARCH, 12);
		assertEquals("10/3/2024", from.getText().toString());
		search.findViewById(R.id.imgsearchlist).performClick();
		assertEquals("[10 Sun 10 Minutes, 12 Tue 15 Minutes]", rows(search).toString());
		// a range of one day
		pickDate(from, 2024, Calendar.MARCH, 13);
		pickDate(to, 2024, Calendar.MARCH, 13);
		search.findViewById(R.id.imgsearchlist).performClick();
		assertEquals("[13 Wed 20 Minutes]", rows(search).toString());
	}

	/** Month sums: a month's minutes over every year, its last minute kept from the next month's. */
	@Test
	public void monthlyTotalsSumByMonth() {
		storeSitting(2023, Calendar.JANUARY, 15, 7, 0, 90);
		// 23:59 on 31 January counts for January and 0:00 on 1 February for February.
		storeSitting(2024, Calendar.JANUARY, 31, 23, 59, 45);
		storeSitting(2024, Calendar.FEBRUARY, 1, 0, 0, 59);
		storeSitting(2024, Calendar.DECEMBER, 31, 23, 59, 5);
		MonthlyPrgssActivity monthly = open(MonthlyPrgssActivity.class, new Intent());
		// 90+45+59+5 = 199 minutes, shown as 3:19.
		assertEquals("Total Practice 3:19 Hours", ((TextView) monthly.findViewById(R.id.txttotalhours)).getText().toString());
		TextView hours = (TextView) monthly.findViewById(R.id.txtHours);
		SeekBar bar = (SeekBar) monthly.findViewById(R.id.skbar);
		monthly.findViewById(R.id.btnJan).performClick();
		// January adds both years: 90+45 = 135 minutes, or 2:15.
		assertEquals("In Month Jan You Seated 2:15 Hours", hours.getText().toString());
		// The seek bar takes whole hours: 2 for 2:15 here and 0 for February's 0:59.
		assertEquals(2, bar.getProgress());
		monthly.findViewById(R.id.btnFeb).performClick();
		assertEquals("In Month Feb You Seated 0:59 Hours", hours.getText().toString());
		assertEquals(0, bar.getProgress());
		monthly.findViewById(R.id.btnDec).performClick();
		assertEquals("In Month Dec You Seated 0:5 Hours", hours.getText().toString());
		monthly.findViewById(R.id.btnNev).performClick();
		// A month with no sittings shows 0:0.
		assertEquals("In Month Nov You Seated 0:0 Hours", hours.getText().toString());
	}
}
