/*
 * Main menu screen: it shows the home layout, looks up each tile and opens the matching screen on
 * tap. Creation also resets the shared SplashScreen.index, makes the storage folder if missing,
 * and the activity reports start and stop to EasyTracker. The options menu offers a meditation
 * screen, and Back leaves the task.
 */
package org.syvilor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

import org.syvilor.common.CommonClass;
import org.syvilor.common.Constant;
import org.syvilor.meditation.Meditation;

public class Home extends Activity implements View.OnClickListener
{
	/**
	 * Tiles looked up in memoryAllocation and matched by reference in onClick.
	 */
	private LinearLayout
	ll_watch_live=null,
	ll_next_event=null,
	ll_magazine=null,
	ll_mantra_lekhan=null,
	ll_ringtone=null,
	ll_photo=null,
	ll_video=null,
	ll_wallpaper=null,
	ll_facebook=null,
	ll_youtube=null,
	ll_twitter=null,
	ll_audio=null,
	ll_contact=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		memoryAllocation();
		
		File f = new File( Constant.PATH.SD_CARD_SVG );
		// mkdir makes only the last directory and fails when its parent is absent; the result is
		// not checked.
		if(!f.exists()) f.mkdir();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// activityStart here pairs with activityStop in onStop so the tracker sees each visible
		// period.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item handles its own click and returns true to consume it.
		menu.add("MEDITATION").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{
				Home.this.startActivity(new Intent(Home.this, Meditation.class));
				return true;
			}
					
		});
		return true;
	}
	
	private void memoryAllocation()
	{
		// Reset so viewers such as Event_Zoom_ start at the first image.
		SplashScreen.index = 0;

		ll_watch_live  = (LinearLayout) findViewById(R.id.ll_watchlive);
		ll_next_event  = (LinearLayout) findViewById(R.id.ll_next_event);
		
		ll_magazine = (LinearLayout)findViewById(R.id.ll_magazine);
		ll_mantra_lekhan = (LinearLayout)findViewById(R.id.ll_mantra_lekhan);
		ll_ringtone = (LinearLayout)findViewById(R.id.ll_ringtone);
		ll_photo = (LinearLayout)findViewById(R.id.ll_photo);
		ll_video = (LinearLayout)findViewById(R.id.ll_video);
		ll_wallpaper = (LinearLayout)findViewById(R.id.ll_wallpaper);
		
		ll_facebook = (LinearLayout)findViewById(R.id.ll_facebook1);  
		ll_youtube = (LinearLayout)findViewById(R.id.ll_youtube1);  
		ll_audio = (LinearLayout)findViewById(R.id.ll_audio); 
		ll_contact = (LinearLayout)findViewById(R.id.ll_contact_us);
		
		ll_watch_live.setOnClickListener(this);
		ll_next_event.setOnClickListener(this);
		
		ll_magazine.setOnClickListener(this);
		ll_mantra_lekhan.setOnClickListener(this);
		ll_ringtone.setOnClickListener(this);
		ll_photo.setOnClickListener(this);
		ll_video.setOnClickListener(this);
		ll_wallpaper.setOnClickListener(this);
		
		ll_facebook.setOnClickListener(this);
		ll_youtube.setOnClickListener(this);
		ll_audio.setOnClickListener(this); 
		ll_contact.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// One intent serves every tile; a view matching no branch does nothing.
		Intent intent = new Intent();
				
		if( v == ll_watch_live )
		{
			intent.setClass( Home.this, Watch_Live.class );
			startActivity(intent);
		}
		else if( v == ll_next_event )
		{
			intent.setClass( Home.this, Next_Event.class );
			startActivity(intent);
		}
		else if( v == ll_magazine )
		{
			intent.setClass( Home.this, org.syvilor.Magazine.class );
			startActivity(intent);
		}
		else if( v == ll_mantra_lekhan )
		{
			intent.setClass( Home.this, Mantra_Lekhan.class );
			// The static flag is set before the screen is started.
			Mantra_Lekhan.flag = true;
			startActivity(intent);
		}
		else if( v == ll_ringtone )
		{
			intent.setClass( Home.this, org.syvilor.RingTone.class );
			startActivity(intent);
		}
		else if( v == ll_photo )
		{ 
			intent.setClass( Home.this, Photo_Gallery.class );
			startActivity(intent);
		}
		else if( v == ll_video )
		{ 
			intent.setClass( Home.this, Video_Gallery.class );
			startActivity(intent);
		}
		else if( v == ll_wallpaper )   
		{
			intent.setClass( Home.this, Wallpaper_Gallery.class );
			startActivity(intent);
		}
		else if( v == ll_facebook )   
		{
			// Facebook opens only when CommonClass.CheckNetwork returns true; otherwise the tap
			// has no effect here.
			if(CommonClass.CheckNetwork(Home.this))
			{
				intent.setClass( Home.this, Facebook.class );
				startActivity(intent);
			}
		
		}
		else if( v == ll_youtube )   
		{
			intent.setClass( Home.this, Youtube.class );
			startActivity(intent);
		}
		else if( v == ll_twitter )   
		{
			if(CommonClass.CheckNetwork(Home.this))	
			{
				intent.setClass( Home.this, Twitter.class );
				startActivity(intent);
			}
		}
		else if( v == ll_audio )   
		{
			intent.setClass( Home.this, Katha.class );
			startActivity(intent);
		}
		else if( v == ll_contact )   
		{
			Intent email = new Intent(android.content.Intent.ACTION_SEND);			
			// The message/rfc822 type limits the chooser to apps that send mail; it starts with
			// request code 0.
			email.setType("message/rfc822");
			email.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] {"contact@mail.example"});
			startActivityForResult(Intent.createChooser(email,"Send Mail"),0);
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		// After the back handling finishes this screen, the whole task is also moved to the
		// background.
		moveTaskToBack(true);
	}
}
