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

/**
 * Lists the magazines of the app's magazine category. Tapping one opens Magazine_Year with its id
 * as "ID" and its title as "TITLE".
 */
public class Magazine extends Activity {
	/** The app's magazine category, sent as "id" to the magazine list service. */
	private static final String MAGAZINE_CATEGORY_ID = "1";

	private ListView list = null;
	private MagazineAdapter magazineAdapter = null;
	/**
	 * arrlst_ID and arrlst_title are parallel lists: index i in each comes from the same JSON
	 * entry, and the click handler relies on that pairing.
	 */
	private ArrayList<String> arrlst_ID = new ArrayList<String>();
	private ArrayList<String> arrlst_title = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine);

		memoryAllocation();
	}

	private void memoryAllocation() {
		list = (ListView) findViewById(R.id.magazine_list);

		if (CommonClass.CheckNetwork(Magazine.this)) {
			new getMagazineList().execute("");
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(Magazine.this, Magazine_Year.class);
				intent.putExtra("ID", arrlst_ID.get(position));
				intent.putExtra("TITLE", arrlst_title.get(position));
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
				Intent intent = new Intent(Magazine.this, Home.class);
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
	 * Fetches the magazine list off the main thread. A progress dialog stays up until
	 * onPostExecute runs.
	 */
	private class getMagazineList extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Magazine.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Webservices.getMagazine(MAGAZINE_CATEGORY_ID);
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A null result or a status other than "ok" leaves the list empty. Parse errors are
			// printed and then dropped.
			if (result != null) {
				Log.i("Result", result);
				try {
					JSONObject jObj = new JSONObject(result);
					if (jObj.getString("status").equals("ok")) {
						JSONArray jsonarr = jObj.getJSONArray("result");

						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject mResultJavaObject = jsonarr.getJSONObject(i);
							arrlst_ID.add(mResultJavaObject.getString("id"));
							arrlst_title.add(mResultJavaObject.getString("title"));
						}
						magazineAdapter = new MagazineAdapter(Magazine.this, arrlst_title);
						list.setAdapter(magazineAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows one row per magazine title, in the magazine_year_name row layout.
	 */
	public class MagazineAdapter extends BaseAdapter {
		private ArrayList<String> titles = null;
		private LayoutInflater minflater = null;

		public MagazineAdapter(Context context, ArrayList<String> arrlst_title) {
			this.titles = arrlst_title;
			minflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.magazine_year_name, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.year);
			name.setText(titles.get(position));
			return convertView;
		}
	}
}
