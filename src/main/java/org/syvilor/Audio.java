/*
 * Audio menu screen. Two tiles open the Katha and Kirtan screens, and the home button and back key
 * close it. On create it makes sure the storage folder under Constant.PATH.SD_CARD_SVG exists. The
 * screen reports start and stop to EasyTracker, and its options menu has one entry that opens
 * Meditation.
 */
package org.syvilor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

import org.syvilor.common.Constant;
import org.syvilor.meditation.Meditation;

public class Audio extends Activity implements OnClickListener{

	private LinearLayout ll_katha = null;
	private LinearLayout ll_kirtan = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		
		memoryAllocation();
		
		// File.mkdir creates only the last directory in the path and returns false without
		// throwing when it cannot create it.
		File f = new File(Constant.PATH.SD_CARD_SVG);
		if (!f.exists()) {
			f.mkdir();
		}
		
		findViewById(R.id.home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Audio.this.finish();
			}
		});	
	}
	 @Override
	protected void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop are paired so analytics sees when the
		// screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	 @Override
	public void onStop() {
		 super.onStop();
		 EasyTracker.getInstance(this).activityStop(this);
	}
	 
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			
			// Returning true below makes the menu show this single item, which opens the
			// Meditation screen.
			MenuItem mItem = menu.add("MEDITATION");
	
			mItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					
					startActivity(new Intent(Audio.this, Meditation.class));
					return true;
				}
			});
					
			return true;
		}
	
	/**
	 * Looks up the two tiles and routes their clicks to this activity's onClick.
	 */
	private void memoryAllocation() {
		ll_katha = (LinearLayout)findViewById(R.id.ll_katha);
		ll_kirtan = (LinearLayout)findViewById(R.id.ll_kirtan);
		ll_katha.setOnClickListener(this);
		ll_kirtan.setOnClickListener(this);
		
		findViewById(R.id.home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Audio.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		
		// Views are compared by identity with the stored tiles, and any other view does nothing.
		if (v == ll_katha) {
			i.setClass(this, Katha.class);
			startActivity(i);
		} else if (v == ll_kirtan) {
			i.setClass(this, Kirtan.class);
			startActivity(i);
		}
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
}
