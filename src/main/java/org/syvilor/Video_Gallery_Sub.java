/*
 * Shows one level of a video category tree. The launching Intent supplies an "ID" and a "TITLE".
 * Async_video_Sub fetches that level on a background thread, and VideoAdapter lists each entry
 * with an image and a name. Parsing appends to four parallel lists at the same index, and both the
 * adapter and the row click handler read those lists by row position. Rows whose "hasCategory" is
 * "Yes" open another copy of this screen, and all other rows open Video_Gallery_Vlist.
 */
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Webservices;

public class Video_Gallery_Sub extends Activity {
	
private TextView	head_title = null;
private ListView	list = null;
private	VideoAdapter mAdpter = null;
/**
 * These are parallel lists: index i in each of them describes row i. They start empty and are
 * filled only in onPostExecute.
 */
private	ArrayList<String>	ID = null;
private	ArrayList<String>	image_download = null;
private	ArrayList<String>	title = null;
private	ArrayList<String>	flag = null;
	
/**
 * Holds the "ID" extra, which selects the level to load. It is null when the extra is absent.
 */
private	String		str_ID = null;
private	String		Title = null;

private	TextView	head = null;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.youtube);
	
	memoryAllocation();
}

private void memoryAllocation() {
	ID = new ArrayList<String>();
	
	image_download = new ArrayList<String>();
	title = new ArrayList<String>();
	flag = new ArrayList<String>();
	
	str_ID = getIntent().getStringExtra("ID");
	Title = getIntent().getStringExtra("TITLE");
	
	head = (TextView)findViewById(R.id.head_youtube);
	// With no "TITLE" extra, Title is null and the heading shows empty text.
	head.setText(Title);
	
	list = (ListView)findViewById(R.id.youtube_video);
	
	findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	
	// When CheckNetwork returns false, no task starts and nothing retries it, so the list stays
	// empty.
	if (CommonClass.CheckNetwork(Video_Gallery_Sub.this)) {
		new Async_video_Sub().execute("");
	}
	
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Entries with sub-categories open another level of this list
			if(flag.get(arg2).equals("Yes")) {
				// Opens a fresh copy of this screen for the chosen ID and finishes this one, so
				// Back from the deeper level skips this level.
				Intent intent = new Intent(Video_Gallery_Sub.this,Video_Gallery_Sub.class);
				intent.putExtra("ID", ID.get(arg2));
				startActivity(intent);
				Video_Gallery_Sub.this.finish();
			} else {
				// A leaf entry opens its video list on top, and this screen stays on the back
				// stack.
				Intent intent = new Intent(Video_Gallery_Sub.this, Video_Gallery_Vlist.class);
				intent.putExtra("ID",	ID.get(arg2));
				startActivity(intent);
			}
		}
	});
	
	findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Video_Gallery_Sub.this, Home.class);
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
 * The row count follows title, but getView also reads image_download at the same position, so both
 * lists must hold the same number of entries.
 */
public class	VideoAdapter extends BaseAdapter {
	
	private	LayoutInflater minflater = null;
	private ImageLoader	mImageLoader = null;
	private	Context	mContext = null;

	public VideoAdapter(Context context) {
		mContext = context;
		
		minflater = (LayoutInflater)getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The loader's image size comes from the MAGAZINE_IMG_WIDTH and MAGAZINE_IMG_HEIGHT
		// dimensions, passed through CommonClass.getDIP.
		mImageLoader = new ImageLoader(mContext, CommonClass.getDIP(mContext, Video_Gallery_Sub.this.getResources().getDimension(R.dimen.MAGAZINE_IMG_WIDTH)), CommonClass.getDIP(mContext, Video_Gallery_Sub.this.getResources().getDimension(R.dimen.MAGAZINE_IMG_HEIGHT)), false, R.drawable.img_loading);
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
	public View getView(int position, View view, ViewGroup arg2) {
		// Reuses a recycled row when the ListView supplies one and inflates a new row only when
		// none is given.
		if(view == null) {
			view = minflater.inflate(R.layout.youtube_video_list, null);
		}
		
		ImageView imageView = (ImageView)view.findViewById(R.id.video_img);
		// Only spaces are encoded, so "pic one.jpg" becomes "pic%20one.jpg"; other characters are
		// left unchanged.
		String url = image_download.get(position).toString().replace(" ", "%20");
		mImageLoader.DisplayImage(url,imageView);
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		TextView heading = (TextView)view.findViewById(R.id.heading);
		heading.setText(title.get(position).toString());
		
		return view;
	}
} 

public class	Async_video_Sub extends AsyncTask<String, String, String> {
	
	private	ProgressDialog	mProgressDialog = null;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(Video_Gallery_Sub.this);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.show();
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		// Runs off the main thread. Its result, which may be null, reaches onPostExecute as the
		// raw response.
		return	Webservices.getVideoSubList(str_ID);
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		
		Log.i("Result",String.valueOf(result));
		if(result != null) {
			System.out.println("Video List Result : "+result);
			try {
				
				JSONObject	mObj = new JSONObject(result);
				// Any status other than "ok" leaves the lists untouched and sets no adapter. A
				// missing key makes getString throw, and the catch below swallows it.
				if(mObj.getString("status").equals("ok")) {
					
					JSONArray	mArry = mObj.getJSONArray("result");
					// Each element appends id, name, image and hasCategory in one pass, which
					// keeps index i aligned across the four lists.
					for(int i=0;i<mArry.length();i++) {
						JSONObject	mSubObj = mArry.getJSONObject(i);
						
						ID.add(mSubObj.getString("id"));
						title.add(mSubObj.getString("name"));
						image_download.add(mSubObj.getString("image"));
						flag.add(mSubObj.getString("hasCategory"));
					}
					mAdpter = new VideoAdapter(Video_Gallery_Sub.this);
					list.setAdapter(mAdpter);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}

}
