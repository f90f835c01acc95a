/*
 * Shows meditation progress by month. Each of the twelve month buttons calls fillhours with a
 * two-digit month. fillhours scans every sitting row from DbHelper, leaves formatted totals in
 * strhours and strtotalhours, and returns that month's whole hours. onClick puts the returned
 * value on a read-only seek bar and builds its message from strhours right after, so the text
 * depends on fillhours having just run. onCreate opens one readable database that every fillhours
 * call reuses and that onDestroy closes. Home and Back each start another screen and finish this
 * one.
 */
package org.syvilor.meditation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.sql.Date;

import org.syvilor.Home;
import org.syvilor.R;
import org.syvilor.common.DbHelper;

public class MonthlyPrgssActivity extends Activity implements
		View.OnClickListener {

	/**
	 * One button per month; onClick tells them apart by reference, and each label becomes the
	 * month name in the message.
	 */
	private Button btnjan;
	private Button btnfeb;
	private Button btnmar;
	private Button btnapr;
	private Button btnmay;
	private Button btnjun;
	private Button btnjul;
	private Button btnaug;
	private Button btnsep;
	private Button btnoct;
	private Button btnNov;
	private Button btnDec;

	private SQLiteDatabase mSQLiteDatabase;
	private DbHelper mDbHelper;
	/**
	 * The chosen month's total as hours:minutes, overwritten by every fillhours call and read by
	 * onClick straight after.
	 */
	private String strhours;
	/**
	 * The total over all rows as hours:minutes, set by fillhours and shown in the label built in
	 * onCreate.
	 */
	private String strtotalhours;
	private SeekBar skbar;
	private TextView txtHours;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmonthyprog);
		mDbHelper = new DbHelper(this);
		mSQLiteDatabase = mDbHelper.getReadableDatabase();
		mSQLiteDatabase.setLockingEnabled(true);
		btnjan = (Button) findViewById(R.id.btnJan);
		btnjan.setOnClickListener(this);
		btnfeb = (Button) findViewById(R.id.btnFeb);
		btnfeb.setOnClickListener(this);
		btnmar = (Button) findViewById(R.id.btnMar);
		btnmar.setOnClickListener(this);
		btnapr = (Button) findViewById(R.id.btnApr);
		btnapr.setOnClickListener(this);
		btnmay = (Button) findViewById(R.id.btnMay);
		btnmay.setOnClickListener(this);
		btnjun = (Button) findViewById(R.id.btnJun);
		btnjun.setOnClickListener(this);
		btnjul = (Button) findViewById(R.id.btnJuly);
		btnjul.setOnClickListener(this);
		btnaug = (Button) findViewById(R.id.btnAug);
		btnaug.setOnClickListener(this);
		btnsep = (Button) findViewById(R.id.btnSep);
		btnsep.setOnClickListener(this);
		btnoct = (Button) findViewById(R.id.btnOct);
		btnoct.setOnClickListener(this);
		btnNov = (Button) findViewById(R.id.btnNev);
		btnNov.setOnClickListener(this);
		btnDec = (Button) findViewById(R.id.btnDec);
		btnDec.setOnClickListener(this);
		TextView txttotalhors = (TextView) findViewById(R.id.txttotalhours);
		// "DRC" never equals a two-digit month string, so the month sum stays zero; this call
		// serves only to fill strtotalhours for the label below.
		fillhours("DRC");
		txttotalhors.setText("Total Practice " + strtotalhours + " Hours");
		txtHours = (TextView) findViewById(R.id.txtHours);
		skbar = (SeekBar) findViewById(R.id.skbar);
		// Progress is the whole hours of the chosen month, and SeekBar clamps larger values, so 40
		// or more hours shows a full bar.
		skbar.setMax(40);

		// the bar only displays progress; user drags are reverted
		skbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Progress captured when a drag begins, so a user change can be snapped back to it.
			int lastProgress = 0;

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				lastProgress = seekBar.getProgress();

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only touches are undone; setProgress calls from onClick arrive with fromUser
				// false and stand.
				if (fromUser)
					skbar.setProgress(lastProgress);

			}

		});
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mintent = new Intent(MonthlyPrgssActivity.this, Home.class);
				startActivity(mintent);
				finish();
			}
		});
	}

	public void onClick(View v) {

		if (v == btnjan ) {
			// fillhours runs inside setProgress before setText, so strhours already holds this
			// month's figure when the message is built.
			skbar.setProgress(fillhours("01"));
			txtHours.setText("In Month " + btnjan.getText().toString()
					+ " You Seated " + strhours + " Hours");
			fillhours("01");
		
		} else if (v == btnfeb ) {
			skbar.setProgress(fillhours("02"));
			System.out.println(skbar.getProgress());
			txtHours.setText("In Month " + btnfeb.getText().toString()
					+ " You Seated " + strhours + " Hours");
			fillhours("02");
		
		} else if (v == btnmar ) {
			skbar.setProgress(fillhours("03"));
			txtHours.setText("In Month " + btnmar.getText().toString()
					+ " You Seated " + strhours + " Hours");
			fillhours("03");
		
		} else if (v == btnapr ) {
			skbar.setProgress(fillhours("04"));
			txtHours.setText("In Month " + btnapr.getText().toString()
					+ " You Seated " + strhours + " Hours");
			fillhours("04");
		
		} else if (v == btnmay ) {
			skbar.setProgress(fillhours("05"));
			txtHours.setText("In Month " + btnmay.getText().toString()
					+ " You Seated " + strhours + " Hours");
		
		} else if (v == btnjun ) {
			skbar.setProgress(fillhours("06"));
			txtHours.setText("In Month " + btnjun.getText().toString()
					+ " You Seated " + strhours + " Hours");
		
		} else if (v == btnjul ) {
			skbar.setProgress(fillhours("07"));
			txtHours.setText("In Month " + btnjul.getText().toString()
					+ " You Seated " + strhours + " Hours");
		
		} else if (v == btnaug ) {
			skbar.setProgress(fillhours("08"));
			txtHours.setText("In Month " + btnaug.getText().toString()
					+ " You Seated " + strhours + " Hours");
		
		} else if (v == btnsep ) {
			skbar.setProgress(fillhours("09"));
			txtHours.setText("In Month " + btnsep.getText().toString()
					+ " You Seated " + strhours + " Hours");
		
		} else if (v == btnoct ) {
			skbar.setProgress(fillhours("10"));
			txtHours.setText("In Month " + btnoct.getText().toString()
					+ " You Seated " + strhours + " Hours");
		
		} else if (v == btnNov) {
			skbar.setProgress(fillhours("11"));
			txtHours.setText("In Month " + btnNov.getText().toString()
					+ " You Seated " + strhours + " Hours");
		
		} else if (v == btnDec) {
			skbar.setProgress(fillhours("12"));
			txtHours.setText("In Month " + btnDec.getText().toString()
					+ " You Seated " + strhours + " Hours");
		
		}
	}

	// Sums sitting minutes in total and for the given month ("MM");
	// returns the whole hours of that month.
	private int fillhours(String strmonth) {
		// Column 0 holds epoch milliseconds as text and column 1 holds the minutes of one sitting
		// as text.
		Cursor cur = mDbHelper.getmeditationdetail(mSQLiteDatabase);
		if (cur != null) {
			cur.moveToFirst();
			int intmin = 0;
			int intminhours = 0;
			while (cur.isAfterLast() == false) {
				long longdate = Long.parseLong(cur.getString(0).toString());
				String strdate = DateFormat.format("MM",
						new java.sql.Date(longdate)).toString();
				// Only the month field is compared, so sittings from every year that fall in the
				// same month add up together.
				if (strdate.equals(strmonth)) {
					intminhours = intminhours
							+ Integer.parseInt(cur.getString(1).toString());
				}
				intmin = intmin + Integer.parseInt(cur.getString(1).toString());
				cur.moveToNext();
			}
			cur.close();
			// intmin / 60 is integer division, so floor has nothing left to drop. For example, 135
			// minutes gives 2 hours and 15 minutes, shown as "2:15". Minutes are not zero-padded,
			// so 65 minutes gives "1:5".
			double dblhours = Math.floor(intmin / 60);
			double dblmin = intmin % 60;
			strtotalhours = Math.round(dblhours) + ":" + Math.round(dblmin);
			dblhours = Math.floor(intminhours / 60);
			dblmin = intminhours % 60;
			
			strhours = Math.round(dblhours) + ":" + Math.round(dblmin);
			System.out.println("Hours of Month ==" + strhours);
			
			// Returns whole hours only, so a month of 119 minutes returns 1 while strhours shows
			// "1:59". When there is no cursor it returns 0 and leaves both strings as they were.
			return (int)dblhours;
		}else
		return 0;
	}

	@Override
	protected void onDestroy() {
		// Closes the shared database before its helper.
		mSQLiteDatabase.close();
		mDbHelper.close();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back leads to the search screen rather than whatever is below in the stack, and finish
		// removes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mintent = new Intent(MonthlyPrgssActivity.this,
					SearchActivity.class);
			startActivity(mintent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks before closing. The dialog cannot be dismissed by Back or an outside touch, so one of
	 * its two buttons must be pressed: Yes finishes the activity and No only dismisses the dialog.
	 */
	private void FinishActivity() {
		AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setTitle("Quit");
		mAlertDialog.setIcon(R.drawable.icmenuexit);
		mAlertDialog.setMessage("Do You Want To Quit ?");
		mAlertDialog.setCancelable(false);
		mAlertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				finish();
			}
		});

		mAlertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		mAlertDialog.show();
	}

}
