/*
 * Lists the years available for the item whose ID arrives in the starting intent, with its TITLE
 * shown as the header. On create, if a network is available, getYearList fetches the years in the
 * background and fills two parallel lists, arrlst_ID and arrlst_years, and a YearAdapter then
 * shows the year strings. Tapping a row opens Magazine_Subcat with that row's id and year. The
 * back button finishes this screen, and the home button opens Home and then finishes it.
 */
package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.Webservices;

public class Magazine_Year extends Activity {
	private TextView head_title = null;
	private ListView list = null;
	private YearAdapter yearAdpter = null;
	/**
	 * arrlst_ID and arrlst_years are parallel lists: index i in both comes from the same result
	 * entry, and the click handler relies on that pairing.
	 */
	private ArrayList<String> arrlst_ID = new ArrayList<String>();
	private ArrayList<String> arrlst_years = new ArrayList<String>();
	private String ID = null;
	private String TITLE = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_year_list);
		
		memoryAllocation();
	}

	private void memoryAllocation() {
		arrlst_years = new ArrayList<String>();
		
		// ID is the key sent to Webservices.getYearList, and TITLE only fills the header. If an
		// extra is absent, getStringExtra returns null.
		ID = getIntent().getStringExtra("ID");
		TITLE = getIntent().getStringExtra("TITLE");
		
		head_title = (TextView) findViewById(R.id.head_year);
		head_title.setText(TITLE);
		
		// The fetch starts only when CheckNetwork reports a connection. Otherwise no adapter is
		// ever set and the list stays empty.
		if (CommonClass.CheckNetwork(Magazine_Year.this)) {
			new getYearList().execute("");
		}
		
		list = (ListView) findViewById(R.id.year);
		
		// The position indexes both lists. For example, tapping row 2 sends arrlst_ID.get(2) as ID
		// and arrlst_years.get(2) as TITLE, so the next screen's header shows the chosen year.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(Magazine_Year.this, Magazine_Subcat.class);
				intent.putExtra("ID", arrlst_ID.get(position));
				intent.putExtra("TITLE", arrlst_years.get(position));
				startActivity(intent);
			}
		});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Magazine_Year.this, Home.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it, so
	 * the lists and the ListView are only changed on the UI thread.
	 */
	private class getYearList extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Magazine_Year.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Webservices.getYearList(ID);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any parsing, so it closes for every result, including
			// null.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			
			if (result != null) {
				Log.i("Result", result);
				System.out.println("YEAR Result : " + result);
				try {
					JSONObject jObj = new JSONObject(result);
					// Rows are added only when status is "ok". A missing key or malformed JSON
					// throws, and the exception is caught and printed, leaving the list as it was.
					if (jObj.getString("status").equals("ok")) {
						JSONArray jsonarr = jObj.getJSONArray("result");

						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject mResultJavaObject = jsonarr.getJSONObject(i);
							arrlst_ID.add(mResultJavaObject.getString("id"));
							arrlst_years.add(mResultJavaObject.getString("year"));
						}
						// The adapter keeps the same arrlst_years object, not a copy, so its count
						// matches whatever that list holds.
						yearAdpter = new YearAdapter(Magazine_Year.this, arrlst_years);
						list.setAdapter(yearAdpter);
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	public class YearAdapter extends BaseAdapter {
		private ArrayList<String> years = null;
		private LayoutInflater minflater = null;

		public YearAdapter(Context context, ArrayList<String> arrlst_years) {
			this.years = arrlst_years;
			minflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return years.size();
		}

		@Override
		public Object getItem(int position) {
			return years.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("SIZE", "" + years.size());
			// A row view is inflated only when there is no recycled one. A recycled row always
			// gets its text overwritten for the new position.
			if (convertView == null) {
				convertView = minflater
						.inflate(R.layout.magazine_year_name, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.year);
			name.setText(years.get(position).toString());
			return convertView;
		}
	}
}
