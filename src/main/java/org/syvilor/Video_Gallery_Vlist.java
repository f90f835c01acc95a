/*
 * Lists the videos of one category, chosen by the "ID" extra. Async_video_Sub fetches the entries,
 * and onPostExecute appends each one's fields to six parallel lists at the same index.
 * VideoAdapter then shows a thumbnail, title, HTML description and view count per row. Tapping a
 * row hands that row's "video" URL to an ACTION_VIEW Intent. The running task is kept in mTask so
 * that onDestroy can dismiss its progress dialog.
 */
package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Webservices;

public class Video_Gallery_Vlist extends Activity {

private TextView	head_title = null;
private ListView	list = null;
private	VideoAdapter mAdpter = null;
/**
 * These are parallel lists: index i in each holds one field of row i. ID is filled but never read
 * here.
 */
private	ArrayList<String>	ID = null;
private	ArrayList<String>	TITLE = null;
private	ArrayList<String>	DESCRIPTION = null;
private	ArrayList<String>	VIDEO_URL = null;
private	ArrayList<String>	THUMB = null;
private	ArrayList<String>	HITS = null;
	
/**
 * Holds the "ID" extra, passed to getVideoSubURLList to choose the category. It is null if the
 * extra is missing.
 */
private	String		str_ID = null;
private	String		Title = null;

private	TextView	head = null;
/**
 * Stays null when the network check fails, which is why onDestroy tests it before reaching its
 * dialog.
 */
private	Async_video_Sub	mTask = null;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.youtube);
	
	memoryAllocation();
}

private void memoryAllocation() {
	ID = new ArrayList<String>();
	DESCRIPTION = new ArrayList<String>();
	TITLE = new ArrayList<String>();
	VIDEO_URL	= new ArrayList<String>();
	THUMB = new ArrayList<String>();
	HITS = new ArrayList<String>();
	
	str_ID = getIntent().getStringExtra("ID");
	Title = getIntent().getStringExtra("TITLE");
	
	head = (TextView)findViewById(R.id.head_youtube);
	// If the "TITLE" extra is absent, as when Video_Gallery_Sub opens this screen, the heading
	// shows empty text.
	head.setText(Title);
	list = (ListView)findViewById(R.id.youtube_video);
	
	findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	
	// With no network, mTask stays null and the list remains empty for the life of this screen.
	if (CommonClass.CheckNetwork(Video_Gallery_Vlist.this)) {
		mTask = new Async_video_Sub();
		mTask.execute("");
	}
	
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		// arg2 is the row position and indexes VIDEO_URL directly. The stored string is parsed as
		// it stands, with no space encoding, unlike the thumbnail URLs.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Play the video in an external viewer
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO_URL.get(arg2))));
			
		}
	});
	
	findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Video_Gallery_Vlist.this, Home.class);
			startActivity(intent);
			finish();
		}
	});
}

@Override
protected void onDestroy() {
	// A list still loading must not leave its dialog on a screen that is gone.
	if(mTask != null && mTask.mProgressDialog != null)
		mTask.mProgressDialog.dismiss();
	super.onDestroy();
}

@Override
public void onBackPressed() {
	super.onBackPressed();
	finish();
}


public class	VideoAdapter extends BaseAdapter {
	
	private	LayoutInflater minflater = null;
	private ImageLoader	mImageLoader = null;
	private	Context	mContext = null;

	public VideoAdapter(Context context) {
		mContext = context;
		
		minflater = (LayoutInflater)getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The thumbnail size comes from the VIDEO_IMG_WIDTH and VIDEO_IMG_HEIGHT dimensions, which
		// are larger than those used in Video_Gallery_Sub.
		mImageLoader = new ImageLoader(mContext, CommonClass.getDIP(mContext, Video_Gallery_Vlist.this.getResources().getDimension(R.dimen.VIDEO_IMG_WIDTH)), CommonClass.getDIP(mContext, Video_Gallery_Vlist.this.getResources().getDimension(R.dimen.VIDEO_IMG_HEIGHT)), false, R.drawable.img_loading);
	}
	
	
	@Override
	public int getCount() {
		return TITLE.size();
	}

	@Override
	public Object getItem(int position) {
		return TITLE.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Recycled rows are reused, so every field below must be set on each call to overwrite the
		// previous row's values.
		if(view == null) {
			view = minflater.inflate(R.layout.video_gallery_vlist, null);
		}
		
		ImageView imageView = (ImageView)view.findViewById(R.id.video_img);
		// Only spaces are encoded: "a b.png" becomes "a%20b.png".
		String url = THUMB.get(position).toString().replace(" ", "%20");
		mImageLoader.DisplayImage(url,imageView);
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		TextView heading = (TextView)view.findViewById(R.id.heading);
		heading.setText(TITLE.get(position).toString());
		
		TextView desc = (TextView)view.findViewById(R.id.desc);
		// The description is parsed as HTML, so tags such as <b> render as styling and entities
		// such as &amp; are decoded.
		desc.setText(Html.fromHtml(DESCRIPTION.get(position).toString()));
		
		TextView hits = (TextView)view.findViewById(R.id.hits);
		// For a "views" value of 120, the row reads "Hits :120".
		hits.setText("Hits :"+HITS.get(position).toString());
		
		return view;
	}
} 

public class	Async_video_Sub extends AsyncTask<String, String, String> {
	
	private	ProgressDialog	mProgressDialog = null;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(Video_Gallery_Vlist.this);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		return	Webservices.getVideoSubURLList(str_ID);
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// The dialog is dismissed before the null check, so it also closes when the request
		// returned nothing.
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		
		
		if(result != null) {
			System.out.println("Video List URLs Result : "+result);
			try {
				
				JSONObject	mObj = new JSONObject(result);
				// Only status "ok" fills the lists. If any key is missing, getString throws, and
				// the catch below leaves the adapter unset.
				if(mObj.getString("status").equals("ok")) {
					
					JSONArray	mArry = mObj.getJSONArray("result");
					for(int i=0;i<mArry.length();i++) {
						JSONObject	mSubObj = mArry.getJSONObject(i);
						
						ID.add(mSubObj.getString("id"));
						// The JSON keys differ from the list names: "views" feeds HITS and "video"
						// feeds VIDEO_URL.
						TITLE.add(mSubObj.getString("title"));
						DESCRIPTION.add(mSubObj.getString("description"));
						THUMB.add(mSubObj.getString("thumb"));
						VIDEO_URL.add(mSubObj.getString("video"));
						HITS.add(mSubObj.getString("views"));
					}
					// The adapter is built only once the lists are full, so its first getCount
					// sees every row.
					mAdpter = new VideoAdapter(Video_Gallery_Vlist.this);
					list.setAdapter(mAdpter);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}

}
