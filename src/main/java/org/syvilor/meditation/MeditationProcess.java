/*
 * Runs a timed session. A summary view shows the chosen times; pressing the button swaps in an
 * animated pie, rings a bell and starts a worker thread that ticks every 100 ms. The thread and
 * SampleView share static fields: intThread counts ticks, and mSweep grows so the pie fills a full
 * circle over the whole session, with preparation in one colour and sitting in another. At the end
 * the thread rings the bell, records the start time and minutes through DbHelper, clears onRun and
 * releases the screen wake lock. Leaving while onRun is set goes through a confirmation dialog,
 * and onDestroy stops the loop and releases the lock and the player.
 */
package org.syvilor.meditation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Calendar;

import org.syvilor.Home;
import org.syvilor.R;
import org.syvilor.common.DbHelper;

public class MeditationProcess extends Activity {
	private FrameLayout flaymeditationprocess = null;
	/**
	 * Loop flag for the worker thread; volatile so that a change made on the UI thread by a dialog
	 * or onDestroy is seen at the thread's next check.
	 */
	private volatile boolean onRun = false;
	private int TotalMeditationTime = 0;
	private volatile Thread mThread;
	/**
	 * Session start time in epoch milliseconds, taken when the button is pressed and stored with
	 * the sitting record.
	 */
	private long longdatetime = 0;
	/**
	 * drawArc measures angles clockwise from three o'clock, so 270 starts the pie at twelve
	 * o'clock.
	 */
	private static double mStart = 270;
	/**
	 * Count of 100 ms ticks since the start, written by the worker and read by SampleView to tell
	 * preparation from sitting.
	 */
	private static int intThread = 0;
	private static int intpreparationtime = 0;
	private static int intsittingtime = 0;
	private static MediaPlayer mp = null;
	private static double mSweep = 0;
	/**
	 * Degrees added per tick, set so that mSweep reaches 360 after TotalMeditationTime * 10 ticks.
	 */
	private static double SWEEP_INC;
	/**
	 * Shorter screen side in pixels, used as the square drawing area; hw holds the longer side.
	 */
	private static int wh = 0;
	private static int hw = 0;
	private PowerManager pm;
	private PowerManager.WakeLock pwl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmeditationprocess);
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, during the session; the isHeld check avoids acquiring the
		// lock a second time.
		pwl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "DRC_WAKE_LOCK");
		if (!pwl.isHeld()) {
			pwl.acquire();
		}
		mp = MediaPlayer.create(this, R.raw.bell);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// Ordering the sides makes wh the short edge in either orientation: an 800x480 landscape
		// screen gives wh 480 and hw 800.
		if (width > height) {
			wh = height;
			hw = width;
		} else {
			wh = width;
			hw = height;
		}

		Bundle extras = getIntent().getExtras();
		intpreparationtime = extras.getInt("keyPreparationTime");
		intsittingtime = extras.getInt("keySittingTime");

		flaymeditationprocess = (FrameLayout) findViewById(R.id.flaymeditationprocess);
		flaymeditationprocess.addView(new SimpleView(this));

		final Button btncontrolprocess = (Button) findViewById(R.id.btncontrolprocess);
		btncontrolprocess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View updateprocess) {

				// The button label records the state: "Start Meditation" before the session and
				// "Finish Meditation" after it starts; the else branches separate a running
				// session, which needs confirming, from a completed one.
				if (btncontrolprocess.getText().toString()
						.equals("Start Meditation")) {

					PlayMusic();

					Calendar calendar = Calendar.getInstance();
					longdatetime = calendar.getTimeInMillis();

					btncontrolprocess.setText("Finish Meditation");

					onRun = true;
					flaymeditationprocess.removeAllViews();
					// Preparation is already in seconds and sitting is in minutes: 30 seconds with
					// 5 minutes gives 330 seconds, 3300 ticks and a SWEEP_INC of 360 / 3300, about
					// 0.109 degrees.
					TotalMeditationTime = intpreparationtime
							+ (intsittingtime * 60);
					SWEEP_INC = 360.0 / (TotalMeditationTime * 10);
					mSweep = 0;
					// Reset here because these fields are static and may still hold values from an
					// earlier session.
					intThread = 0;

					mThread = new Thread() {
						public void run() {
							try {

								// With a zero total the loop would end on its first tick and still
								// ring and record; clearing onRun first skips the loop altogether.
								if (TotalMeditationTime == 0)
									onRun = false;

								while (onRun) {
									sleep(100);
									intThread += 1;
									mSweep += SWEEP_INC;
									// Reaching the tick count ends the session in this order:
									// bell, database record, stop flag, then wake lock release.
									if (intThread >= (TotalMeditationTime * 10)) {
										PlayMusic();
										InsertSittingTime();
										onRun = false;
										if (pwl.isHeld())
											pwl.release();
									}
								}
							} catch (Exception e) {
							}
						}
					};
					// SampleView's onDraw calls invalidate, so it repaints continuously and
					// follows the shared counters without any message from the thread.
					flaymeditationprocess.addView(new SampleView(
							MeditationProcess.this));
					mThread.start();
				} else if (onRun)
					GoToBack();
				else {

					// Reached once the label reads "Finish Meditation" and the thread has cleared
					// onRun, so no confirmation is asked.
					Intent theintent = new Intent(MeditationProcess.this,
							Meditation.class);
					startActivity(theintent);
					onRun = false;
					finish();
				}
			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog ad = new AlertDialog.Builder(
						MeditationProcess.this).create();
				ad.setTitle("Meditation");
				ad.setIcon(R.drawable.ic_launcher);
				ad.setMessage("Do You Want To Finish Meditation ?");
				// Not cancelable, so the dialog closes only through Yes or No.
				ad.setCancelable(false);

				ad.setButton("Yes", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Yes goes to Home rather than back to the chooser; finish then leads to
						// onDestroy, which releases the lock and the player.
						Intent i = new Intent(MeditationProcess.this,
								Home.class);
						startActivity(i);
						onRun = false;
						finish();
					}
				});
				ad.setButton2("No", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				});
				ad.show();
			}
		});

	}

	/**
	 * Back mirrors the control button: it asks for confirmation while running and otherwise
	 * returns straight to the chooser.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onRun) {
				GoToBack();
			} else {
				Intent theIntent = new Intent(MeditationProcess.this,
						Meditation.class);
				startActivity(theIntent);
				onRun = false;
				finish();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** Called when the activity is finished. */
	protected void onDestroy() {
		super.onDestroy();
		// Clearing onRun lets the worker leave its loop within one tick after the screen closes.
		onRun = false;
		if (pwl.isHeld())
			pwl.release();
		StopMusic();
	}

	private static void PlayMusic() {

		try {
			// An IllegalStateException from prepare is logged and an IOException is dropped; start
			// is called in both cases.
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}

		mp.start();

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

			}
		});

	}

	private void StopMusic() {
		if (mp != null) {
			// The player is released whether or not it is playing at that moment.
			mp.release();
		}
	}

	/**
	 * Confirms ending a running session: Yes returns to the chooser, and No only closes the
	 * dialog.
	 */
	private void GoToBack() {

		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("Meditation");
		ad.setIcon(R.drawable.ic_launcher);
		ad.setMessage("Do You Want To Finish Meditation ?");
		ad.setCancelable(false);

		ad.setButton("Yes", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Intent i = new Intent(MeditationProcess.this, Meditation.class);
				startActivity(i);
				onRun = false;
				finish();
			}
		});
		ad.setButton2("No", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});

		ad.show();

	}

	@SuppressWarnings("unused")
	private void FinishActivity() {

		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("Quit");
		ad.setIcon(R.drawable.icmenuexit);
		ad.setMessage("Do You Want To Quit ?");
		ad.setCancelable(false);

		ad.setButton("Yes", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				onRun = false;
				finish();
			}
		});

		ad.setButton2("No", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
		ad.show();

	}

	/**
	 * Called from the worker thread when the session completes; it opens the database, stores the
	 * start time and sitting minutes as strings, then closes both the database and the helper.
	 */
	private void InsertSittingTime() {
		DbHelper dbHelper = new DbHelper(this);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

		sqlDB.setLockingEnabled(true);

		dbHelper.insertmeditation(sqlDB, String.valueOf(longdatetime)
				.toString(), String.valueOf(intsittingtime).toString());

		sqlDB.close();
		dbHelper.close();
	}

	/**
	 * Progress pie drawn from the shared static counters: one wedge for preparation, a second for
	 * sitting, and an outline ring on top.
	 */
	private static class SampleView extends View {
		Paint p1, p2, pr;
		RectF mOvals0, mOvals1, mOvals2;

		double mSweep2 = 0;

		public SampleView(Context context) {
			super(context);

			p1 = new Paint();
			p1.setAntiAlias(true);
			p1.setStyle(Paint.Style.FILL);
			p1.setColor(Color.argb(255, 189, 169, 197));

			p2 = new Paint();
			p2.setAntiAlias(true);
			p2.setStyle(Paint.Style.FILL);
			p2.setColor(Color.argb(255, 133, 103, 157));

			pr = new Paint();
			pr.setAntiAlias(true);
			pr.setStyle(Paint.Style.STROKE);
			pr.setStrokeWidth(9);
			pr.setColor(Color.argb(255, 55, 55, 55));

			mOvals0 = new RectF(25, 25, wh - 25, wh - 25);
			mOvals1 = new RectF(25, 25, wh - 25, wh - 25);
			mOvals2 = new RectF(25, 25, wh - 25, wh - 25);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Up to prep * 10 ticks only the preparation wedge grows, and mSweep2 keeps its latest
			// size; after that the wedge stays fixed and a second wedge in p2 starts where it ends
			// and covers the rest.
			if (intThread <= (intpreparationtime * 10)) {
				canvas.drawArc(mOvals1, (float) mStart, (float) mSweep, true,
						p1);
				mSweep2 = mSweep;

				// Inside this branch intThread is at most prep * 10, so the test holds only at
				// exactly that count, tick 300 for 30 seconds, marking the switch to sitting.
				if (intThread >= (intpreparationtime * 10))
					PlayMusic();

			} else {
				canvas.drawArc(mOvals1, (float) mStart, (float) mSweep2, true,
						p1);
				canvas.drawArc(mOvals2, (float) (mStart + mSweep2),
						(float) (mSweep - mSweep2), true, p2);
			}

			// The outline ring is drawn last so it lies over both wedges.
			canvas.drawArc(mOvals0, 0, 360, true, pr);

			// Requesting a redraw from inside onDraw keeps the view repainting every frame.
			invalidate();
		}
	}

	/**
	 * Summary shown before the start: a circle outline and three text lines centred horizontally
	 * in the wh-wide square.
	 */
	private static class SimpleView extends View {
		Paint p1, p2;
		RectF mOvals;
		int inttop = 0, intcenter = 0, intbottom = 0;

		public SimpleView(Context context) {
			super(context);
			p1 = new Paint();
			p1.setAntiAlias(true);
			p1.setARGB(255, 0, 0, 0);
			p1.setTextAlign(Paint.Align.CENTER);

			// Text size and line offsets match a few exact screen sizes; any other size, for
			// example 540x960, gets size 14 and the smallest offsets.
			if (wh == 240 && hw == 320) {
				p1.setTextSize(12);
				inttop = 10;
				intcenter = 40;
				intbottom = 70;
			} else if (wh == 320 && hw == 480) {
				p1.setTextSize(18);
				inttop = 10;
				intcenter = 50;
				intbottom = 90;
			} else if (wh == 480 && hw == 800) {
				p1.setTextSize(28);
				inttop = 0;
				intcenter = 60;
				intbottom = 120;
			} else if (wh >= 600 && hw >= 1024) {
				p1.setTextSize(38);
				inttop = 0;
				intcenter = 80;
				intbottom = 160;
			} else {
				p1.setTextSize(14);
				inttop = 10;
				intcenter = 40;
				intbottom = 70;
			}

			p1.setTypeface(Typeface.DEFAULT_BOLD);

			p2 = new Paint();
			p2.setAntiAlias(true);
			p2.setStyle(Paint.Style.STROKE);
			p2.setStrokeWidth(9);
			p2.setColor(Color.argb(255, 55, 55, 55));

			// Inset 25 px inside the wh square, the same bounds SampleView uses, so both circles
			// line up.
			mOvals = new RectF(25, 25, wh - 25, wh - 25);

		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {

			super.onDraw(canvas);
			canvas.drawArc(mOvals, 0, 360, true, p2);
			// Lines sit a quarter of the way down the long side plus the chosen offset; on 480x800
			// they fall at y 200, 260 and 320.
			canvas.drawText("Preparation Time", wh / 2, (hw / 4 + inttop), p1);
			canvas.drawText(intpreparationtime + " Seconds And Meditation",
					wh / 2, (hw / 4) + intcenter, p1);
			canvas.drawText("Time " + intsittingtime + " Minutes", wh / 2,
					hw / 4 + intbottom, p1);
		}

	}
}
