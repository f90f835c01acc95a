/*
 * Shows the image URLs passed in the IMG_URL extra in one of two layouts chosen by device
 * orientation. In portrait a ViewPager holds one zoomable TouchImageView per URL, paged by swipe
 * or by the previous/next buttons. In landscape a single ImageView runs a slideshow that a Timer
 * advances every 8 seconds, and the buttons step it by hand. Both modes start from the shared
 * SplashScreen.index and write back to it as the image changes, so a rotation resumes on the same
 * picture. onConfigurationChanged releases the old views, cancels the timer and rebuilds the
 * layout for the new orientation.
 */
package org.syvilor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.syvilor.common.CommonClass;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Utility;

public class Event_Zoom_ extends Activity implements View.OnClickListener, View.OnTouchListener
{
	private ImageView pre=null,next=null,download=null;
	/**
	 * current is the pager position in portrait, and tot is the TOTAL_VAL count that bounds next,
	 * pre and the button visibility.
	 */
	private int current=0,index=0,tot=0;
	private float startX = 0,endX = 1;
	
	private ArrayList<String> ImagePath=null;
	private ArrayList<String> ImageName=null;
	
	private boolean move=false;
	private Coordinate coordinate=null;
	private ZoomButtonsController zoom_controll=null;
	private PagerContainer mContainer;
	private ViewPager pager=null;
	private TouchImageView mTouchImageView=null;
	private String fileName=null;
	private ImageView slidingimage=null;
	/**
	 * Landscape slideshow position; after each image is shown it points one past that image.
	 */
	public int currentimageindex = 0;
	private ImageLoader imageLoader=null;
	private Handler mHandler=null;
    private Runnable mUpdateResults=null;
    private Timer timer=null;
	private ImageLoader mImageLoader=null;
   
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ImagePath=new ArrayList<String>();
		// Every adapter and the slideshow index into this list.
		ImagePath = getIntent().getStringArrayListExtra("IMG_URL");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// The layout depends on the orientation at creation; if it is neither portrait nor
		// landscape, no layout is set.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{	
			System.out.println("OnCreate Portrait");
			setContentView(R.layout.xevent_zoom);
			memoryAllocation();
		}
		else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			System.out.println("OnCreate Landscape");
			setContentView(R.layout.zoom_image_land);
			LandscapeMode();
		}	
	}
	
	@SuppressWarnings("deprecation")
	private void memoryAllocation()
	{
		coordinate=new Coordinate();
		
		ImageName=new ArrayList<String>();
		String prefix="";
		String[] path=null;
		for(int i=0;i<ImagePath.size();i++)
		{
			prefix=ImagePath.get(i).substring(0, ImagePath.get(i).lastIndexOf("/")+1);
			path=ImagePath.get(i).split(prefix);
			ImageName.add(path[1]);
			System.out.println("NAME : "+ImageName.get(i));
		}	
		
		// Home resets this shared index to 0, so a viewer opened from there starts at the first
		// image unless the caller set it.
		current=SplashScreen.index;
		tot=this.getIntent().getIntExtra("TOTAL_VAL", 0);
		pre=(ImageView)findViewById(R.id.previous);
		next=(ImageView)findViewById(R.id.next);
		download=(ImageView)findViewById(R.id.save);
		download.setVisibility(View.GONE);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Event_Zoom_.this, Home.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		// Runs before the pager exists, so it only sets the buttons and index for the starting
		// image.
		setImage(current);
		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		
        pager = mContainer.getViewPager();
        PagerAdapter adapter = new MyPagerAdapter();
        pager.setAdapter(adapter);
        // With the limit equal to the page count, every page is built and kept, so all images
        // start loading together and destroyItem is not reached while paging.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setPageMargin(15);
        // Unclipped children together with the 15 px margin let neighbouring pages draw outside
        // the pager's own bounds inside PagerContainer.
        pager.setClipChildren(false);
        pager.setCurrentItem(current);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
			@Override
			public void onPageSelected(int position) 
			{
				// Writing the shared index here is what lets a rotation or later screen resume on
				// this page.
				SplashScreen.index = position;
				current = position;
				ButtonHide(position, tot);
			}
			
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});    
	}
		
	private void setImage(int id)
	{
		ButtonHide(id, tot);	
		index=id;
		
            System.out.println("Image Path - "+ImagePath.get(index));
	}	
	
	public void onDismiss(DialogInterface dialog) 
	{
		Utility.GC();
	}
	
	
	@Override
	public void onClick(View v) 
	{
		if( v==pre )
		{
			pre();
		}
		if( v==next )
		{
			next();
		}
	}
	/**
	 * Steps forward and clamps; with tot 5 and current 4, current becomes 5, fails the check and
	 * is reset to 4 without moving the pager.
	 */
	public void next()
	{
		++current;
		System.out.println("CURRENT NEXT " +current);
		if(current<=(tot-1))
		{
			pager.setCurrentItem(current);
		}
		else
			current=tot-1;
	}
	/**
	 * Steps back and clamps at 0 the same way, so repeated presses on the first image leave
	 * current at 0.
	 */
	public void pre()
	{
		--current;
		System.out.println("CURRENT PRE " +current);
		if(current>=0)
		{
			pager.setCurrentItem(current);
			
		}
		else
			current=0;
	}
	/**
	 * The later check against tot-1 decides next's visibility, replacing the first check; with tot
	 * 5, index 4 hides next, index 0 hides previous and index 2 shows both, while one or no image
	 * hides both.
	 */
	private void ButtonHide(int index,int total)
	{
		if(total>1)
		{
			if(index == total)
				next.setVisibility(View.INVISIBLE);
			else
				next.setVisibility(View.VISIBLE);
			if(index != 0)
				pre.setVisibility(View.VISIBLE);
			else
				pre.setVisibility(View.INVISIBLE);
			
				if(index == (this.tot-1))	           
						 next.setVisibility(View.INVISIBLE);
					else
						next.setVisibility(View.VISIBLE);
		}
		else
		{
			next.setVisibility(View.INVISIBLE);
			pre.setVisibility(View.INVISIBLE);
		}	
	}
	
	/**
	 * Holder for a start and end x position, both starting at 0.
	 */
	class Coordinate
	{
		private float startX = 0;
		private float endX = 0;
		public Coordinate(){}
		
		public float getStartX() 
		{
			return startX;
		}
		public void setStartX(float startX) 
		{
			this.startX = startX;
		}
		public float getEndX()
		{
			return endX;
		}
		public void setEndX(float endX)
		{
			this.endX = endX;
		}
		
	}
	

	
	/**
	 * Gallery adapter whose count is the total given to the constructor; each row loads the outer
	 * ImagePath entry at its position, while img_path is only logged.
	 */
	public class AddImgAdp extends BaseAdapter
	{
		private Context cont;
		int GalItemBg;
		private LayoutInflater minflater;
		private String Model_Name=null;
		private int total=0;
		private ArrayList img_path=null;
		private ImageLoader mImageLoader=null;
		
		public AddImgAdp(Context c,ArrayList arry,int total) 
		{
			cont = c;
			TypedArray a=c.obtainStyledAttributes(R.styleable.GalleryTheme);
			GalItemBg= a.getResourceId(0, 0);		
			// The styled attributes must be recycled once the background resource id has been
			// read.
			a.recycle();
			this.img_path=arry;
			this.total=total;
			minflater = LayoutInflater.from(c);
			mImageLoader=new ImageLoader(Event_Zoom_.this, CommonClass.getDIP(Event_Zoom_.this, getResources().getDimension(R.dimen.GALLERY_IMG_WIDTH)), 
					CommonClass.getDIP(Event_Zoom_.this, getResources().getDimension(R.dimen.GALLERY_IMG_HEIGHT)), true, R.drawable.img_loading);
		}

		@Override
		public int getCount() 
		{			
			System.out.println("TOTAL -"+total);
			return this.total;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{			
			// Recycled row views are reused, and a row is inflated only when none is passed in.
			if( view == null ) view = minflater.inflate(R.layout.custom_gallery_mob, null);
			
			System.out.println("Gallery - "+this.img_path.get(position));
			
			try
			{
				ImageView gallery_img=(ImageView)view.findViewById(R.id.gallery_img);		
				// Only spaces are encoded, so the URL can be requested as given.
				String img_lk = ImagePath.get(position).toString().replace(" ", "%20");
				mImageLoader.DisplayImage(img_lk,gallery_img);
				gallery_img.setScaleType(ImageView.ScaleType.FIT_XY);			
			}
			catch (OutOfMemoryError e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return view;
		}
	}
	
	
	
	
	/**
	 * Building this adapter replaces the activity's mImageLoader with one sized to the WEB
	 * dimensions; memoryAllocation builds a fresh adapter on each call.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{			
		public MyPagerAdapter() 
		{						
			mImageLoader=new ImageLoader(Event_Zoom_.this,(int)getResources().getDimension(R.dimen.WEB_WIDTH),
					(int)getResources().getDimension(R.dimen.WEB_HEIGHT), false, R.drawable.img_loading);
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) 
		{
			try 
			{
				// Each page gets a new view, and the field keeps only the most recently built one,
				// which RemoveObjects later unbinds.
				mTouchImageView= new TouchImageView(Event_Zoom_.this);
		        
		        String img_path=String.format(ImagePath.get(position).toString().trim()).replace(" ", "%20");

				System.out.println("Img :"+img_path);
				
				mImageLoader.DisplayImage(img_path, mTouchImageView);
			
				view.addView(mTouchImageView);
			}
			catch (OutOfMemoryError e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
          
          // The page view itself is the key object, so isViewFromObject compares by identity and
          // destroyItem removes it directly.
          return mTouchImageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
		
		@Override
		public int getCount()
		{
			
			// The page count comes from the list size, not from tot.
			return ImagePath.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == ((View)object);
		}
		
	}
	
		/**
		 * Views are released before anything else, and the slideshow is stopped before the new
		 * layout is set, so no timer tick runs against a replaced layout.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) 
		{ 
			super.onConfigurationChanged(newConfig);
			RemoveObjects();
			// The slideshow's timer stops here; landscape starts a new one.
			if(timer!=null)
				timer.cancel();
			try {	

			if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) 
			{ 
				
				if(mUpdateResults!=null)
					{
						// Drops a slide already posted but not yet run, so it cannot reach the
						// portrait layout.
						mHandler.removeCallbacks(mUpdateResults);
					}
					mHandler.sendEmptyMessage(0);
				
					System.out.println("Portait");
				
				setContentView(R.layout.zoom_image);
				memoryAllocation();		//Portrait code
				// memoryAllocation already moves the pager to this shared index; this sets it
				// again after the rebuild.
				pager.setCurrentItem( SplashScreen.index );
			}//Portrait 
			else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				
				System.out.println("Landscape");
				setContentView(R.layout.zoom_image_land); // Landscape code
				LandscapeMode();
			}//Landscape
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			
		}//onConfigurationChanged
	/**
	 * Builds the landscape slideshow: a loader sized to the ZOOM_LAND dimensions, next and
	 * previous buttons that call AnimateandSlideShow, and a Timer that posts it to the main
	 * thread.
	 */
	private void LandscapeMode()
	{	
		
			imageLoader=new ImageLoader(this,(int) this.getResources().getDimension(R.dimen.ZOOM_LAND_WIDTH),
					(int) this.getResources().getDimension(R.dimen.ZOOM_LAND_HEIGHT), false, R.drawable.img_loading);
			// Nothing is loaded into the image until AnimateandSlideShow first runs, from a button
			// or the timer's first tick.
			currentimageindex=SplashScreen.index;  
			next=(ImageView)findViewById(R.id.next);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnimateandSlideShow();
				}
			});
			pre=(ImageView)findViewById(R.id.previous);
			pre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// the index already points past the shown image, so step back two
					currentimageindex=currentimageindex-2;
					AnimateandSlideShow();
				}
			});
				try
				{
					// Created on the main thread, so runnables posted to it run there and may
					// touch views.
					mHandler = new Handler();
					mUpdateResults = new Runnable()
					{
				 		public void run()
				 		{
				 			AnimateandSlideShow();
				 		}
					};		

					/*
					 * change updateTime value for image slide show
					 */
					int updateTime = 8000;
					// The first slide appears one second after setup, then one every updateTime
					// milliseconds.
					int startTime = 1000;
					timer=new Timer();
					timer.scheduleAtFixedRate(new TimerTask()
					{
					 public void run()
					 {
					  		// TimerTask runs on the timer's own thread, so it only posts the slide
					  		// to the handler instead of changing views itself.
					  		mHandler.post(mUpdateResults);
					 	}
					}, startTime, updateTime);
				}
				catch (Exception e) {
					e.printStackTrace();
				}    
			}
	@Override
	protected void onDestroy()
	{
		// Cancelling stops further timer posts once the activity is destroyed.
		if(timer!=null)
			timer.cancel();
		super.onDestroy();
	}
	private void AnimateandSlideShow() {
		// Wraps a negative index back from the last image. For example, pressing previous after
		// showing image 0 gives -1, which becomes size-1; after the last, -2 becomes size-2.
		if(currentimageindex<0)
			currentimageindex+=ImagePath.size();
		System.out.println("Current index :"+currentimageindex);
		// Writing the shared index lets portrait resume on the image shown here.
		SplashScreen.index=currentimageindex;
		try
		{
			slidingimage = (ImageView)findViewById(R.id.img);			
			System.out.println("PATH : "+ImagePath.get(SplashScreen.index));
			String img= ImagePath.get(SplashScreen.index).replace(" ", "%20");
			imageLoader.DisplayImage(img,slidingimage);				
			// Each slide resets the image to the fixed landscape size in its FrameLayout.
			slidingimage.setLayoutParams(new FrameLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.ZOOM_LAND_WIDTH),
					(int) this.getResources().getDimension(R.dimen.ZOOM_LAND_HEIGHT))) ;       
		
			// Moves past the shown image and wraps at the end; with 3 images, showing index 2
			// leaves it at 3, which becomes 0.
			currentimageindex++;
			if(currentimageindex==ImagePath.size())
			currentimageindex=0;		
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,R.anim.fade_in);
			slidingimage.startAnimation(myFadeInAnimation);
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Releases the current layout's views before a new one is set; nulling imageLoader means the
	 * next landscape setup builds a new loader.
	 */
	private void RemoveObjects()
	{
		//Free UP the object by nulling each objects
		
		unbindDrawables(pre);
		unbindDrawables(next);   
		unbindDrawables(download); 
		unbindDrawables(mContainer); 
		unbindDrawables(pager);  
		unbindDrawables(mTouchImageView);  
		unbindDrawables(slidingimage);
		unbindDrawables(slidingimage);
		
		pre=null;
		next=null;
		zoom_controll=null;
		mContainer=null;
		pager=null;
		mTouchImageView=null;
		fileName=null;
		slidingimage=null;
		imageLoader=null;
	}
	
	/**
	 * Only the view's own background is detached, by clearing the drawable's callback; child views
	 * and image drawables are left alone.
	 */
	private void unbindDrawables(View view) 
	{
		try
		{
			if (view!=null && view.getBackground() != null) 
			{
				view.getBackground().setCallback(null);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so normal handling continues.
		return false;
	}
	

}
