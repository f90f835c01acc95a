/*
 * Lists recorded sittings in one of three spinner modes: every row, rows between two picked dates,
 * or a jump to the monthly progress screen. Both list modes clear the shared alstdatetime and
 * alstsittingtime and refill them from the DbHelper cursor. They then build a fresh MyAdapter over
 * those lists and set every highlight flag to false before attaching it. Tapping a row moves the
 * single highlight to that row. Two DatePickerDialogs write d/M/yyyy text into the start and end
 * buttons, and the search handler reads that text back.
 */
package org.syvilor.meditation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.syvilor.Home;
import org.syvilor.R;
import org.syvilor.common.DbHelper;

public class SearchActivity extends Activity {

	private MyAdapter mMyAdapter = null;
	private ListView lstmeditationlistview = null;
	/**
	 * Parallel lists: the same index gives one sitting's epoch-millisecond text and its minutes,
	 * and MyAdapter holds these same list objects.
	 */
	private ArrayList<String> alstdatetime = null;
	private ArrayList<String> alstsittingtime = null;
	private Cursor cursor = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private DbHelper mDbHelper = null;

	// Date Picker
	static final int START_DATE_DIALOG_ID = 0;
	static final int END_DATE_DIALOG_ID = 1;

	private Button btnstartdate;
	private Button btnenddate;
	/**
	 * Today's date, read once in onCreate, is where both pickers open.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private ImageButton imgsearchlist;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsearchlist);
		mDbHelper = new DbHelper(SearchActivity.this);
		mSQLiteDatabase = mDbHelper.getWritableDatabase();
		mSQLiteDatabase.setLockingEnabled(true);
		alstdatetime = new ArrayList<String>();
		alstsittingtime = new ArrayList<String>();
		lstmeditationlistview = (ListView) findViewById(R.id.lstsearch);
		lstmeditationlistview.setSelector(getResources().getDrawable(
				R.drawable.icsky));

		// begin to set date picker
		// for start date button
		btnstartdate = (Button) findViewById(R.id.btnstartdate);
		btnstartdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG_ID);
			}
		});
		// for end date button
		btnenddate = (Button) findViewById(R.id.btnenddate);
		btnenddate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(END_DATE_DIALOG_ID);
			}
		});

		imgsearchlist = (ImageButton) findViewById(R.id.imgsearchlist);
		imgsearchlist.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mMyAdapter != null) {
					// Clearing through the old adapter empties alstdatetime itself, since they are
					// the same list.
					mMyAdapter.ClearBaseAdapter();
					mMyAdapter.notifyDataSetChanged();
					mMyAdapter = null;
				}
				ArrayListClear();
				// Leaves the lists empty when a date is missing or the range is reversed, so the
				// new adapter then shows no rows.
				UpdateDateSearchEventList(btnstartdate.getText().toString(),
						btnenddate.getText().toString());
				mMyAdapter = new MyAdapter(SearchActivity.this, alstdatetime,
						alstsittingtime);
				// Flags must be set before setAdapter because getView unboxes them.
				for (int i = 0; i < alstdatetime.size(); i++) {
					mMyAdapter.boolbackground[i] = false;
				}
				lstmeditationlistview.setAdapter(mMyAdapter);
			}
		});
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mintent = new Intent(SearchActivity.this, Home.class);
				startActivity(mintent);
				finish();
			}
		});

		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// end to set date picker

		final LinearLayout llaydatesearch = (LinearLayout) findViewById(R.id.llaydatesearch);
		Spinner mspnselectlist = (Spinner) findViewById(R.id.spnselecttype);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter1.add("    Meditation List");
		adapter1.add("    Custom Search");
		adapter1.add("    Monthly Meditation Count");
		mspnselectlist.setAdapter(adapter1);

		// Spinner reports its initial selection after layout, so position 0 fills the full list as
		// soon as the screen opens.
		mspnselectlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (position == 0) {
					llaydatesearch.setVisibility(View.GONE);
					ArrayListClear();
					UpdateAllMeditationList();
					mMyAdapter = new MyAdapter(SearchActivity.this,
							alstdatetime, alstsittingtime);
					for (int i = 0; i < alstdatetime.size(); i++) {
						mMyAdapter.boolbackground[i] = false;
					}
					lstmeditationlistview.setAdapter(mMyAdapter);
				} else if (position == 1) {
					llaydatesearch.setVisibility(View.VISIBLE);
					// Custom search starts with an empty list until the search button is pressed.
					if (mMyAdapter != null) {
						mMyAdapter.ClearBaseAdapter();
						mMyAdapter.notifyDataSetChanged();
						mMyAdapter = null;
					}
				} else if (position == 2) {
					Intent mintent = new Intent(SearchActivity.this,
							MonthlyPrgssActivity.class);
					startActivity(mintent);
					finish();
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});
		lstmeditationlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mMyAdapter != null) {
							for (int i = 0; i < alstdatetime.size(); i++) {
								mMyAdapter.boolbackground[i] = false;
							}
							// All flags are reset first so that at most one row is highlighted;
							// position indexes the same list the adapter draws from.
							mMyAdapter.boolbackground[position] = true;
							mMyAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	// begin to set date picker
	// the callback received when the user "sets" the currently set date
	private DatePickerDialog.OnDateSetListener StartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker counts months from 0, hence month + 1. Nothing is zero-padded, so day 5
			// of the third month becomes "5/3/" followed by the year.
			btnstartdate.setText(new StringBuilder().append(day).append("/")
					.append(month + 1).append("/").append(year));
		}
	};

	// the callback received when the user "sets" the currently set date
	private DatePickerDialog.OnDateSetListener EndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			btnenddate.setText(new StringBuilder().append(day).append("/")
					.append(month + 1).append("/").append(year));
		}
	};

	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each dialog once per id through this method and then reuses it, so
		// both pickers start at the date read in onCreate.
		switch (id) {
		case START_DATE_DIALOG_ID:
			return new DatePickerDialog(this, StartDateSetListener, mYear,
					mMonth, mDay);
		case END_DATE_DIALOG_ID:
			return new DatePickerDialog(this, EndDateSetListener, mYear,
					mMonth, mDay);

		}
		return null;
	}

	// end date picker
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the Meditation screen and finishes this one.
			Intent mintent = new Intent(SearchActivity.this, Meditation.class);
			startActivity(mintent);

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void ArrayListClear() {
		alstdatetime.clear();
		alstsittingtime.clear();

	}

	private void UpdateAllMeditationList() {
		// Copies every row in cursor order, and MyAdapter's month headers follow that order.
		cursor = mDbHelper.getmeditationdetail(mSQLiteDatabase);

		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				alstdatetime.add(cursor.getString(0).toString());
				alstsittingtime.add(cursor.getString(1).toString());
				cursor.moveToNext();
			}
		}
		cursor.close();
		cursor = null;
	}

	/**
	 * Fills the lists with the sittings between the two given dates
	 * (dd/MM/yyyy), both inclusive.
	 */
	private void UpdateDateSearchEventList(String strStrat, String strEnd) {
		// Button text still equal to its initial label means that date was never picked.
		if (strStrat.equals("Start Date") || strEnd.equals("End Date")) {
			Toast.makeText(SearchActivity.this, "Select Start & End Date",
					Toast.LENGTH_SHORT).show();
		} else {
			Date StartDate = null;
			Date EndDate = null;
			Integer mTemp = null;
			// Parsing reads numeric fields of any width, so picker text without leading zeros,
			// such as "5/3/" plus a year, still fits this pattern.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			try {
				Date date_1 = df.parse(strStrat);
				StartDate = date_1;
				Date date_2 = df.parse(strEnd);
				EndDate = date_2;
				// Zero or negative means start is on or before end; equal dates give a one-day
				// range.
				mTemp = date_1.compareTo(date_2);
			} catch (ParseException e) {

				System.out.println("Date Error" + e.getMessage().toString());
			}
			if (mTemp <= 0) {
				cursor = mDbHelper.getmeditationdetail(mSQLiteDatabase);
				if (cursor != null) {
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						long longdate = Long.parseLong(cursor.getString(0)
								.toString());
						// Each row's time is cut to its calendar day by formatting and reparsing.
						// A sitting late on the end day therefore parses to the same midnight as
						// EndDate and is kept.
						String strdate = DateFormat.format("dd/MM/yyyy",
								new java.sql.Date(longdate)).toString();
						Date todate = null;
						try {
							todate = df.parse(strdate);
						} catch (Exception e) {

						}
						Integer mCompStartDate = StartDate
								.compareTo(todate);
						Integer mCompEndDate = EndDate.compareTo(todate);
						// Both bounds are inclusive: a row is kept when StartDate is on or before
						// its day and EndDate is on or after it.
						if (mCompStartDate <= 0 && mCompEndDate >= 0) {

							alstdatetime
									.add(cursor.getString(0).toString());
							alstsittingtime.add(cursor.getString(1)
									.toString());
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
				cursor = null;
			} else {
				Toast.makeText(SearchActivity.this,
						"Start Date is Big Compare To End Date",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Closes the database before its helper, once the superclass has run.
		mSQLiteDatabase.close();
		mDbHelper.close();
		mMyAdapter = null;
	}
}
