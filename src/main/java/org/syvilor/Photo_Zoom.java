/*
 * Shows a dialog that displays one image at a time in a WebView, with a Gallery strip of
 * thumbnails, previous and next buttons, horizontal swipes and a save button that downloads the
 * current image to a folder on the memory card. The constructor sizes the window, attaches the
 * gallery adapter and shows the starting index. Gallery selection, button clicks and swipes all
 * update the shared current index and go through setImage. Saving hashes the current URL into
 * intFileName and asks for confirmation, then runs DownloadVideo, which streams the file behind a
 * progress dialog and deletes partial output when the download fails or the dialog is dismissed
 * early.
 */
package org.syvilor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.syvilor.common.CommonClass;
import org.syvilor.common.Constant;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Utility;

public class Photo_Zoom extends Dialog implements DialogInterface.OnDismissListener,
		View.OnClickListener, View.OnTouchListener {
	private WebView mWebViewZoom = null;
	private ImageView pre = null, next = null, close = null, download = null;
	/**
	 * current is the shown position, shared by the click, swipe and gallery handlers; index
	 * mirrors it inside setImage; tot is the count supplied by the caller and bounds all
	 * navigation.
	 */
	private int current = 0, index = 0, tot = 0;
	private Context con = null;
	private float startX = 0, endX = 1;
	private ArrayList<String> ImagePath = null;
	/**
	 * Set by a one-finger ACTION_MOVE in onTouch and cleared on ACTION_UP, so a tap without
	 * movement never counts as a swipe.
	 */
	private boolean move = false;
	private Coordinate coordinate = null;
	private Gallery gallery = null;
	/**
	 * Hash of the current image URL, used as the saved file's base name; onClick, the download
	 * task and its cleanup all read it.
	 */
	private int intFileName = 0;
	private ProgressDialog mProgressDialog = null;
	int progress = 0;
	/**
	 * Non-null while a download runs, so a second YES tap does not start another task.
	 */
	private DownloadVideo mDownloadVideo = null;

	@SuppressLint("SetJavaScriptEnabled")
	public Photo_Zoom(final Context c, final ArrayList<String> Img,
			final int CURRENT_VAL, int TOTAL_VAL) {
		super(c);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xwebview);
		con = c;
		coordinate = new Coordinate();
		ImagePath = new ArrayList<String>();
		// The caller's list is kept by reference, so setImage and the adapter read whatever that
		// list holds.
		ImagePath = Img;
		current = CURRENT_VAL;
		tot = TOTAL_VAL;

		pre = (ImageView) findViewById(R.id.previous);
		next = (ImageView) findViewById(R.id.next);
		close = (ImageView) findViewById(R.id.close);
		download = (ImageView) findViewById(R.id.save);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		close.setOnClickListener(this);
		download.setOnClickListener(this);
		// Window size comes from dimension resources converted by CommonClass.getDIP; a separate
		// height resource is used from Honeycomb on.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = 0;
		params.width = CommonClass.getDIP(con, c.getResources().getDimension(
				R.dimen.ZOOM_WEB_WIDTH));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			params.height = CommonClass.getDIP(con, c.getResources()
					.getDimension(R.dimen.ZOOM_WEB_GREATER_HEIGHT));
		} else {
			params.height = CommonClass.getDIP(con, c.getResources()
					.getDimension(R.dimen.ZOOM_WEB_LESS_HEIGHT));
		}
		params.y = 0;

		this.getWindow().setAttributes(params);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOnDismissListener(this);

		gallery = (Gallery) findViewById(R.id.gallery);
		// The adapter reports tot items and getView indexes the image list by position, so
		// TOTAL_VAL must not exceed Img.size().
		gallery.setAdapter(new AddImgAdp(c, Img, tot));
		gallery.setSelection(current, true);
		System.out.println("CURRENT " + current + " size - " + tot);
		// Shows the starting image directly; the selection listener is registered only after this
		// call.
		setImage(current);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				current = position;
				setImage(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The dialog shows itself, so callers only construct it.
		show();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setImage(int position) {
		ButtonHide(position, tot);
		index = position;
		System.out.println("Image Path - " + ImagePath.get(index));
		mWebViewZoom = (WebView) findViewById(R.id.webView);
		mWebViewZoom.setVisibility(View.VISIBLE);
		mWebViewZoom.getSettings().setBuiltInZoomControls(false);
		mWebViewZoom.getSettings().setJavaScriptEnabled(true);
		mWebViewZoom.getSettings().setSupportZoom(true);
		mWebViewZoom.getSettings().setLightTouchEnabled(true);
		mWebViewZoom.setOnTouchListener(this);

		mWebViewZoom
				.loadDataWithBaseURL(
						"",
						"<img src= '"
								+ TextUtils.htmlEncode(ImagePath.get(index))
								+ "' width='260'height='245' />",
						"text/html", "utf-8", null);
		// Keeps the thumbnail strip in line when navigation came from the buttons or a swipe.
		gallery.setSelection(position);
	}

	/**
	 * Runs on every way of closing (close button, back, or a touch outside), releases the WebView
	 * and then calls Utility.GC.
	 */
	public void onDismiss(DialogInterface dialog) {
		if (mWebViewZoom != null) {
			mWebViewZoom.destroy();
			mWebViewZoom = null;
		}
		Utility.GC();
	}

	public void onClick(View v) {
		if (v == pre) {
			pre();
		}
		if (v == next) {
			next();
		}
		if (v == close) {
			dismiss();
		}
		if (v == download) {
			// String.hashCode maps the same URL to the same name every time, so a second save
			// finds the file and shows the already-saved message; the name may be negative, for
			// example -123.jpg.
			intFileName = ImagePath.get(current).toString().hashCode();
			System.out.println("File Name - " + intFileName);
			System.out.println("File Name 2 - " + Constant.PATH.SD_CARD_PHOTOS + "-"
					+ intFileName + ".jpg");
			if (!new File(Constant.PATH.SD_CARD_PHOTOS + "/" + intFileName + ".jpg")
					.exists()) {
				DownloadPHOTOSDialog(current);
			} else {
				SavedPHOTOSDialog();
			}
		}
	}

	/**
	 * Advances and shows the next image; past the end it clamps without redrawing, e.g. with tot 5
	 * and current 4, current becomes 5 and then 4 again.
	 */
	public void next() {
		current++;
		System.out.println("CURRENT NEXT " + current);
		if (current <= tot - 1)
			setImage(current);
		else
			current = tot - 1;
	}

	/**
	 * Steps back and shows the image; from 0 it goes to -1 and is reset to 0 without redrawing.
	 */
	public void pre() {
		current--;
		System.out.println("CURRENT PRE " + current);
		if (current >= 0)
			setImage(current);
		else
			current = 0;
	}

	/**
	 * Hides next at the last position (tot - 1) and pre at position 0; with one image or none,
	 * both stay hidden. The final check against this.tot - 1 decides next's state.
	 */
	private void ButtonHide(int Cur, int tot) {
		if (tot > 1) {
			if (Cur == tot) {
				next.setVisibility(View.INVISIBLE);
			} else {
				next.setVisibility(View.VISIBLE);
			}
			if (Cur != 0) {
				pre.setVisibility(View.VISIBLE);
			} else {
				pre.setVisibility(View.INVISIBLE);
			}
			if (Cur != this.tot - 1) {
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
	 * Thumbnail adapter for the gallery: the count is the supplied total, items and ids are the
	 * positions, and each cell loads its image through an ImageLoader sized by the magazine image
	 * dimensions, with img_loading as the placeholder.
	 */
	public class AddImgAdp extends BaseAdapter {
		private String Model_Name = null;
		private int total = 0;
		private Context cont;
		int GalItemBg;
		private LayoutInflater minflater;
		private ArrayList img_path = null;
		private ImageLoader mImageLoader = null;

		public AddImgAdp(Context c, ArrayList Path, int tot) {
			cont = c;
			TypedArray a = c
					.obtainStyledAttributes(R.styleable.GalleryTheme);
			// Reads the first GalleryTheme attribute as a resource id, 0 if it is unset, and
			// recycles the typed array straight after.
			GalItemBg = a.getResourceId(0, 0);
			a.recycle();
			img_path = Path;
			total = tot;
			minflater = LayoutInflater.from(c);
			mImageLoader = new ImageLoader(con, CommonClass.getDIP(con,
					con.getResources().getDimension(R.dimen.MAGAZINE_IMG_WIDTH)),
					CommonClass.getDIP(con,
							con.getResources().getDimension(
									R.dimen.MAGAZINE_IMG_HEIGHT)), true,
					R.drawable.img_loading);
		}

		public int getCount() {
			System.out.println("TOTAL -" + total);
			return total;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = minflater.inflate(R.layout.custom_gallery_mob,
						null);
			}
			System.out.println("Gallery - " + img_path.get(position));

			ImageView img = (ImageView) convertView
					.findViewById(R.id.gallery_img);

			// Spaces become %20 before loading; all other characters pass through unchanged.
			String URL = ImagePath.get(position).toString().replace(" ", "%20");
            mImageLoader.DisplayImage(URL, img);
			img.setScaleType(ImageView.ScaleType.FIT_XY);

			return convertView;
		}

	}

	/**
	 * Chooses between zoom, swipe and normal WebView handling. Two or more pointers turn on
	 * built-in zoom and pass the event on. A one-finger move while the page scale is at most the
	 * screen density marks a swipe and consumes the event. That move check also needs the stored
	 * start and end x to differ, which compares this gesture's start with the previous gesture's
	 * end. ACTION_DOWN records the start x. ACTION_UP after a swipe compares the two: a smaller
	 * end x calls next, a larger one calls pre, and an equal one does nothing.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		mWebViewZoom.invalidate();
		System.out.println("WEB VIEW HEIGHT - " + mWebViewZoom.getScale());
		if (event.getPointerCount() > 1) {
			System.out.println("ZOOM");
			mWebViewZoom.getSettings().setBuiltInZoomControls(true);
			return false;

		} else if (event.getPointerCount() == 1
				&& (event.getAction() == MotionEvent.ACTION_MOVE)
				&& mWebViewZoom.getScale() <= con.getResources()
						.getDisplayMetrics().density
				&& coordinate.startX != coordinate.endX) {
			System.out
					.println("MOVE " + coordinate.getStartX() + "  " + coordinate.getEndX());
			move = true;
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			coordinate.setStartX(event.getX());
			if (!mWebViewZoom.hasFocus()) {
				mWebViewZoom.requestFocus();
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP && move == true) {

			coordinate.setEndX(event.getX());
			if (coordinate.getStartX() > coordinate.getEndX()) {
				next();
			}
			if (coordinate.getStartX() < coordinate.getEndX()) {
				pre();
			}
			move = false;
		}

		return false;

	}

	/**
	 * Holds the x positions of a swipe's down and up events; both start at 0.
	 */
	class Coordinate {

		private float startX, endX;

		public Coordinate() {
		}

		public float getStartX() {
			return startX;

		}

		public void setStartX(float startx) {
			this.startX = startx;
		}

		public float getEndX() {
			return endX;

		}

		public void setEndX(float endx) {
			this.endX = endx;
		}

	}

	/**
	 * Asks for confirmation before saving the image at pos; NO clears mDownloadVideo and YES
	 * starts a download.
	 */
	private void DownloadPHOTOSDialog(final int pos) {
		AlertDialog alertDialog = new AlertDialog.Builder(con).create();

		// Setting Dialog Title
		alertDialog.setTitle("Photo Download");

		alertDialog.setMessage("Are you sure you want to download this Photo?");

		// Setting YES Button
		alertDialog.setButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Skips starting a task when one is already running.
				if (mDownloadVideo == null) {
					mDownloadVideo = new DownloadVideo();
					mDownloadVideo.execute(ImagePath.get(pos).toString());
				}
			}
		});

		// Setting Cancel Button
		alertDialog.setButton2("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDownloadVideo = null;
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Downloads one URL into SD_CARD_PHOTOS as intFileName.jpg. Status is both the result and a
	 * stop flag: onPreExecute sets it true, the copy loop runs only while it stays true, and
	 * dismissing the progress dialog before onPostExecute clears it.
	 */
	private class DownloadVideo extends AsyncTask<String, Integer, Boolean> {
		boolean Status = false, inPostExecute = false;

		@Override
		protected void onPreExecute() {
			Status = true;
			mProgressDialog = new ProgressDialog(con);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("Photo Downloading...");
			// Runs on any dismissal and resets the Activity's requested orientation, so con must
			// be an Activity. If onPostExecute has not begun, Status is cleared. If the task is
			// not yet cancelled, it is cancelled, and with a memory card present and Status false
			// the partial file is deleted.
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity) con)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					if (!inPostExecute)
						Status = false;
					if (!isCancelled()) {
						cancel(true);
						if (Utility.MemoryCardCheck() && !Status)
							if (new File(Constant.PATH.SD_CARD_PHOTOS + intFileName
									+ ".jpg").exists()) {
								new File(Constant.PATH.SD_CARD_PHOTOS + intFileName
										+ ".jpg").delete();
							}
					}
				}
			});
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... FilePath) {
			if (Utility.MemoryCardCheck()) {
				try {
					URL url = new URL(FilePath[0]);
					URLConnection conexion = url.openConnection();
					conexion.connect();
					File Path = new File(Constant.PATH.SD_CARD_PHOTOS);
					if (!Path.exists()) {
						Path.mkdir();
					}

					// Progress is the percentage total*100/length, e.g. 512 of 2048 bytes gives
					// 25; total is a long so the product does not overflow on large files.
					int lenghtOfFile = conexion.getContentLength();

					InputStream input = conexion.getInputStream();
					FileOutputStream output = new FileOutputStream(Path + "/"
							+ intFileName + ".jpg");

					byte data[] = new byte[1024];
					long total = 0;
					int count = 0;
					// Status is tested after each read, so clearing it stops the copy before the
					// next chunk is written.
					while ((count = input.read(data)) != -1 && Status) {
						total += count;
						// publishing the progress....
						publishProgress((int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}
					output.close();
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure makes the task report false, and onPostExecute then deletes the
					// partial file.
					Status = false;
				}
			} else {
				Status = false;
			}
			return Status;
		}

		protected void onProgressUpdate(Integer... progress) {
			// setting progress percentage
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			System.out.println("RESULT - " + result);
			if (result) {
				// Set before the dismiss below, so the dismiss listener keeps Status true and
				// leaves the saved file in place.
				inPostExecute = true;
				INSERT_SUCCESSFULL_VIDEODIALOG();
			} else {
				if (Utility.MemoryCardCheck())
					if (new File(Constant.PATH.SD_CARD_PHOTOS + intFileName + ".jpg")
							.exists()) {
						new File(Constant.PATH.SD_CARD_PHOTOS + intFileName + ".jpg")
								.delete();
					}
				Toast.makeText(con,
						Html.fromHtml("No Photo downloaded!"),
						Toast.LENGTH_SHORT).show();
			}
			mProgressDialog.dismiss();
			// Clearing the reference lets a later YES start a new download.
			mDownloadVideo = null;
			super.onPostExecute(result);
		}

	}

	/**
	 * Tells the user the download succeeded and which folder holds the file.
	 */
	private void INSERT_SUCCESSFULL_VIDEODIALOG() {
		AlertDialog alertDialog = new AlertDialog.Builder(con).create();

		// Setting Dialog Title
		alertDialog.setTitle("Successful Download");

		alertDialog.setMessage("Photo is downloaded at "
				+ Constant.PATH.SD_CARD_PHOTOS + " Folder.");

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Shown instead of a download when a file for the current URL already exists.
	 */
	private void SavedPHOTOSDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(con).create();

		// Setting Dialog Title
		alertDialog.setTitle("Photo Download");

		alertDialog.setMessage("Photo is already saved");

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

}
