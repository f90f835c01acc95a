/*
 * Fetches a list of photos for the id passed in the intent, shows them as a titled thumbnail grid
 * and opens Zoom_Image for the tapped one. onCreate calls memoryAllocation, which reads the
 * extras, starts GetPhotos when the network check passes and wires the back, home and grid
 * handlers. GetPhotos parses the web service's JSON into three parallel lists and then sets
 * ImageAdapter, which reads titles and URLs by the same position.
 */
package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Webservices;

public class Photos extends Activity {

	/**
	 * Parallel lists filled together, so one index gives one photo's id, title and URL.
	 */
	private ArrayList<String> arrlst_Image_ID = new ArrayList<String>();
	private ArrayList<String> arrlst_Image_TITLE = new ArrayList<String>();
	private ArrayList<String> arrlst_Image_URL = new ArrayList<String>();
	private GridView gridView = null;
	private String ID = null, Title = null;
	private TextView head = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);
		memoryAllocation();
	}

	/**
	 * Analytics tracking is started here and stopped in onStop, covering the activity's visible
	 * lifetime.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void memoryAllocation() {
		ID = getIntent().getStringExtra("id");
		Title = getIntent().getStringExtra("title");
		head = (TextView) findViewById(R.id.head);
		head.setText(Title);
		gridView = (GridView) findViewById(R.id.grid_view);

		// Without a network no request is made, and the grid stays without an adapter.
		if (CommonClass.CheckNetwork(this)) {
			new GetPhotos().execute("");
		}

		((TextView) findViewById(R.id.back)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Passes the whole URL list together with the tapped position and the count;
				// SplashScreen.index also receives the position.
				SplashScreen.index = position;
				Intent intent = new Intent(Photos.this, Zoom_Image.class);
				intent.putExtra("HEAD", "Photo");
				intent.putExtra("IMG_URL", arrlst_Image_URL);
				intent.putExtra("CURRENT_VAL", position);
				intent.putExtra("TOTAL_VAL", arrlst_Image_URL.size());
				startActivity(intent);
			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class GetPhotos extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Photos.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Runs the request off the UI thread; a null result skips parsing altogether.
			return Webservices.getPhotos_List(ID);
		}

		@Override
		protected void onPostExecute(String result) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				System.out.println("Photos Result : " + result);

				try {

					JSONObject jsonObject = new JSONObject(result);
					// Only a status of ok fills the lists; otherwise the adapter is still set and
					// the grid is empty. A missing field throws before setAdapter, so the
					// exception is printed and no adapter is set.
					if (jsonObject.getString("status").equals("ok")) {
						JSONArray arrayPhoto = jsonObject.getJSONArray("result");
						for (int i = 0; i < arrayPhoto.length(); i++) {
							JSONObject jsonObjPhoto = arrayPhoto
									.getJSONObject(i);

							arrlst_Image_ID
									.add(jsonObjPhoto.getString("id"));
							arrlst_Image_TITLE.add(jsonObjPhoto
									.getString("title"));
							arrlst_Image_URL.add(jsonObjPhoto
									.getString("image"));

						}
					}
					
					gridView.setAdapter(new ImageAdapter(Photos.this));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Grid adapter over arrlst_Image_URL: the count is the URL list size, and each cell loads the
	 * URL with spaces turned into %20 and shows the title at the same position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater minflater;

		public ImageAdapter(Context c) {
			mContext = c;
			minflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The loader decodes to the magazine image dimensions and shows img_loading until each
			// image arrives.
			mImageLoader = new ImageLoader(Photos.this, CommonClass.getDIP(
					mContext,
					getResources().getDimension(R.dimen.MAGAZINE_IMG_WIDTH)),
					CommonClass.getDIP(mContext, getResources()
							.getDimension(R.dimen.MAGAZINE_IMG_HEIGHT)), true,
					R.drawable.img_loading);
		}

		public int getCount() {
			return arrlst_Image_URL.size();
		}

		public Object getItem(int position) {
			return arrlst_Image_URL.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		ImageLoader mImageLoader = null;

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = minflater.inflate(R.layout.custom_gallery, null);

			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.gallery_img);
			if (!(arrlst_Image_URL.get(position).equals(""))) {
				String URL = arrlst_Image_URL.get(position).toString()
						.replace(" ", "%20");
				mImageLoader.DisplayImage(URL, imageView);
			} else {
				String URL = arrlst_Image_URL.get(position).toString()
						.replace(" ", "%20");
				mImageLoader.DisplayImage(URL, imageView);

			}
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TextView txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			txt_title.setText(arrlst_Image_TITLE.get(position));
			return convertView;
		}
	}

}
