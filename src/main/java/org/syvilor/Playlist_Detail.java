/*
 * A playback screen for the song list kept in Constant, driving the shared MusicPlayerService
 * instance. It lists the titles, passes previous, next, play/pause and stop taps to the service,
 * and redraws time labels and a 0–1000 progress bar from a Handler loop that reschedules itself.
 * onCreate picks a start path from the intent action: a notification launch stops and restarts the
 * service if it has no instance, then binds without changing the track. A launch from another
 * activity reads audio_file_pos and binds with that position. Binding registers this activity as
 * the service's listener, and the refresh loop runs only between onStart and onStop.
 */
package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import org.syvilor.common.CommonClass;
import org.syvilor.common.Constant;
import org.syvilor.common.MusicPlayerService;
import org.syvilor.common.MusicPlayer_Listener;

public class Playlist_Detail extends Activity implements MusicPlayer_Listener
{
   
	private Button btnPrevious=null;
	private Button btnNext=null;
	private Button btnStop=null;
	private Button btnPlay_Pause=null;
	private TextView txt_aartiscreentitle=null;
    private TextView txtcurrentduration=null;
	private TextView txtcurrent_songposition=null;
	private TextView txttotalduration=null;
    /**
     * The only Message code mHandler acts on; it marks one tick of the refresh loop.
     */
    private static final int REFRESH = 1;
    /**
     * Track index taken from the launching intent, or -1 when the extra is absent; it reaches the
     * service only through onMusicServiceBindStart(true).
     */
    private int AudioFilePos=-1;
    /**
     * True while the user drags the seek bar; during a drag mPosOverride is kept, so the labels
     * follow the finger rather than playback.
     */
    private boolean mFromTouch = false;
    /**
     * Position in ms that refreshNow shows instead of the service's position; -1 means no
     * override.
     */
    private long mPosOverride = -1;
    /**
     * Set in onStop and cleared in onStart; while it is true, queueNextRefresh posts nothing,
     * which ends the loop.
     */
    private boolean paused;
    private ProgressBar mProgress;
    
	private ListView lst_playlist=null;
	private SongAdapter mSongAdapter=null;
	private SharedPreferences mSharedPreferencesRead=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_detail);
		
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		System.out.println("PLAYLIST DETAILS");
		
		mProgress = (ProgressBar) findViewById(android.R.id.progress);
	    if (mProgress instanceof SeekBar) 
	    {
	         SeekBar seeker = (SeekBar) mProgress;
	         seeker.setOnSeekBarChangeListener(mSeekListener);
	    }
	    // With a max of 1000, progress is per-mille of the track duration, and the seek listener
	    // converts back on the same scale.
	    mProgress.setMax(1000);
		
		findViewById(R.id.home).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				System.out.println("HOME");
				Intent intent=new Intent(Playlist_Detail.this, Home.class);
				startActivity(intent);
				// Finishing here keeps this screen from staying under Home in the back stack.
				finish();
			}
		});
		
		lst_playlist=(ListView)findViewById(R.id.song_list);
		mSongAdapter=new SongAdapter();
		lst_playlist.setAdapter(mSongAdapter);
		        
		mSharedPreferencesRead = getSharedPreferences("login", Context.MODE_PRIVATE); 
	    mSharedPreferencesRead.getString("USER_ID", "");
		
	    btnPrevious=(Button)findViewById(R.id.btnPrevious);
	    btnNext=(Button)findViewById(R.id.btnNext);
	    btnStop=(Button)findViewById(R.id.btnStop);
	    btnPlay_Pause=(Button)findViewById(R.id.btnPlay_Pause);
	    
	    btnPrevious.setOnClickListener(mPreviousListener);
		btnNext.setOnClickListener(mNextListener);
		btnStop.setOnClickListener(mStopListener);
		btnPlay_Pause.setOnClickListener(mPauseListener);
		
		txt_aartiscreentitle=(TextView)findViewById(R.id.heading);
		txtcurrentduration = (TextView)findViewById(R.id.txtcurrentduration);
		txtcurrent_songposition=(TextView)findViewById(R.id.txtcurrent_songposition);
		txttotalduration=(TextView)findViewById(R.id.txttotalduration);
		
		 
		// A notification launch keeps whatever track the service already holds. An activity launch
		// below forces the track from the intent extra.
		if(getIntent().getAction().trim().equals("ACTIONS_FROM_NOTIFICATION"))
		{
			System.out.println("ACTIVTITY NOTI - ACTION_FROM_ACTIVITY");
			if(MusicPlayerService.getMusicPlayerService()==null){
		        // The stop comes first, so any leftover service is torn down before the fresh
		        // start with ACTION_FROM_ACTIVITY.
		        getApplicationContext().stopService(new Intent(getApplicationContext(), MusicPlayerService.class));
		        Intent intentservice=new Intent(getApplicationContext(), MusicPlayerService.class);
		        intentservice.setAction("ACTION_FROM_ACTIVITY");
		        getApplicationContext().startService(intentservice);
			}	
        	onMusicServiceBindStart(false);
		    // Right after startService the instance may not exist yet. The heading is then left
		    // for refreshNow to set once binding succeeds.
		    if(mMusicPlayerService==null)
			{
				Log.d("Error", "MusicPlayerService object NULL");
				return;
			}					
			ChangeText(mMusicPlayerService.getAudioFilePos());
		}
		else if(getIntent().getAction().trim().equals("ACTION_FROM_ACTIVITY"))
		{
			System.out.println("ACTIVTITY ACT - ACTION_FROM_ACTIVITY");
            // If the extra is missing, -1 flows into ChangeText, where SONG_TITLE.get(-1) throws.
            // The exception is caught and the heading stays unchanged.
            AudioFilePos=getIntent().getExtras().getInt("audio_file_pos", -1);  
            System.out.println("AUDIO POS : "+AudioFilePos);
			ChangeText(AudioFilePos);
            new startMusicService();						
            // Passing true makes the bind push AudioFilePos into the service.
            onMusicServiceBindStart(true);
        }       
	}
	
	/**
	 * Set only by onMusicServiceBindStart; it stays null until the service has a static instance.
	 */
	private MusicPlayerService mMusicPlayerService=null;

	/**
	 * Shows the title at position in the heading. A bad index is swallowed by the catch, so
	 * callers need not check the range.
	 */
	private void ChangeText(int position)
	{		
		try
		{
			System.out.println("POSITION : "+position+"Playlist SONG- "+Constant.SONG_TITLE.get(position));
			txt_aartiscreentitle.setText(Constant.SONG_TITLE.get(position));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private OnClickListener mPreviousListener = new OnClickListener() 
	{	    
		public void onClick(View v) 
	    {
	        if(mMusicPlayerService==null)
			{
				Log.d("Error", "MusicPlayerService object NULL");
				return;
			}	        
	        try 
	        {	        		
	        	// The button image is re-read after the service switches tracks, since the track
	        	// change may alter the playing state.
	        	mMusicPlayerService.Previous();	        		        	
	        	setPausePlayButtonImage();	        	
	        } 
	        catch (Exception e) 
	        {
				e.printStackTrace();
			} 
	        
	    }
	};
	 
	private OnClickListener mNextListener = new OnClickListener() 
	{	    
	    public void onClick(View v) 
	    {
	    	if(mMusicPlayerService==null)
			{
				Log.d("Error", "MusicPlayerService object NULL");
				return;
			}	        
	        try 
	        {	        		
	        	mMusicPlayerService.Next();	        		        	
	        	setPausePlayButtonImage();	        	
	        } 
	        catch (Exception e) 
	        {
				e.printStackTrace();
			} 

	    }
	};
	
	private OnClickListener mPauseListener = new OnClickListener() 
	{   
	    public void onClick(View v) 
	    {
	    	doPauseResume();
	    }
	};

	private OnClickListener mStopListener = new OnClickListener() 
	{   
	    public void onClick(View v) 
	    {
	    	doStop();    
	    }
	};
	
	/**
	 * Activity.runOnUiThread runs the Runnable at once when called on the main thread, as from
	 * this click. So play() has already run before refreshNow reads the new state.
	 */
	private void doPauseResume() 
	{
		try 
		{
			if(mMusicPlayerService!=null)
			{
				if (mMusicPlayerService.isPlaying()) 
				{
					mMusicPlayerService.pause(true);
				} 
				else 
				{
					runOnUiThread(new Runnable()
					{											 
						public void run()
						{
							mMusicPlayerService.play();								 
						}
					});												
				}
				// An immediate refresh lets the labels and bar show the new state without waiting
				// for the next tick.
				refreshNow();
				setPausePlayButtonImage();
			}
			else
			{
				Log.d("Error", "MusicPlayerService object NULL");
			}	        

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}
	
	private void setPausePlayButtonImage() 
	{
		try
		{
			if (mMusicPlayerService != null && mMusicPlayerService.isPlaying()) 
			{
				btnPlay_Pause.setBackgroundResource(R.drawable.ic_pause);
			} 
			else 
			{
				btnPlay_Pause.setBackgroundResource(R.drawable.ic_play);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * Pauses and rewinds to 0 only when playing. Stopping a paused track leaves its position where
	 * it was.
	 */
	private void doStop() 
	{
		try 
		{
			if(mMusicPlayerService!=null)
			{
				if (mMusicPlayerService.isPlaying()) 
				{
					mMusicPlayerService.pause(true);
					mMusicPlayerService.seek(0);
				}
				refreshNow();
				setPausePlayButtonImage();
			}
			else
			{
				Log.d("Error", "MusicPlayerService object NULL");
			}	        

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
	
	@Override
	public void onResume() 
	{
		super.onResume();
        setPausePlayButtonImage();
	}
	
	@Override
    public void onStop() 
	{
        paused = true;
        // Drops the pending tick so no refresh runs while the activity is not visible.
        mHandler.removeMessages(REFRESH);
        super.onStop();
    }
	
	@Override
	public void onStart() 
	{
        super.onStart();
        paused = false;
        // Restarts the loop; refreshNow's return value is the delay before the next tick.
        long next = refreshNow();
        queueNextRefresh(next);
    }
	
	private void queueNextRefresh(long delay) 
	{
        if (!paused) 
        {
            Message msg = mHandler.obtainMessage(REFRESH);
            // Removing before sending keeps at most one REFRESH in the queue. Calls from onStart
            // and from the handler therefore never stack into parallel loops.
            mHandler.removeMessages(REFRESH);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }
	
	/**
	 * Built in a field initializer, so it binds to the main thread's looper and may touch views
	 * directly.
	 */
	private final Handler mHandler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
                case REFRESH:
                    long next = refreshNow();
                    queueNextRefresh(next);
                    break;
                default:
                    break;
            }
        }
    };
		
    /**
     * Returns the ms until the next refresh. If pos is 12,345, remaining is 1000 − 345 = 655, so
     * the next tick lands on the next whole second. While paused it returns 500, so the labels
     * toggle visibility twice a second.
     */
    private long refreshNow() 
    {
        if (mMusicPlayerService == null) 
        {
        	// With no service the refresh loop looks for it every 500 ms rather than stopping: a
        	// restarted service is created only after onCreate.
        	if (!onMusicServiceBindStart(false))
        		return 500;
        	// Once the service appears, the heading is synced to whatever track it holds.
        	ChangeText(mMusicPlayerService.getAudioFilePos());
        }
        
        try
        {
            long pos = mPosOverride < 0 ? mMusicPlayerService.position() : mPosOverride;
            long remaining = 1000 - (pos % 1000);
            
            // A negative position, or a duration of 0 or less, shows "--:--" and a full bar
            // instead of dividing by the duration.
            if ((pos >= 0) && (mMusicPlayerService.duration() > 0))
            {
            	txttotalduration.setText(CommonClass.makeTimeString(this, mMusicPlayerService.duration() / 1000));
                txtcurrentduration.setText(CommonClass.makeTimeString(this, pos / 1000));

            	if (mMusicPlayerService.isPlaying()) 
            	{
            		txtcurrentduration.setVisibility(View.VISIBLE);
                    txttotalduration.setVisibility(View.VISIBLE);
            	} 
            	else 
            	{
            		// blink the time labels while paused
            		int vis = txtcurrentduration.getVisibility();
                    txtcurrentduration.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);

                    vis = txttotalduration.getVisibility();
                    txttotalduration.setVisibility(vis == View.INVISIBLE ? View.VISIBLE: View.INVISIBLE);

                    remaining = 500;
                }

            	// For example, pos 50,000 ms of 200,000 ms gives 1000 × 50000 / 200000 = 250; pos
            	// is a long, so the product is computed in long arithmetic.
            	mProgress.setProgress((int) (1000 * pos / mMusicPlayerService.duration()));
            }
            else
            {
            	txtcurrentduration.setText("--:--");
                txttotalduration.setText("--:--");
                mProgress.setProgress(1000);
            }
            
    		// Shown as 1-based: service index 2 in a list of 10 songs reads "3/10".
    		txtcurrent_songposition.setText((mMusicPlayerService.getAudioFilePos()+1)+"/"+Constant.SONG.size());

            return remaining;
        }
        catch (Exception e) 
        {
			e.printStackTrace();
		}
        // After any exception, the loop retries in 500 ms instead of stopping.
        return 500;
    }
	
    private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() 
    {
        public void onStartTrackingTouch(SeekBar bar) 
        {
            // Resetting to 0 makes the first move of a new drag pass the 250 ms throttle at once.
            mLastSeekEventTime = 0;
            mFromTouch = true;
        }
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) 
        {
            if (!fromuser || (mMusicPlayerService == null)) 
            {
                return;
            }
            
            long now = SystemClock.elapsedRealtime();
            // Seeks at most once every 250 ms while the user drags, so the service is not flooded
            // with seek calls.
            if ((now - mLastSeekEventTime) > 250) 
            {
                mLastSeekEventTime = now;
                // Maps per-mille back to ms. Progress 400 on a 180,000 ms track gives 72,000.
                mPosOverride = mMusicPlayerService.duration() * progress / 1000;
                
                try {
					mMusicPlayerService.seek(mPosOverride);
				} catch (Exception e) {					
					e.printStackTrace();
				}
				
                // Changes not made by touch, such as key presses, refresh at once and clear the
                // override. A drag keeps the override until onStopTrackingTouch.
                if (!mFromTouch) 
                {
                    refreshNow();
                    mPosOverride = -1;
                }            
             }
        }
        
        public void onStopTrackingTouch(SeekBar bar) 
        {
            mPosOverride = -1;
            mFromTouch = false;
        }
    };
    
    /**
     * Time of the last seek sent, in the elapsedRealtime clock; 0 lets the next move through.
     */
    private long mLastSeekEventTime;
  
	/**
	 * Listener callback that updates the heading to songpos. It ignores calls that come before a
	 * service has been bound.
	 */
	@Override
	public void getPlayingSongIndex(int songpos) 
	{
		if(mMusicPlayerService==null)
        {
			Log.d("Error", "MusicPlayerService object NULL");
			return;
        }	
		ChangeText(songpos);
	}
	
	/**
	 * Takes the service's static instance. On success it registers this activity as the listener,
	 * optionally sets the track from AudioFilePos, and syncs the button. Returns false when no
	 * instance exists yet.
	 */
	private Boolean onMusicServiceBindStart(boolean setfilepos)
	{
		mMusicPlayerService=MusicPlayerService.getMusicPlayerService();
    	if (mMusicPlayerService != null) 
    	{
    		mMusicPlayerService.setMusicPlayer_Listener(Playlist_Detail.this);
    		            		
    		if(setfilepos)
    		{
    			System.out.println("AUDIO FILE POS: "+AudioFilePos);
    			mMusicPlayerService.setAudioFilePos(AudioFilePos);
    		}

    		setPausePlayButtonImage();
            return true;
        }
        
        System.out.println("Music Player is NULL ");
        return false;
	}
	
	@Override
	public void onBackPressed() 
	{	
		super.onBackPressed();
		
		// A notification launch may have no screen below it, so Home is opened after the default
		// back handling.
		if(getIntent().getAction().trim().equals("ACTIONS_FROM_NOTIFICATION"))
		{
			Intent intent = new Intent(this, Home.class);
			startActivity(intent);
		}	   
		else
		{
			 finish();
		}
	}
	
	/**
	 * One row per entry in Constant.SONG, with each title read from SONG_TITLE at the same index,
	 * so SONG_TITLE must hold at least as many entries. Items and ids are just the row positions.
	 */
	class SongAdapter extends BaseAdapter
	{	    	
    	private LayoutInflater minflater=null;
    	public SongAdapter()
    	{
    		minflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	}
    	@Override
    	public int getCount() 
    	{
    		return Constant.SONG.size();
    	}
    	@Override
    	public Object getItem(int pos) 
    	{
    		return pos;
    	}
    	@Override
    	public long getItemId(int pos) 
    	{
    		return pos;
    	}
    	@Override
    	public View getView(int pos, View convertview, ViewGroup parent) 
    	{
    		View v=minflater.inflate(R.layout.songlist, null);
    		TextView title=(TextView)v.findViewById(R.id.title);
    		title.setText(Constant.SONG_TITLE.get(pos));
    		return v;
    	}    	
    }
	
	/**
	 * Binds with setfilepos true on a background thread, showing a "LOADING DATA" dialog from
	 * before the bind until its result is posted.
	 */
	private class startMusicService extends AsyncTask<String, String, Boolean>
	{   
		private ProgressDialog mProgressDialog=null;
		@Override
		protected void onPreExecute() 
		{	
			super.onPreExecute();		
			mProgressDialog = new ProgressDialog(Playlist_Detail.this);	
	        mProgressDialog.setMessage("LOADING DATA"); 
		    mProgressDialog.show();		    
		}
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
			return onMusicServiceBindStart(true);
		}
				
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if (mProgressDialog != null) 
			{
                if (mProgressDialog.isShowing()) 
                {
                		mProgressDialog.dismiss();
                }
            }
			super.onPostExecute(result);
			
		}
	}
}
