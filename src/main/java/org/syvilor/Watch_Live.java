/*
 * Shows a live-events screen. When the network check passes, an AsyncTask fetches a JSON feed from
 * Webservices.getWatchLive off the main thread. Back on the main thread it sets the heading, loads
 * the feed's HTML content into a transparent WebView and fills five parallel lists with each
 * entry's id, title, active flag and two stream URLs. setName then labels the five buttons and
 * greys out inactive ones, and a button click reads the same index from those lists to open
 * Watch_Live_Video with a stream URL. On Jelly Bean or later, clicks before the task finishes do
 * nothing because the lists are still empty.
 */
package org.syvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.Webservices;

public class Watch_Live extends Activity implements View.OnClickListener{

	private Button live1 = null,live2 = null, live3 = null, live4 = null, live5 = null;
	private TextView Heading = null;
	private WebView wv = null;

	private String title = null;
	private int sdkVersion = 0;
	/**
	 * Kept so onDestroy can reach the task's progress dialog; it stays null when the network check
	 * fails, since no task is started then.
	 */
	private Async_getWatchLive mTask = null;

	/**
	 * Parallel lists filled in one loop, so index i in each refers to the same feed entry, and
	 * button liveN reads index N-1.
	 */
	private ArrayList<String> arrlst_live_id = new ArrayList<String>();
	private ArrayList<String> arrlst_live_title = new ArrayList<String>();
	private ArrayList<String> arrlst_live_Active = new ArrayList<String>();
	private ArrayList<String> arrlst_live_URL = new ArrayList<String>();
	private ArrayList<String> arrlst_live_HTTP_URL = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_live);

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

	@Override
	protected void onDestroy() {
		// A feed still loading must not leave its dialog on a screen that is gone.
		if (mTask != null && mTask.mProgressDialog != null)
			mTask.mProgressDialog.dismiss();
		super.onDestroy();
	}

	private void memoryAllocation() {
		// Read once here; onClick uses it to choose between the HTTP and RTSP URL.
		sdkVersion = Build.VERSION.SDK_INT;

		wv = (WebView)findViewById(R.id.wv);
		// Alpha 0 makes the WebView see-through, so the layout's background shows behind the feed
		// HTML.
		wv.setBackgroundColor(Color.argb(0, 0, 0, 0)); // transparent background
		wv.getSettings().setDefaultTextEncodingName("UTF-8");

		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) 
			{
				super.onProgressChanged(view, progress);
			}
		});
		
		Heading = (TextView)findViewById(R.id.heading);

		//Live button
		live1 = (Button)findViewById(R.id.btn_live1);
		live1.setOnClickListener(this);

		live2 = (Button)findViewById(R.id.btn_live2);
		live2.setOnClickListener(this);

		live3 = (Button)findViewById(R.id.btn_live3);
		live3.setOnClickListener(this);

		live4 = (Button)findViewById(R.id.btn_live4);
		live4.setOnClickListener(this);

		live5 = (Button)findViewById(R.id.btn_live5);
		live5.setOnClickListener(this);

		//Home button
		findViewById(R.id.home).setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		
		
		// Without a network the task never starts: the buttons keep their layout text and every
		// list stays empty.
		if (CommonClass.CheckNetwork(this)) {
			mTask = new Async_getWatchLive();
			mTask.execute("");
		} 
	}

	/**
	 * onPreExecute shows the dialog on the main thread, doInBackground fetches the raw JSON string
	 * off it, and onPostExecute parses it back on the main thread, where views may be touched. The
	 * String parameter passed to execute is not read.
	 */
	public class Async_getWatchLive extends AsyncTask<String, String, String> {
		private Bitmap btm_obj=null;
		private ProgressDialog mProgressDialog=null;
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog=new ProgressDialog(Watch_Live.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... param) {
			String result = Webservices.getWatchLive();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing, so a parse failure below still clears the dialog.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A null result leaves the screen as laid out and the lists empty.
			if (result != null) {
				System.out.println("Watch Live Result : "+result);
				// A missing key or malformed JSON throws into the catch below; entries added
				// before the throw stay in the lists.
				try{
					JSONObject obj_mainResult = new JSONObject(result);

					String status = "";
					status = obj_mainResult.getString("status");

					// Any status other than "ok" is ignored without a message; a missing status
					// key throws instead.
					if (status.equals("ok")) {
						JSONArray parent_result_array = obj_mainResult.getJSONArray("result");
						String feed_title = obj_mainResult.getString("title");//title
						Heading.setText(feed_title);
						String feed_content = obj_mainResult.getString("content");//content
						// The charset goes inside the MIME type so the feed's non-ASCII text
						// renders as UTF-8.
						wv.loadData(feed_content, "text/html; charset=UTF-8", null);

						for (int i = 0; i < parent_result_array.length(); i++) {
							JSONObject result_object = parent_result_array.getJSONObject(i);

							String live_id = result_object.getString("id");
							arrlst_live_id.add(live_id);
							String live_title = result_object.getString("title");
							arrlst_live_title.add(live_title);
							// Lowercased so that feed values such as "YES" or "No" match the exact
							// "yes"/"no" checks in setName and onClick.
							String live_link = result_object.getString("active_link").toLowerCase();
							arrlst_live_Active.add(live_link);
							String live_URL = result_object.getString("rtsp_url");
							arrlst_live_URL.add(live_URL);
							String live_HTTP_URL = result_object.getString("http_url");
							arrlst_live_HTTP_URL.add(live_HTTP_URL);
						}
						// Called inside the try, so an exception thrown by setName is caught here
						// too.
						setName();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}		
	}
	/**
	 * Reads indices 0 to 4 without checks, so it needs at least five entries; entries past the
	 * fifth are ignored. With three entries, for example, get(3) throws while titling live4,
	 * leaving live1 to live3 titled and no button greyed out.
	 */
	private void setName(){
		live1.setText(arrlst_live_title.get(0));
		live2.setText(arrlst_live_title.get(1));
		live3.setText(arrlst_live_title.get(2));
		live4.setText(arrlst_live_title.get(3));
		live5.setText(arrlst_live_title.get(4));
		
		// Only the exact value "no" disables a button; any other value leaves it enabled, yet
		// onClick opens a stream only for "yes".
		if(arrlst_live_Active.get(0).equals("no")){
			live1.setTextColor(getResources().getColor(R.color.Gray_text));
			live1.setEnabled(false);
		}
		
		if(arrlst_live_Active.get(1).equals("no")){
			live2.setTextColor(getResources().getColor(R.color.Gray_text));
			live2.setEnabled(false);
		}
		
		if(arrlst_live_Active.get(2).equals("no")){
			live3.setTextColor(getResources().getColor(R.color.Gray_text));
			live3.setEnabled(false);
		}
		
		if(arrlst_live_Active.get(3).equals("no")){
			live4.setTextColor(getResources().getColor(R.color.Gray_text));
			live4.setEnabled(false);
		}
		
		if(arrlst_live_Active.get(4).equals("no")){
			live5.setTextColor(getResources().getColor(R.color.Gray_text));
			live5.setEnabled(false);
		}
	}

	/**
	 * Maps the clicked view to an index and re-checks the list size and the "yes" flag, so clicks
	 * before the feed loads or on inactive entries do nothing. It then passes the stream URL under
	 * the extra key LIVE_URL, which Watch_Live_Video reads in onCreate.
	 */
	public void onClick(View v){
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			
			Intent intent = new Intent(Watch_Live.this, Watch_Live_Video.class);

			// Newer devices play the HTTP stream, older ones the RTSP stream
			if(v == live1){
				if(arrlst_live_Active.size()>0 && arrlst_live_Active.get(0).equals("yes")){
					if(sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
						intent.putExtra("LIVE_URL", arrlst_live_HTTP_URL.get(0));
					else
						intent.putExtra("LIVE_URL", arrlst_live_URL.get(0));
					startActivity(intent);
				}
			}
			else if(v == live2){
				if(arrlst_live_Active.size()>1 && arrlst_live_Active.get(1).equals("yes")){
					if(sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
						intent.putExtra("LIVE_URL", arrlst_live_HTTP_URL.get(1));
					else
						intent.putExtra("LIVE_URL", arrlst_live_URL.get(1));
					startActivity(intent);
				}
			}
			else if(v == live3){
				if(arrlst_live_Active.size()>2 && arrlst_live_Active.get(2).equals("yes")){
					if(sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
						intent.putExtra("LIVE_URL", arrlst_live_HTTP_URL.get(2));
					else
						intent.putExtra("LIVE_URL", arrlst_live_URL.get(2));
					startActivity(intent);
				}
			}
			else if(v == live4){
				if(arrlst_live_Active.size()>3 && arrlst_live_Active.get(3).equals("yes")){
					if(sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
						intent.putExtra("LIVE_URL", arrlst_live_HTTP_URL.get(3));
					else
						intent.putExtra("LIVE_URL", arrlst_live_URL.get(3));
					startActivity(intent);
				}
			}
			else if(v == live5){
				if(arrlst_live_Active.size()>4 && arrlst_live_Active.get(4).equals("yes")){
					if(sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
						intent.putExtra("LIVE_URL", arrlst_live_HTTP_URL.get(4));
					else
						intent.putExtra("LIVE_URL", arrlst_live_URL.get(4));
					startActivity(intent);
				}
			}
		}else{
			// Below Jelly Bean, any of the five buttons shows this alert instead of opening a
			// stream.
			Alert_Message("Live streaming will work with the version Jellybean or higher but you can see the live event on live.example");
		}
	}

	/**
	 * The dialog is not cancelable, so the back key cannot close it and only the ok button
	 * dismisses it.
	 */
	private void Alert_Message(String message_obj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setIcon(null);
		builder.setTitle("Live Event");
		builder.setMessage(message_obj);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
