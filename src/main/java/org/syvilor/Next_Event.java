/*
 * Shows a grid of upcoming-event images fetched from a web service. When a network is available,
 * `onCreate` starts `GetPhotos`. Its `onPostExecute` runs on the UI thread, fills
 * `arrlst_Image_URL` from the JSON response and only then attaches an `ImageAdapter`, which reads
 * that same list for its count and its images. Tapping a cell stores the position in
 * `SplashScreen.index` and opens `Event_Zoom_` with the whole URL list. The home control opens
 * `Home`.
 */
package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Webservices;

public class Next_Event extends Activity {

	private GridView gridView = null;
	private ArrayList<String> arrlst_Image_URL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.next_event);
		memoryAllocation();

	}

	/**
	 * Must run after `setContentView` so that `grid_view` and `home` can be found. Without a
	 * network no task starts, so the grid never gets an adapter and stays empty.
	 */
	private void memoryAllocation() {
		arrlst_Image_URL = new ArrayList<String>();

		gridView = (GridView) findViewById(R.id.grid_view);
		if (CommonClass.CheckNetwork(this)) {
			new GetPhotos().execute("");
		}

		// The position indexes `arrlst_Image_URL` directly, because the adapter maps cell i to
		// list entry i. For example, tapping the third cell of five sends `CURRENT_VAL` 2 and
		// `TOTAL_VAL` 5.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				SplashScreen.index = position;
				Intent in = new Intent(Next_Event.this, Event_Zoom_.class);
				in.putExtra("IMG_URL", arrlst_Image_URL);
				in.putExtra("CURRENT_VAL", position);
				in.putExtra("TOTAL_VAL", arrlst_Image_URL.size());
				startActivity(in);
			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(Next_Event.this, Home.class);
				startActivity(in);
			}
		});

	}

	/**
	 * Grid adapter over the outer activity's URL list; `getCount` and `getItem` read the list at
	 * call time, not a copy taken at construction.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		ImageLoader mImageLoader = null;

		public ImageAdapter(Context c) {
			mContext = c;
			// One `ImageLoader` serves every cell. Its width and height come from the
			// `WALLPAPER_WIDTH` and `WALLPAPER_HEIGHT` dimensions passed through
			// `CommonClass.getDIP`, and `img_loading` is its placeholder.
			mImageLoader = new ImageLoader(Next_Event.this,
					CommonClass.getDIP(
							mContext,
							getResources().getDimension(
									R.dimen.WALLPAPER_WIDTH)),
					CommonClass.getDIP(mContext, getResources()
							.getDimension(R.dimen.WALLPAPER_HEIGHT)), true,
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

		/**
		 * Creates a fresh `ImageView` on each call and replaces spaces in the URL with `%20`
		 * before loading, so "a b.jpg" becomes "a%20b.jpg".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);

			if (!arrlst_Image_URL.get(position).equals("")) {
				String Image_path = arrlst_Image_URL.get(position).toString()
						.replace(" ", "%20");
				mImageLoader.DisplayImage(Image_path, imageView);
			} else {
				String Image_path = arrlst_Image_URL.get(position).toString()
						.replace(" ", "%20");
				mImageLoader.DisplayImage(Image_path, imageView);
			}

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// `AbsListView.LayoutParams` is used because the view becomes a direct child of the
			// `GridView`; the size matches the size given to the loader.
			imageView.setLayoutParams(new AbsListView.LayoutParams(CommonClass
					.getDIP(mContext,
							getResources().getDimension(R.dimen.WALLPAPER_WIDTH)),
					CommonClass.getDIP(mContext,
							getResources().getDimension(R.dimen.WALLPAPER_HEIGHT))));

			return imageView;
		}

	}

	/**
	 * Fetches the event JSON off the UI thread, with a progress dialog shown in `onPreExecute` and
	 * dismissed in `onPostExecute`.
	 */
	private class GetPhotos extends AsyncTask<String, String, String> {
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Next_Event.this);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... param) {
			// Returns the raw response text; a null result skips all parsing and leaves the grid
			// without an adapter.
			return Webservices.getEvent();
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				System.out.println("Next Event Result : " + result);

				try {
					// Expects an object with "status" and, when status is "ok", an array "result"
					// whose elements each carry "imgpath". A missing key throws, and the catch
					// then skips `setAdapter`, so the grid stays empty.
					JSONObject obj = new JSONObject(result);
					String str = obj.getString("status");
					if (str.equals("ok")) {
						JSONArray jsonArray = obj.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject c = jsonArray.getJSONObject(i);
							arrlst_Image_URL.add(c.getString("imgpath"));

						}
					}

					// Runs after the loop, so the adapter sees every URL. When status is not "ok"
					// it still runs, giving an empty grid.
					gridView.setAdapter(new ImageAdapter(Next_Event.this));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

}
