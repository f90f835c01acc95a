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
 * Lists the main video categories. Tapping one opens Video_Gallery_Sub with its id as "ID" and
 * its title as "TITLE".
 */
public class Video_Gallery extends Activity {
	private ListView list = null;
	private VideoAdapter mAdapter = null;
	/**
	 * ID and title are parallel lists: index i in each comes from the same JSON entry, and the
	 * click handler relies on that pairing.
	 */
	private ArrayList<String> ID = new ArrayList<String>();
	private ArrayList<String> title = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_gallery);

		memoryAllocation();
	}

	private void memoryAllocation() {
		list = (ListView) findViewById(R.id.video_list);

		if (CommonClass.CheckNetwork(Video_Gallery.this)) {
			new Async_video().execute("");
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(Video_Gallery.this, Video_Gallery_Sub.class);
				intent.putExtra("ID", ID.get(position));
				intent.putExtra("TITLE", title.get(position));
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
				Intent intent = new Intent(Video_Gallery.this, Home.class);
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
	 * Fetches the category list off the main thread. A progress dialog stays up until
	 * onPostExecute runs.
	 */
	private class Async_video extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Video_Gallery.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Webservices.getVideoList();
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
					JSONObject mObj = new JSONObject(result);
					if (mObj.getString("status").equals("ok")) {
						JSONArray mArry = mObj.getJSONArray("result");
						for (int i = 0; i < mArry.length(); i++) {
							JSONObject mSubObj = mArry.getJSONObject(i);
							ID.add(mSubObj.getString("id"));
							title.add(mSubObj.getString("title"));
						}
						mAdapter = new VideoAdapter(Video_Gallery.this);
						list.setAdapter(mAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows one row per category title, in the magazine_year_name row layout.
	 */
	public class VideoAdapter extends BaseAdapter {
		private LayoutInflater minflater = null;

		public VideoAdapter(Context context) {
			minflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return title.size();
		}

		@Override
		public Object getItem(int position) {
			return title.get(position);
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
			TextView heading = (TextView) convertView.findViewById(R.id.year);
			heading.setText(title.get(position));
			return convertView;
		}
	}
}
