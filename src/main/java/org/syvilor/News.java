/*
 * Shows the news layout with a home button that opens Home and finishes this screen. On create it
 * fills the heading and message lists with two fixed sample entries. RingtoneAdapter turns
 * parallel heading and message lists into news_list rows. onStart and onStop report the activity's
 * start and stop to EasyTracker.
 */
package org.syvilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class News extends Activity {
	private ArrayList<String> news_photo_URL = null;
	private ArrayList<String> news_heading = null;
	private ArrayList<String> news_msg = null;
	private ArrayList<String> news_date = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		
		news_photo_URL = new ArrayList<String>();
		news_heading = new ArrayList<String>();
		news_msg = new ArrayList<String>();
		news_date = new ArrayList<String>();
		
		// The entries pair by index: heading 0 goes with message 0, and heading 1 with message 1.
		news_heading.add("First");
		news_heading.add("Seocond");
		
		news_msg.add("AAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		news_msg.add("BBBBBBBBBBBBBBBBBBBBBBBBBBBB");
		
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(News.this, Home.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // This start is paired with activityStop in onStop, so the tracker sees the visible
	    // period.
	    EasyTracker.getInstance(this).activityStart(this);
	
	}
	 
	 @Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Takes the heading and message lists by reference, and the row count comes from the heading
	 * list.
	 */
	public class RingtoneAdapter extends BaseAdapter {
		private ArrayList<String> news_heading = null;
		private ArrayList<String> news_msg = null;
		private LayoutInflater minflater = null;

		public RingtoneAdapter(Context context, ArrayList<String> news_heading, ArrayList<String> news_msg) {
			this.news_heading = news_heading;
			this.news_msg = news_msg;
			minflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// getView reads the message at the same position, so the message list must hold at
			// least as many entries as the heading list.
			return news_heading.size();
		}

		@Override
		public Object getItem(int position) {
			return news_heading.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row view is inflated only when no recycled view is given, and a recycled one has
			// its heading and message overwritten.
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.news_list, null);
			}
			
			ImageView news_img = (ImageView) convertView.findViewById(R.id.img);
			
			TextView heading = (TextView) convertView.findViewById(R.id.heading);
			TextView msg = (TextView) convertView.findViewById(R.id.msg);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			
			heading.setText(news_heading.get(position).toString());
			msg.setText(news_msg.get(position).toString());
			return convertView;
		}
	}
}
