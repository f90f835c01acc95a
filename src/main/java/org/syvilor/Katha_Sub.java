/*
 * Shows a grid of sub-albums under the album whose ID and TITLE arrive as intent extras, reusing
 * the katha layout. memoryAllocation reads those extras, sets the header and wires the back and
 * home views. It then starts Async_getKatha_Sub when the network check passes. The task calls
 * loadAlbums on a worker thread, parses the reply into four index-aligned lists and then attaches
 * ImageAdapter. A tap on a cell opens either another Katha_Sub for that entry or PlayList,
 * depending on its hassubcategory flag.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Webservices;

public class Katha_Sub extends Activity implements View.OnClickListener{
	/**
	 * Parallel lists: index i in all four describes one entry. arrlst_ID sets the adapter's count,
	 * and every click reads the other three at the same index.
	 */
	private ArrayList<String> arrlst_ID = null;
	private ArrayList<String> arrlst_TITLE = null;
	private ArrayList<String> arrlst_PHOTO = null;
	private ArrayList<String> arrlst_FLAG = null;
	
	private GridView gridView = null;
	
private String UserID = null;
private String ID = null;
private String Title =  null;
	private SharedPreferences mSharedPreferencesRead 	= null;
	private SharedPreferences mSharedPreferencesWrite 	= null;
	
	private LinearLayout ll_user = null;
	private TextView username = null;
	private TextView head = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.katha);
		
		memoryAllocation();
	}
	
	private void memoryAllocation(){
		
		mSharedPreferencesWrite = getSharedPreferences("login", MODE_PRIVATE);
		mSharedPreferencesRead = getSharedPreferences("login", MODE_PRIVATE);
		
		
		
		arrlst_ID = new ArrayList<String>();
		arrlst_TITLE = new ArrayList<String>();
		arrlst_PHOTO = new ArrayList<String>();
		arrlst_FLAG = new ArrayList<String>();
		
		// Both extras come from the launching screen. A missing ID stays null and is passed to
		// loadAlbums as is; TITLE becomes the header text.
		ID	= getIntent().getStringExtra("ID");
		Title = getIntent().getStringExtra("TITLE");
		
		head = (TextView) findViewById(R.id.head);
		head.setText(Title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Closes only this screen, returning to whichever screen started it.
				finish();
			}
		});
		
		
		gridView = (GridView) findViewById(R.id.grid_view);
	
		// With no network the task is skipped, so the grid stays empty with no adapter.
		if (CommonClass.CheckNetwork(Katha_Sub.this)) {
			new Async_getKatha_Sub().execute("");
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
				// A "Yes" flag opens a further Katha_Sub with ID and TITLE. This screen is
				// finished, so Back skips over it.
				if (arrlst_FLAG.get(position).equals("Yes")) {
					Intent in = new Intent(Katha_Sub.this, Katha_Sub.class);
					in.putExtra("ID", arrlst_ID.get(position));
					in.putExtra("TITLE", arrlst_TITLE.get(position));
					startActivity(in);
					finish();
				}else{
					Intent in = new Intent(Katha_Sub.this, PlayList.class);
					in.putExtra("ID", arrlst_ID.get(position));
					in.putExtra("TITLE", arrlst_TITLE.get(position));
					startActivity(in);
				}
			}
		});
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(Katha_Sub.this, Home.class);
				startActivity(in);
				// finish keeps this sub-list from remaining beneath Home.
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
	 * Same cell binding as the top-level grid: photo and title are read from the lists at the
	 * cell's position.
	 */
	public class ImageAdapter extends BaseAdapter {
		private ImageLoader mImageLoader = null;
		private Context mContext;
		private LayoutInflater minflater;

		public ImageAdapter(Context c) {

			mContext = c;
			minflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// Image size comes from the MAGAZINE_IMG dimensions converted by CommonClass.getDIP,
			// with img_loading as the placeholder argument.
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
			// A recycled cell is refilled; a new layout is inflated only when none is passed in.
			if(convertView == null){
				convertView = minflater.inflate(R.layout.custom_gallery_katha, null);
			}
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.gallery_img);
			
			String img_newURL 	= null;
			img_newURL 			= arrlst_PHOTO.get(position).toString();
			// Only spaces are replaced, so "my album.png" becomes "my%20album.png" before loading.
			img_newURL 			= img_newURL.replace(" ", "%20");
			
			mImageLoader.DisplayImage(img_newURL, imageView);
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			txt_title.setText(arrlst_TITLE.get(position));
			
			return convertView;
		}

		

	}

	/**
	 * Fetches the sub-album list for pID. Kirtan_Sub overrides it to read the kirtan albums.
	 */
	protected String loadAlbums(String pID) {
		// Called from doInBackground, so it runs on the worker thread and must not touch views.
		return Webservices.getKatha_Sub(pID);
	}

	/**
	 * ASYNC TASK TO GET KATHA SUB
	 */
	private class Async_getKatha_Sub extends AsyncTask<String, String, String> {

		private ProgressDialog mProgressDialog = null;

		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Katha_Sub.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		protected String doInBackground(String... params) {

			// ID was read in memoryAllocation before the task was started, so it is set by the
			// time this runs.
			return loadAlbums(ID);
		}

		protected void onPostExecute(String result) {

			if (mProgressDialog != null) {
				// Dismissed before any parsing, so the dialog also closes on a null reply or an
				// exception.
				mProgressDialog.dismiss();
			}

			if (result != null) {
				System.out.println("Katha Sub Result : " + result);

				try {
					JSONObject jsonObj = new JSONObject(result.toString());

					// Any status other than "ok" leaves the lists empty. A missing key makes
					// getString throw into the catch, which skips setAdapter.
					if (jsonObj.getString("status").equals("ok")) {

						JSONArray jArr = jsonObj.getJSONArray("result");

						for (int i = 0; i < jArr.length(); i++) {

							JSONObject jObj = jArr.getJSONObject(i);
							arrlst_ID.add(jObj.getString("alb_id"));
							arrlst_TITLE.add(jObj.getString("alb_title"));
							arrlst_PHOTO.add(jObj.getString("alb_photo"));
							arrlst_FLAG.add(jObj.getString("hassubcategory"));

						}

						// Set after the loop so the grid only ever sees fully built lists.
						gridView.setAdapter(new ImageAdapter(Katha_Sub.this));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			super.onPostExecute(result);
		}
	}
}
