/*
 * Shows one level of a nested photo category tree, reusing the `photo_gallery` layout. The
 * category id and title arrive as Intent extras; the title fills the header and the id is sent to
 * `Webservices.getPhotosSub`. Each result element adds id, title, image and flag to four parallel
 * lists, which then back an `ImageAdapter` of image-and-title cells. Tapping an entry flagged
 * "Yes" starts another instance of this same activity for that entry, so categories can nest to
 * any depth; other entries open `Photos`. The back control closes this level only, while home
 * opens `Home` and finishes this level.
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

public class Photo_Gallery_Sub extends Activity {

	private GridView gridView = null;

	private ArrayList<String> arrlst_Image_URL = new ArrayList<String>();
	private ArrayList<String> arrlst_Image_ID = new ArrayList<String>();
	private ArrayList<String> arrlst_Image_TITLE = new ArrayList<String>();
	private ArrayList<String> arrlst_flag = new ArrayList<String>();
	/**
	 * Both come from the launching Intent; `ID` is read later by the background task, so it must
	 * be set before the task starts.
	 */
	private String ID = null,Title = null;
	private TextView head = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);
		memoryAllocation();

	}

	private void memoryAllocation() {
		ID = getIntent().getStringExtra("id");
		Title = getIntent().getStringExtra("title");

		// The header shows the category title handed down by the parent screen.
		head = (TextView)findViewById(R.id.head);
		head.setText(Title);


		gridView = (GridView) findViewById(R.id.grid_view);
		// The task starts only after `ID` has been assigned above, because `doInBackground` reads
		// it.
		if (CommonClass.CheckNetwork(this)) {
			new GetPhotos().execute("");
		}

		// The back control is made visible here; `Photo_Gallery`, which uses the same layout, does
		// not touch it.
		TextView tv_back = (TextView) findViewById(R.id.back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishing returns to whichever gallery level started this one.
				finish();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Relaunching this class pushes a new level onto the back stack. For example, A →
				// B → C gives three instances, and Back pops them one at a time.
				if (arrlst_flag.get(position).toString().trim().equals("Yes")) {
					Intent in = new Intent(Photo_Gallery_Sub.this,
							Photo_Gallery_Sub.class);
					in.putExtra("id", arrlst_Image_ID.get(position));
					in.putExtra("title", arrlst_Image_TITLE.get(position));
					startActivity(in);
				} else {
					Intent in = new Intent(Photo_Gallery_Sub.this, Photos.class);
					in.putExtra("id", arrlst_Image_ID.get(position));
					in.putExtra("title", arrlst_Image_TITLE.get(position));
					startActivity(in);
				}


			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(Photo_Gallery_Sub.this, Home.class);
				startActivity(in);
				// Only this level is finished; any parent levels below it stay in the back stack.
				finish();
			}
		});
	}

	/**
	 * Same adapter as in `Photo_Gallery`: rows are counted by the URL list, and titles are read at
	 * the same index.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater minflater;
		private ImageLoader mImageLoader = null;

		public ImageAdapter(Context c) {
			mContext = c;

			minflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = new ImageLoader(Photo_Gallery_Sub.this,
					CommonClass.getDIP(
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
			// Inflates `custom_gallery` only when the grid supplies no recycled cell.
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.custom_gallery, null);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.gallery_img);

			// Spaces in the URL become `%20` before the loader fetches it.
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
			// The title comes from the parallel title list at this position.
			textView.setText(arrlst_Image_TITLE.get(position));

			return convertView;
		}

	}

	private class GetPhotos extends AsyncTask<String, String, String> {
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Photo_Gallery_Sub.this);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... param) {
			// Requests the children of the category whose id came from the Intent.
			return Webservices.getPhotosSub(ID);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				System.out.println("Photos Result : " + result);

				try {
					// Expects the same shape as the top-level list: "status", then a "result"
					// array of objects with "id", "title", "image" and "hasSubCategory". A missing
					// key throws and skips `setAdapter`, leaving the grid empty.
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

					// Attached after the lists are filled; when status is not "ok" the grid is
					// still given an adapter, with zero items.
					gridView.setAdapter(new ImageAdapter(Photo_Gallery_Sub.this));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

}
