/*
 * Shows a top-level grid of albums fetched from Webservices.getKatha. onCreate inflates the layout
 * and calls memoryAllocation. That method reads the stored user id, starts MusicPlayerService when
 * its static instance is null, and launches Async_getKatha only when CommonClass.CheckNetwork
 * passes. The task parses the JSON reply into four index-aligned lists, which ImageAdapter and the
 * grid click listener both read. For that reason the adapter is attached only after the lists are
 * filled. A tap opens Katha_Sub when the entry's flag is "Yes", and PlayList otherwise.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.MusicPlayerService;
import org.syvilor.common.Webservices;

public class Katha extends Activity {
	
	/**
	 * The four lists are filled together, one element per JSON entry, so index i in each describes
	 * the same album. The adapter takes its item count from arrlst_ID alone.
	 */
	private ArrayList<String> arrlst_ID 		= null;
	private ArrayList<String> arrlst_TITLE 		= null;
	private ArrayList<String> arrlst_PHOTO 		= null;
	private ArrayList<String> arrlst_FLAG 		= null;
	
	private GridView gridView 					= null;

	
	
	private String UserID = null;
	private SharedPreferences mSharedPreferencesRead 	= null;
	private SharedPreferences mSharedPreferencesWrite 	= null;
	
	private LinearLayout ll_user = null;
	private TextView username = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.katha);
		
		memoryAllocation();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics records each visible period of this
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
		
		// Falls back to an empty string when no USER_ID has been saved in the "login" preferences.
		UserID = mSharedPreferencesRead.getString("USER_ID", "");
		
		ll_user = (LinearLayout)findViewById(R.id.ll_user);
		username = (TextView)findViewById(R.id.username);
		
		TextView back = (TextView)findViewById(R.id.back);
		// The back view is hidden on this screen. Leaving goes through the home view or the system
		// Back key.
		back.setVisibility(View.INVISIBLE);
		
		// When the static instance is null, any running copy is stopped and a fresh start is
		// requested with the ACTION_FROM_ACTIVITY action. When it is non-null, the service is left
		// untouched.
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
	
		// Without a network the task never runs, the lists stay empty and the grid gets no
		// adapter. Nothing here retries.
		if (CommonClass.CheckNetwork(Katha.this)) {
			new Async_getKatha().execute("");
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
				// position indexes straight into the parallel lists, which holds because the
				// adapter reports arrlst_ID.size() items. Only an exact "Yes" opens the sub-list;
				// any other value, such as "No" or "yes", goes to PlayList. Both targets receive
				// ID and TITLE extras.
				if (arrlst_FLAG.get(position).equals("Yes")) {
					Intent in = new Intent(Katha.this, Katha_Sub.class);
					in.putExtra("ID", arrlst_ID.get(position));
					in.putExtra("TITLE", arrlst_TITLE.get(position));
					startActivity(in);
				}else{
					Intent in = new Intent(Katha.this, PlayList.class);
					in.putExtra("ID", arrlst_ID.get(position));
					in.putExtra("TITLE", arrlst_TITLE.get(position));
					startActivity(in);
				}
			}
		});
		
		 findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent in = new Intent(Katha.this, Home.class);
					startActivity(in);
					// finish removes this grid so Home is not stacked above it.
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
	 * Binds the parallel lists to grid cells: each cell shows the photo at a position, loaded
	 * through ImageLoader, together with the title at the same position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private ImageLoader mImageLoader = null;
		private Context mContext;
		private LayoutInflater minflater;

		public ImageAdapter(Context c) {

			mContext = c;
			minflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// Width and height come from the MAGAZINE_IMG dimension resources passed through
			// CommonClass.getDIP. img_loading is the placeholder drawable argument.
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
			// Reuses a recycled cell when the grid passes one, and inflates custom_gallery_katha
			// only for new cells.
			if(convertView == null){
				convertView = minflater.inflate(R.layout.custom_gallery_katha, null);
			}
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.gallery_img);
			
			String img_newURL 	= null;
			img_newURL 			= arrlst_PHOTO.get(position).toString();
			// Only spaces are escaped: "cover art.jpg" becomes "cover%20art.jpg", and every other
			// character reaches ImageLoader unchanged.
			img_newURL 			= img_newURL.replace(" ", "%20");
			
			mImageLoader.DisplayImage(img_newURL, imageView);
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			txt_title.setText(arrlst_TITLE.get(position));
			
			return convertView;
		}

		

	}

	/**
	 * ASYNC TASK TO GET KATHA
	 */
	private class Async_getKatha extends AsyncTask<String, String, String> {

		private ProgressDialog mProgressDialog = null;

		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the dialog is showing while the
			// request runs.
			mProgressDialog = new ProgressDialog(Katha.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		protected String doInBackground(String... params) {

			// Runs off the UI thread. The reply string, which may be null, is handed to
			// onPostExecute.
			return Webservices.getKatha();
		}

		protected void onPostExecute(String result) {

			// Dismissed first, so the dialog closes on every outcome, including a null or
			// unparsable reply.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (result != null) {
				System.out.println("Katha Result : " + result);

				try {
					JSONObject jsonObj = new JSONObject(result.toString());

					// A status other than "ok" leaves the lists empty and attaches no adapter.
					// getString throws when a key is missing; that jumps to the catch and skips
					// setAdapter.
					if (jsonObj.getString("status").equals("ok")) {

						JSONArray jArr = jsonObj.getJSONArray("result");

						for (int i = 0; i < jArr.length(); i++) {

							JSONObject jObj = jArr.getJSONObject(i);
							arrlst_ID.add(jObj.getString("alb_id"));
							arrlst_TITLE.add(jObj.getString("alb_title"));
							arrlst_PHOTO.add(jObj.getString("alb_photo"));
							arrlst_FLAG.add(jObj.getString("hassubcategory"));

						}

						// Attached after the loop, so the grid first reads the lists once every
						// entry has been added.
						gridView.setAdapter(new ImageAdapter(Katha.this));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			super.onPostExecute(result);
		}
	}
}
