/*
 * Shows a top-level grid of kirtan albums fetched from Webservices.getKirtan, using the kirtan
 * layout and the custom_gallery_katha cell. memoryAllocation reads the stored user id and starts
 * MusicPlayerService if its static instance is null. It starts the fetch task only when
 * CommonClass.CheckNetwork passes. The task, named Async_getKatha here, fills four index-aligned
 * lists from the JSON result and then attaches ImageAdapter. The adapter and the click listener
 * both read those lists by grid position.
 */
package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import org.syvilor.common.MusicPlayerService;
import org.syvilor.common.Webservices;

public class Kirtan extends Activity implements View.OnClickListener{
	/**
	 * Filled together per JSON entry, so the same index in each list refers to one album. The
	 * adapter counts items from arrlst_ID.
	 */
	private ArrayList<String> arrlst_ID = null;
	private ArrayList<String> arrlst_TITLE = null;
	private ArrayList<String> arrlst_PHOTO = null;
	private ArrayList<String> arrlst_FLAG = null;
	
	private SharedPreferences mSharedPreferencesRead 	= null;
	private SharedPreferences mSharedPreferencesWrite 	= null;
	
	private GridView gridView = null;
	
	
	private String UserID = null;
	
	private TextView username = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kirtan);
		memoryAllocation();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Matched by activityStop in onStop, so analytics brackets each visible period of the
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	private void memoryAllocation(){
		
		mSharedPreferencesWrite = getSharedPreferences("login", MODE_PRIVATE);
		mSharedPreferencesRead = getSharedPreferences("login", MODE_PRIVATE);
		
		// An empty string is used when no USER_ID is stored under "login".
		UserID = mSharedPreferencesRead.getString("USER_ID", "");
		
	
		// A stop followed by a start request with ACTION_FROM_ACTIVITY happens only when the
		// static instance is null. Otherwise the service is left as it is.
		if (MusicPlayerService.getMusicPlayerService() == null){
			
			getApplicationContext().stopService(new Intent(this.getApplicationContext(), MusicPlayerService.class));
			
			Intent mIntent = new Intent(getApplicationContext(), MusicPlayerService.class);
	        mIntent.setAction("ACTION_FROM_ACTIVITY");
            startService(mIntent);
		}
		
		
		arrlst_ID = new ArrayList<String>();
		arrlst_TITLE = new ArrayList<String>();
		arrlst_PHOTO = new ArrayList<String>();
		arrlst_FLAG = new ArrayList<String>();
		
		gridView = (GridView) findViewById(R.id.grid_view);
	
		// If the check fails, the fetch never runs, the lists stay empty and no adapter is
		// attached.
		if (CommonClass.CheckNetwork(Kirtan.this)) {
			new Async_getKatha().execute("");
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
				// Only an exact "Yes" opens Kirtan_Sub; any other value opens PlayList. Both
				// receive ID and TITLE.
				if (arrlst_FLAG.get(position).equals("Yes")) {
					Intent in = new Intent(Kirtan.this, Kirtan_Sub.class);
					in.putExtra("ID", arrlst_ID.get(position));
					in.putExtra("TITLE", arrlst_TITLE.get(position));
					startActivity(in);
				}else{
					Intent in = new Intent(Kirtan.this, PlayList.class);
					in.putExtra("ID", arrlst_ID.get(position));
					in.putExtra("TITLE", arrlst_TITLE.get(position));
					startActivity(in);
				}
			}
		});
		
		 findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent in = new Intent(Kirtan.this, Home.class);
					startActivity(in);
					// Finishing after starting Home keeps this grid from staying in the back
					// stack.
					finish();
				}
			});
	}
	
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, Sign_In.class));
	}
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    }
	
	/**
	 * Turns each grid position into a cell holding the photo loaded by ImageLoader and the title
	 * from the same index.
	 */
	public class ImageAdapter extends BaseAdapter {
		private ImageLoader mImageLoader = null;
		private Context mContext;
		private LayoutInflater minflater;

		public ImageAdapter(Context c) {

			mContext = c;
			minflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// Width and height come from the MAGAZINE_IMG dimensions through CommonClass.getDIP,
			// and img_loading is passed as the placeholder drawable.
			mImageLoader = new ImageLoader(mContext, 	CommonClass.getDIP(mContext, getResources().getDimension(R.dimen.MAGAZINE_IMG_WIDTH)),
									 					CommonClass.getDIP(mContext, getResources().getDimension(R.dimen.MAGAZINE_IMG_HEIGHT)), 
									 					true,
									 					R.drawable.img_loading);
		}

		public int getCount() {
			return arrlst_ID.size();
		}

		public Object getItem(int position) {
			return arrlst_ID.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a cell only when no recycled view is supplied; a reused cell has its image
			// and title overwritten.
			if(convertView == null){
				convertView = minflater.inflate(R.layout.custom_gallery_katha, null);
			}
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.gallery_img);
			
			String img_newURL 	= null;
			img_newURL 			= arrlst_PHOTO.get(position).toString();
			// Spaces are the only characters escaped: "live set.jpg" becomes "live%20set.jpg".
			img_newURL 			= img_newURL.replace(" ", "%20");
			
			mImageLoader.DisplayImage(img_newURL, imageView);
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			txt_title.setText(arrlst_TITLE.get(position));
			
			return convertView;
		}

		

	}

	/**
	 * ASYNC TASK TO GET KIRTAN
	 */
	private class Async_getKatha extends AsyncTask<String, String, String> {

		private ProgressDialog mProgressDialog = null;

		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Kirtan.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		protected String doInBackground(String... params) {

			// Runs on a worker thread. A null result skips all parsing in onPostExecute.
			return Webservices.getKirtan();
		}

		protected void onPostExecute(String result) {

			// The dialog is dismissed first so it closes whatever the reply contains.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (result != null) {
				System.out.println("Kirtan Result : " + result);

				try {
					JSONObject jsonObj = new JSONObject(result.toString());

					// A status other than "ok" leaves the grid without an adapter. A missing key
					// throws from getString, which lands in the catch before setAdapter.
					if (jsonObj.getString("status").equals("ok")) {

						JSONArray jArr = jsonObj.getJSONArray("result");

						for (int i = 0; i < jArr.length(); i++) {

							JSONObject jObj = jArr.getJSONObject(i);
							arrlst_ID.add(jObj.getString("alb_id"));
							arrlst_TITLE.add(jObj.getString("alb_title"));
							arrlst_PHOTO.add(jObj.getString("alb_photo"));
							arrlst_FLAG.add(jObj.getString("hassubcategory"));

						}

						// Attached only after every entry has been appended, so counts and indexes
						// agree across the lists.
						gridView.setAdapter(new ImageAdapter(Kirtan.this));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			super.onPostExecute(result);
		}
	}
}
