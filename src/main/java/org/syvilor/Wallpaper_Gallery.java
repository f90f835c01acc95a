/*
 * Shows wallpaper thumbnails in a grid. GetPhotos fetches a JSON list of image URLs, fills
 * arrlst_Image_URL, and then attaches ImageAdapter, which makes one ImageView per cell. Tapping a
 * cell stores its position in SplashScreen.index and opens Zoom_Image with the whole URL list and
 * the chosen position. EasyTracker is started in onStart and stopped in onStop, so the tracked
 * span matches the time the screen is visible.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Webservices;

public class Wallpaper_Gallery extends Activity {
	
/**
 * Holds URLs in server order, so grid position i shows entry i, and that same index is sent as
 * CURRENT_VAL.
 */
private	ArrayList<String>	arrlst_Image_URL = null;
	
private	GridView	gridView = null;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.wallpaper_gallery);
	
	memoryAllocation();
}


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
	arrlst_Image_URL = new ArrayList<String>();
		
	gridView = (GridView)findViewById(R.id.grid_view);
	
	// Without a network, GetPhotos never runs, no adapter is set and the grid stays blank.
	if (CommonClass.CheckNetwork(Wallpaper_Gallery.this)) {
		new GetPhotos().execute("");
	}
	
	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Writes a static field of SplashScreen, making the chosen position visible outside
			// this screen.
			SplashScreen.index = position;
			
			Intent	mIntent = new Intent(Wallpaper_Gallery.this, Zoom_Image.class);
			mIntent.putExtra("HEAD","Mobile Screen");
			// The URL list travels as a Serializable extra, and TOTAL_VAL is its size; with 12
			// URLs and the fourth cell tapped, Zoom_Image receives CURRENT_VAL 3 and TOTAL_VAL 12.
			mIntent.putExtra("IMG_URL", arrlst_Image_URL);
			mIntent.putExtra("CURRENT_VAL", position);
			mIntent.putExtra("TOTAL_VAL", arrlst_Image_URL.size());
			
			startActivity(mIntent);

		}
	});

	findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent	mIntent = new Intent(Wallpaper_Gallery.this, Home.class);
			// Home opens without finishing this screen, so it stays on the back stack.
			startActivity(mIntent);

		}
	});
	
}



public class	ImageAdapter extends BaseAdapter {
	
	ImageLoader	mImageLoader = null;
	
	private	Context	mContext = null;

	public ImageAdapter(Context context) {
		mContext = context;
		// Unlike the video adapters, this one passes true as the loader's flag. Cell size comes
		// from the WALLPAPER_WIDTH and WALLPAPER_HEIGHT dimensions.
		mImageLoader = new ImageLoader(Wallpaper_Gallery.this, CommonClass.getDIP(mContext, Wallpaper_Gallery.this.getResources().getDimension(R.dimen.WALLPAPER_WIDTH)), CommonClass.getDIP(mContext, Wallpaper_Gallery.this.getResources().getDimension(R.dimen.WALLPAPER_HEIGHT)), true, R.drawable.img_loading);
	}
	
	@Override
	public int getCount() {
		return arrlst_Image_URL.size();
	}

	@Override
	public Object getItem(int position) {
		return arrlst_Image_URL.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		
		// A new ImageView is built for every call, and the recycled view in arg1 is ignored.
		ImageView	imageView = new ImageView(mContext);
		
		try {
			
			if(!arrlst_Image_URL.get(position).equals("")) {
			
				// Spaces become "%20", and an empty string stays empty before it reaches the
				// loader.
				String url = arrlst_Image_URL.get(position).toString().replace(" ", "%20");
				mImageLoader.DisplayImage(url,imageView);
				
			} else {
				String url = arrlst_Image_URL.get(position).toString().replace(" ", "%20");
				mImageLoader.DisplayImage(url,imageView);
			}

		
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// Layout params use the same dimensions as the loader, so each grid cell matches the
			// requested image size.
			imageView.setLayoutParams(new GridView.LayoutParams(CommonClass.getDIP(mContext,Wallpaper_Gallery.this.getResources().getDimension(R.dimen.WALLPAPER_WIDTH)),
					CommonClass.getDIP(mContext,Wallpaper_Gallery.this.getResources().getDimension(R.dimen.WALLPAPER_HEIGHT))));
		
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return imageView;
	}
	

	
	
} 

private	class	GetPhotos extends AsyncTask<String, String, String> {
	
	private	ProgressDialog	mProgressDialog = null;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		try {
			mProgressDialog = new ProgressDialog(Wallpaper_Gallery.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		return	Webservices.getWallpapers();
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		try {
			// isShowing guards the case where the dialog never appeared because show() failed in
			// onPreExecute.
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(result != null) {
			System.out.println("Wallpaper Result : "+result);
			try {
				
				JSONObject	mObj = new JSONObject(result);
				if(mObj.getString("status").equals("ok")) {
					
					// "wallpaper" is read as an array of plain URL strings, not objects, so
					// getString(i) takes each element directly.
					JSONArray	mArry = mObj.getJSONArray("wallpaper");
					for(int i=0;i<mArry.length();i++) {
						arrlst_Image_URL.add(mArry.getString(i));
						System.out.println("URL - " + arrlst_Image_URL.get(i));
					}
					
				}
				
				// The adapter is set whatever the status, so any status other than "ok" gives a
				// grid with zero cells.
				gridView.setAdapter(new ImageAdapter(Wallpaper_Gallery.this));
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// super is called last, after the grid already has its adapter.
		super.onPostExecute(result);
	}
}

}
