/*
 * Shows the top level of photo categories in a grid. `GetPhotos` fetches JSON from
 * `Webservices.getPhotos` and appends each element's id, title, image and hasSubCategory to four
 * parallel lists at the same index. It then attaches an `ImageAdapter` that draws each image with
 * its title in a `custom_gallery` cell. Tapping a cell opens `Photo_Gallery_Sub` for entries
 * flagged "Yes" and `Photos` otherwise, passing that entry's id and title in both cases. The home
 * control opens `Home` and closes this screen.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Webservices;

public class Photo_Gallery extends Activity {

	private GridView gridView = null;

	/**
	 * The four lists must stay the same length: index i in each describes the i-th category, and
	 * both the adapter and the click handler read them by one shared position.
	 */
	private ArrayList<String> arrlst_Image_URL = null;
	private ArrayList<String> arrlst_Image_ID = new ArrayList<String>();
	private ArrayList<String> arrlst_Image_TITLE = new ArrayList<String>();
	private ArrayList<String> arrlst_flag = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);
		memoryAllocation();

	}

	private void memoryAllocation() {

		arrlst_Image_URL = new ArrayList<String>();

		gridView = (GridView) findViewById(R.id.grid_view);
		if (CommonClass.CheckNetwork(this)) {
			new GetPhotos().execute("");
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// `trim` lets values such as "Yes " match, but the comparison is case-sensitive,
				// so "yes" opens `Photos`.
				if (arrlst_flag.get(position).toString().trim().equals("Yes")) {
					Intent in = new Intent(Photo_Gallery.this,
							Photo_Gallery_Sub.class);
					in.putExtra("id", arrlst_Image_ID.get(position));
					in.putExtra("title", arrlst_Image_TITLE.get(position));
					startActivity(in);
				} else {
					Intent in = new Intent(Photo_Gallery.this, Photos.class);
					in.putExtra("id", arrlst_Image_ID.get(position));
					in.putExtra("title", arrlst_Image_TITLE.get(position));
					startActivity(in);
				}


			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(Photo_Gallery.this, Home.class);
				startActivity(in);
				// Finishing removes this screen from the back stack, so pressing Back on `Home`
				// does not return here.
				finish();
			}
		});

	}

	/**
	 * Counts rows by the URL list, yet `getView` also reads the title list at the same position,
	 * which relies on the lists being parallel.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater minflater;
		ImageLoader mImageLoader = null;

		public ImageAdapter(Context c) {
			mContext = c;

			// The inflater comes from the application context and is reused for every cell this
			// adapter creates.
			minflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = new ImageLoader(Photo_Gallery.this,
					CommonClass

					.getDIP(
							mContext,
							getResources().getDimension(
									R.dimen.MAGAZINE_IMG_WIDTH)),
					CommonClass.getDIP(mContext, getResources().getDimension(
							R.dimen.MAGAZINE_IMG_HEIGHT)), true,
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell the grid passes in and inflates `custom_gallery` only when
			// none is given.
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.custom_gallery, null);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.gallery_img);

			// Spaces become `%20` before loading; for example, "x y.png" becomes "x%20y.png".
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
			TextView textView = (TextView) convertView
					.findViewById(R.id.txt_title);
			// The title shown is taken from the same index as the image, so each cell pairs a
			// category's picture with its name.
			textView.setText(arrlst_Image_TITLE.get(position));

			return convertView;
		}

	}

	/**
	 * Background fetch of the category list, with a progress dialog covering the request.
	 */
	private class GetPhotos extends AsyncTask<String, String, String> {
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Photo_Gallery.this);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... param) {
			return Webservices.getPhotos();
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				System.out.println("Photos Result : " + result);

				try {
					// Expects "status" and, when it is "ok", a "result" array of objects with
					// "id", "title", "image" and "hasSubCategory". If an element lacks a key,
					// `getString` throws after the earlier adds for that element; the catch then
					// skips `setAdapter` and the grid stays empty.
					JSONObject obj = new JSONObject(result);
					String str = obj.getString("status");
					if (str.equals("ok")) {
						JSONArray jsonArray = obj.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject c = jsonArray.getJSONObject(i);
							arrlst_Image_ID.add(c.getString("id"));
							arrlst_Image_TITLE.add(c.getString("title"));
							arrlst_Image_URL.add(c.getString("image"));
							arrlst_flag.add(c.getString("hasSubCategory"));
						}
					}

					// Attached after all four lists are filled, and also when status is not "ok",
					// which gives an empty grid.
					gridView.setAdapter(new ImageAdapter(Photo_Gallery.this));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

}
