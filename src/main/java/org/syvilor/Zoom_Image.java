/*
 * Shows a list of image URLs passed in the starting Intent, with a layout chosen by screen
 * orientation. In portrait, memoryAllocation wires a thumbnail Gallery and a ViewPager of zoomable
 * pages that keep each other's selection in step. It also sets up previous and next buttons and a
 * save button that downloads the current image to the photos folder through the DownloadVideo
 * task. In landscape, LandscapeMode runs a timed slideshow of one fading image. Both modes read
 * and write SplashScreen.index, so the image on screen survives a rotation; onConfigurationChanged
 * handles the rotation by releasing the old views and building the other mode.
 */
package org.syvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.syvilor.common.CommonClass;
import org.syvilor.common.Constant;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Utility;

/**
 * Activity hosting both viewing modes; it is its own click listener, so the portrait previous,
 * next and save buttons all share onClick.
 */
public class Zoom_Image extends Activity implements OnClickListener,
		OnTouchListener {

	/**
	 * Previous, next and save buttons; both layouts reassign pre and next, and RemoveObjects nulls
	 * them before each layout change.
	 */
	private ImageView pre = null, next = null, download = null;

	/**
	 * current is the portrait position kept in step with the pager, index is set by setImage, and
	 * tot is the item count from TOTAL_VAL that bounds the buttons and the gallery.
	 */
	private int current = 0, index = 0, tot = 0;

	private float startX = 0.0f, endX = 1.0f;

	/**
	 * ImagePath holds the image URLs from the Intent; ImageName holds, at the same positions, the
	 * part after each URL's last slash, used as the saved file name.
	 */
	private ArrayList<String> ImagePath = null, ImageName = null;

	private boolean move = false;

	private Coordinate coordinate = null;

	private Gallery gallery = null;

	private ZoomButtonsController zoom_controll = null;

	private PagerContainer mContainer;

	private ViewPager pager = null;

	private TouchImageView mTouchImageView = null;

	private String fileName = null;

	private ImageView slidingimage = null;

	/**
	 * Next image the slideshow will show; AnimateandSlideShow displays it and then advances it.
	 */
	public int currentimageindex = 0;

	private ImageLoader imageLoader = null;

	private Handler mHandler = null;

	private Runnable mUpdateResults = null;

	// Timer
	int delay = 1000; // delay for 1 sec.

	int period = 8000; // repeat every 8 sec.

	/**
	 * Slideshow timer, created only in landscape and cancelled on rotation and in onDestroy.
	 */
	private Timer timer = null;

	private ImageLoader mImageLoader = null;
	private ProgressDialog mProgressDialog = null;
	int progress = 0;
	/**
	 * The running download task, or null; a new download starts only while this is null.
	 */
	private DownloadVideo mDownloadVideo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImagePath = new ArrayList<String>();
		ImagePath = getIntent().getStringArrayListExtra("IMG_URL");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("OnCreate Portrait");
			setContentView(R.layout.zoom_image);
			memoryAllocation();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("OnCreate Landscape");
			setContentView(R.layout.zoom_image_land);
			LandscapeMode();
		}

	}

	/**
	 * Builds portrait mode: derives file names, restores the position, wires the buttons, Gallery
	 * and ViewPager, and links their selections.
	 */
	private void memoryAllocation() {
		coordinate = new Coordinate();
		((TextView) findViewById(R.id.head)).setText(getIntent()
				.getStringExtra("HEAD"));

		ImageName = new ArrayList<String>();
		for (int i = 0; i < ImagePath.size(); i++) {
			String s = ImagePath.get(i).substring(0,
					ImagePath.get(i).lastIndexOf("/") + 1);
			String img_name[] = ImagePath.get(i).split(Pattern.quote(s), -1);
			ImageName.add(img_name[1]);
			System.out.println("NAME : " + ImageName.get(i));
		}
		// Starts on the image last shown in either mode; the gallery and buttons follow tot, while
		// the pager follows ImagePath.size().
		current = SplashScreen.index;
		tot = getIntent().getIntExtra("TOTAL_VAL", 0);

		pre = (ImageView) findViewById(R.id.previous);
		next = (ImageView) findViewById(R.id.next);
		download = (ImageView) findViewById(R.id.save);

		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		download.setOnClickListener(this);

		findViewById(R.id.home).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Zoom_Image.this, Home.class);
				startActivity(i);
				finish();
			}
		});

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new AddImgAdp(this, ImagePath, tot));

		gallery.setSelection(current, true);
		System.out.println("CURRENT " + current + " size - " + tot);

		// Runs before the gallery listener below is attached and before pager is assigned, so it
		// only updates the buttons and the gallery selection.
		setImage(current);

		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Selecting a thumbnail moves the pager, whose page listener then records the new
				// position.
				pager.setCurrentItem(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		pager = mContainer.getViewPager();
		PagerAdapter adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
		// Keep every page loaded so neighbouring pages stay visible
		pager.setOffscreenPageLimit(adapter.getCount());

		pager.setPageMargin(15);
		// With clipping off, the pager draws pages that reach beyond its own bounds, which
		// together with the 15-pixel margin lets neighbouring pages show.
		pager.setClipChildren(false);
		pager.setCurrentItem(current);

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Every page change, whether from a swipe, a thumbnail or the buttons, updates the
				// shared index, current, the gallery and the button visibility.
				SplashScreen.index = arg0;
				current = arg0;
				gallery.setSelection(arg0);
				ButtonHide(arg0, tot);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});

	}

	/**
	 * Syncs the buttons and the gallery to position i and records it in index.
	 */
	private void setImage(int i) {
		ButtonHide(i, tot);
		index = i;
		System.out.println("Image Path - " + ImagePath.get(i));
		gallery.setSelection(i);
	}

	public void onDismiss(DialogInterface arg0) {
		Utility.GC();
	}

	@Override
	public void onClick(View v) {
		// The three buttons are distinct views, so at most one of these tests matches per click.
		if (v == pre) {
			pre();
		}

		if (v == next) {
			next();
		}

		if (v == download) {
			// This escaped URL is only logged; the download dialog rebuilds it for the task.
			String url = ImagePath.get(current).toString()
					.replace(" ", "%20");
			System.out.println("PATH - " + url);
			// fileName is shared state: DownloadVideo writes to this name and deletes it, so it
			// must be set before the dialog starts the task.
			fileName = ImageName.get(current);

			// An existing file of that name counts as already saved, so only the notice is shown.
			if (!new File(Constant.PATH.SD_CARD_PHOTOS + "/" + fileName).exists()) {
				DownloadPHOTOSDialog(current);
			} else {
				SavedPHOTOSDialog();
			}
		}
	}

	/**
	 * Steps to the image after current (which follows every page change), and clamps at tot - 1 so
	 * repeated taps on the last image stay there.
	 */
	public void next() {
		current++;
		System.out.println("CURRENT NEXT " + current);
		if (current <= tot - 1) {
			gallery.setSelection(current);
			pager.setCurrentItem(current);
		} else {
			current = tot - 1;
		}
	}

	/**
	 * Mirror of next: steps back and clamps at 0, so repeated taps on the first image leave
	 * current at 0.
	 */
	public void pre() {
		current--;
		System.out.println("CURRENT PRE " + current);
		if (current >= 0) {
			gallery.setSelection(current);
			pager.setCurrentItem(current);
		} else {
			current = 0;
		}

	}

	/**
	 * Hides Previous on the first image and Next on the last; the i != this.tot - 1 test runs last
	 * and so decides Next's final state. Example: tot 5 and i 4 give Previous visible and Next
	 * hidden, while tot 1 or 0 hides both.
	 */
	private void ButtonHide(int i, int tot) {
		if (tot > 1) {
			if (i == tot) {
				next.setVisibility(View.INVISIBLE);
			} else {
				next.setVisibility(View.VISIBLE);
			}
			if (i != 0) {
				pre.setVisibility(View.VISIBLE);
			} else {
				pre.setVisibility(View.INVISIBLE);
			}
			if (i != this.tot - 1) {
				next.setVisibility(View.VISIBLE);
			} else {
				next.setVisibility(View.INVISIBLE);
			}
		} else {
			next.setVisibility(View.INVISIBLE);
			pre.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Asks before downloading; YES downloads the image at current.
	 */
	private void DownloadPHOTOSDialog(int pos) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Photo Download");
		alertDialog.setMessage("Are you sure you want to download this Photo?");
		alertDialog.setButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Prevents a second task from starting while one is still held in mDownloadVideo.
				if (mDownloadVideo == null) {
					mDownloadVideo = new DownloadVideo();
					String url = ImagePath.get(current).toString()
							.replace(" ", "%20");
					mDownloadVideo.execute(url);
				}
			}
		});

		alertDialog.setButton2("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mDownloadVideo = null;
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	/**
	 * Shown from onPostExecute only when the task reports success.
	 */
	private void INSERT_SUCCESSFULL_VIDEODIALOG() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Successful Download");
		alertDialog.setMessage("Photo is downloaded at "
				+ Constant.PATH.SD_CARD_PHOTOS + " Folder.");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	private void SavedPHOTOSDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Photo Download");
		alertDialog.setMessage("Photo is already saved");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Handles rotation in place: old views are released, the slideshow stops, and the layout for
	 * the new orientation is built; any exception is printed and swallowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {

			RemoveObjects();
			// The slideshow's timer stops here; landscape starts a new one.
			if (timer != null)
				timer.cancel();
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (mUpdateResults != null) {
					// Drops a slide already posted by the timer so it does not run against the
					// portrait layout.
					mHandler.removeCallbacks(mUpdateResults);
				}
				mHandler.sendEmptyMessage(0);

				System.out.println("Portait");
				setContentView(R.layout.zoom_image);
				memoryAllocation();
				// Returns the pager to the image the slideshow last showed, which
				// AnimateandSlideShow stored in SplashScreen.index.
				pager.setCurrentItem(SplashScreen.index);

			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				System.out.println("Landscape");
				setContentView(R.layout.zoom_image_land);
				LandscapeMode();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the landscape slideshow: a loader sized to the landscape image dimensions, Next and
	 * Previous buttons that show a slide at once, and a timer that advances the slides.
	 */
	private void LandscapeMode() {

		delay = 1000; // delay for 1 sec.

		period = 8000; // repeat every 8 sec.

		imageLoader = new ImageLoader(this, (int) getResources().getDimension(
				R.dimen.ZOOM_LAND_WIDTH), (int) getResources().getDimension(
				R.dimen.ZOOM_LAND_HEIGHT), false, R.drawable.img_loading);
		currentimageindex = SplashScreen.index;
		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the image at currentimageindex, which already points to the one after the
				// image on screen.
				AnimateandSlideShow();
			}
		});

		pre = (ImageView) findViewById(R.id.previous);
		pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AnimateandSlideShow leaves the index one past the image on screen, so going back
				// one image takes two steps. Example: with image 3 on screen the index is 4, and
				// Previous makes it 2, shows image 2 and leaves 3.
				currentimageindex = currentimageindex - 2;
				AnimateandSlideShow();
			}
		});

		try {

			mHandler = new Handler();

			mUpdateResults = new Runnable() {
				public void run() {
					AnimateandSlideShow();
				}
			};

			timer = new Timer();
			// TimerTask runs on the timer's own thread, so it posts the slide to the Handler
			// created here on the main thread, where views may be changed; the first slide comes
			// after 1000 ms, then one every 8000 ms.
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					mHandler.post(mUpdateResults);
				}
			}, delay, period);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no slide is posted after the activity is gone.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	private void AnimateandSlideShow() {
		// Wraps a negative index back from the last image, as Previous on the first one gives.
		if (currentimageindex < 0)
			currentimageindex += ImagePath.size();
		System.out.println("Current index :" + currentimageindex);
		// Stores the image being shown so a rotation to portrait opens on it.
		SplashScreen.index = currentimageindex;
		try {
			slidingimage = (ImageView) findViewById(R.id.img);
			System.out.println("PATH : " + ImagePath.get(currentimageindex));
			String url = ImagePath.get(currentimageindex).replace(" ", "%20");
			imageLoader.DisplayImage(url, slidingimage);

			slidingimage.setScaleType(ScaleType.CENTER_CROP);
			slidingimage.setLayoutParams(new FrameLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.ZOOM_LAND_WIDTH),
					(int) getResources().getDimension(
							R.dimen.ZOOM_LAND_HEIGHT)));
			System.out.println("Image Height : " + slidingimage.getHeight()
					+ " Width : " + slidingimage.getWidth());
			// Advances past the shown image and wraps to 0 after the last. Example: with 5 images,
			// showing image 4 leaves the index at 0.
			currentimageindex++;
			if (currentimageindex == ImagePath.size())
				currentimageindex = 0;
			Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
					R.anim.fade_in);
			slidingimage.startAnimation(fadeInAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the background drawables from the current views and drops the view references and
	 * the slideshow loader, so nothing from the old layout is used after setContentView replaces
	 * it.
	 */
	private void RemoveObjects() {
		unbindDrawables(pre);
		unbindDrawables(next);
		unbindDrawables(download);
		unbindDrawables(gallery);
		unbindDrawables(mContainer);
		unbindDrawables(pager);
		unbindDrawables(mTouchImageView);
		unbindDrawables(slidingimage);
		unbindDrawables(slidingimage);

		pre = null;
		next = null;
		download = null;
		gallery = null;
		zoom_controll = null;
		mContainer = null;
		pager = null;
		mTouchImageView = null;
		fileName = null;
		slidingimage = null;
		imageLoader = null;
	}

	/**
	 * Clearing the drawable's callback stops it from holding a reference to the view; null views
	 * and views without a background are skipped.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view != null && view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false, so the touch is never consumed here.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		return false;
	}

	/**
	 * Saves one image URL into the photos folder as fileName while a progress dialog covers the
	 * screen. Status is shared between the background loop and the dialog's dismiss listener:
	 * clearing it stops the copy loop, and a dismissal without a success leads to the partial file
	 * being deleted.
	 */
	private class DownloadVideo extends AsyncTask<String, Integer, Boolean> {

		/**
		 * inPostExecute is set only on success, just before onPostExecute dismisses the dialog, so
		 * the dismiss listener can tell that dismissal apart and keep the file.
		 */
		boolean Status = false, inPostExecute = false;

		@Override
		protected void onPreExecute() {
			Status = true;
			mProgressDialog = new ProgressDialog(Zoom_Image.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("Photo Downloading...");
			mProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Orientation was locked in onPreExecute; any dismissal unlocks it.
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							if (!inPostExecute) {
								Status = false;
							}
							// After a success Status stays true, so the file is kept; otherwise a
							// partly written file is deleted.
							if (!isCancelled()) {
								cancel(true);
								if (Utility.MemoryCardCheck() && !Status) {
									if (new File(
											Constant.PATH.SD_CARD_PHOTOS
													+ "/" + fileName)
											.exists()) {
										new File(
												Constant.PATH.SD_CARD_PHOTOS
														+ "/" + fileName)
												.delete();
									}
								}
							}
						}
					});
			mProgressDialog.show();
			// Locks the screen to its current orientation so the activity is not rebuilt
			// mid-download.
			if (Zoom_Image.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... aurl) {
			// With no memory card, the task fails without a network call.
			if (Utility.MemoryCardCheck()) {
				try {

					URL url = new URL(aurl[0]);
					URLConnection conexion = url.openConnection();
					conexion.connect();

					File dir = new File(Constant.PATH.SD_CARD_PHOTOS);

					if (!dir.exists()) {
						dir.mkdir();
					}

					// this will be useful so that you can show a typical 0-100%
					// progress bar
					int lenghtOfFile = conexion.getContentLength();

					// download the file

					InputStream input = conexion.getInputStream();

					FileOutputStream output = new FileOutputStream(dir + "/"
							+ fileName);

					// Copies 1 KB at a time and checks Status on each round, so a dismissal stops
					// the copy between reads.
					byte data[] = new byte[1024];

					long total = 0;

					int count = 0;

					count = input.read(data);
					while ((count != -1) && Status) {
						// total is a long, so total * 100 does not overflow an int on large files.
						// Example: 51200 of 102400 bytes reports 50.
						total += count;
						// publishing the progress....
						publishProgress((int) (total * 100 / lenghtOfFile));
						output.write(data, 0, count);
						count = input.read(data);
					}

					output.close();
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or file error reports failure, and onPostExecute then deletes
					// the partial file.
					Status = false;
				}
			}else{
				Status = false;
			}
			return Status;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			 mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			System.out.println("RESULT - " + result);
			if (result) {
				inPostExecute = true;
				INSERT_SUCCESSFULL_VIDEODIALOG();
			} else {
				if (Utility.MemoryCardCheck()) {
					if (new File(Constant.PATH.SD_CARD_PHOTOS + "/" + fileName)
							.exists()) {
						new File(Constant.PATH.SD_CARD_PHOTOS + "/" + fileName)
								.delete();
					}
				}
				Toast.makeText(Zoom_Image.this,
						Html.fromHtml("No Photo downloaded!"),
						Toast.LENGTH_SHORT).show();
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			// Dismissing here fires the dismiss listener, so inPostExecute must already be set on
			// success.
			mProgressDialog.dismiss();
			// Clears the guard so the next YES can start a new task.
			mDownloadVideo = null;
			super.onPostExecute(result);
		}
	}

	/**
	 * Thumbnail adapter for the Gallery; its count is the total passed in rather than the list
	 * size, and each item is its own position.
	 */
	public class AddImgAdp extends BaseAdapter {

		private Context cont;
		private LayoutInflater minflater;
		private String Model_Name = null;
		private int total = 0, GalItemBg;
		private ArrayList img_path = null;
		private ImageLoader mImageLoader = null;

		public AddImgAdp(Context cont, ArrayList img_path, int total) {
			this.cont = cont;
			// Reads the first attribute of the GalleryTheme styleable into GalItemBg, then
			// recycles the TypedArray, which must not be used after that.
			TypedArray a = cont.obtainStyledAttributes(R.styleable.GalleryTheme);
			GalItemBg = a.getResourceId(0, 0);
			a.recycle();
			this.img_path = img_path;
			this.total = total;
			minflater = LayoutInflater.from(cont);
			mImageLoader = new ImageLoader(
					Zoom_Image.this,
					CommonClass.getDIP(
							Zoom_Image.this,
							Zoom_Image.this.getResources().getDimension(
									R.dimen.GALLERY_IMG_WIDTH)),
					CommonClass.getDIP(
							Zoom_Image.this,
							Zoom_Image.this.getResources().getDimension(
									R.dimen.GALLERY_IMG_HEIGHT)), true,
					R.drawable.img_loading);
		}

		@Override
		public int getCount() {
			System.out.println("TOTAL -" + total);
			return total;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a view only when the Gallery offers no recycled one, then loads the
			// thumbnail for this position from the activity's ImagePath.
			if (convertView == null) {
				convertView = minflater.inflate(R.layout.custom_gallery_mob,
						null);
			}
			System.out.println("Gallery - " + img_path.get(position));
			ImageView imgview = (ImageView) convertView
					.findViewById(R.id.gallery_img);

			String url = ImagePath.get(position).toString()
					.replace(" ", "%20");
			mImageLoader.DisplayImage(url, imgview);
			imgview.setScaleType(ScaleType.FIT_XY);
			return convertView;
		}
	}

	/**
	 * Holder for a start and an end x value with plain getters and setters; memoryAllocation
	 * creates one.
	 */
	class Coordinate {
		private float startX, endX;

		public Coordinate() {

		}

		public float getStartX() {
			return startX;
		}

		public void setStartX(float startX) {
			this.startX = startX;
		}

		public float getEndX() {
			return endX;
		}

		public void setEndX(float endX) {
			this.endX = endX;
		}
	}

	/**
	 * Pager adapter with one TouchImageView page per URL; the constructor sets the activity's
	 * mImageLoader, sized to the WEB dimensions, which every page then uses.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		public MyPagerAdapter() {
			mImageLoader = new ImageLoader(Zoom_Image.this,
					(int) getResources().getDimension(R.dimen.WEB_WIDTH),
					(int) getResources().getDimension(R.dimen.WEB_HEIGHT),
					false, R.drawable.img_loading);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is made for each page; mTouchImageView keeps only the last one made,
			// which RemoveObjects releases.
			mTouchImageView = new TouchImageView(Zoom_Image.this);
			// trim drops surrounding whitespace before the spaces inside the URL are escaped.
			String url = ImagePath.get(position).toString().trim().replace(" ", "%20");
			System.out.println("Img :" + url);

			mImageLoader.DisplayImage(url, mTouchImageView);
			container.addView(mTouchImageView);
			// The view itself is the page key, which isViewFromObject checks by identity and
			// destroyItem removes.
			return mTouchImageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return ImagePath.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
