package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.Webservices;

/**
 * Lists the magazines of the app's magazine category. Tapping one opens Magazine_Year with its id
 * as "ID" and its title as "TITLE". Video_Gallery is this screen over the video categories.
 */
public class Magazine extends Activity {
	/** The app's magazine category, sent as "id" to the magazine list service. */
	private static final String MAGAZINE_CATEGORY_ID = "1";

	private ListView list = null;
	// index i of both lists comes from the same JSON entry
	private ArrayList<String> arrlst_ID = new ArrayList<String>();
	private ArrayList<String> arrlst_title = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine);

		memoryAllocation();
	}

	protected String heading() {
		return "E-Magazines";
	}

	protected String loadList() {
		return Webservices.getMagazine(MAGAZINE_CATEGORY_ID);
	}

	protected Class<?> nextScreen() {
		return Magazine_Year.class;
	}

	private void memoryAllocation() {
		((TextView) findViewById(R.id.head_title)).setText(heading());
		list = (ListView) findViewById(R.id.magazine_list);

		if (CommonClass.CheckNetwork(this)) {
			new getList().execute("");
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(Magazine.this, nextScreen());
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
				startActivity(new Intent(Magazine.this, Home.class));
				finish();
			}
		});
	}

	/**
	 * Fetches the list off the main thread. A progress dialog stays up until onPostExecute runs.
	 */
	private class getList extends AsyncTask<String, String, String> {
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
			return loadList();
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A null result or a status other than "ok" leaves the list empty. Parse errors are
			// printed and then dropped.
			if (result != null) {
				try {
					JSONObject jObj = new JSONObject(result);
					if (jObj.getString("status").equals("ok")) {
						JSONArray jsonarr = jObj.getJSONArray("result");
						for (int i = 0; i < jsonarr.length(); i++) {
							arrlst_ID.add(jsonarr.getJSONObject(i).getString("id"));
							arrlst_title.add(jsonarr.getJSONObject(i).getString("title"));
						}
						list.setAdapter(new ArrayAdapter<String>(Magazine.this, R.layout.magazine_year_name, R.id.year, arrlst_title));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
}
