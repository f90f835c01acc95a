/*
 * Shows the magazine issues for one year. Async_megazine fetches a JSON list from the web service
 * for the ID in the launching intent and fills six parallel lists, which MagazineAdapter renders
 * as rows. Tapping a row hands the issue's URL to an ACTION_VIEW intent. The row's download icon
 * stores the chosen name in the shared field file, asks for confirmation, and then DownloadVideo
 * streams the PDF into Constant.PATH.SD_CARD_PDF. A separate WebView panel, toggled through flag,
 * sends page downloads to GetPDF, which saves them and opens them in an external PDF viewer.
 */
package org.syvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.Constant;
import org.syvilor.common.ImageLoader;
import org.syvilor.common.Utility;
import org.syvilor.common.Webservices;

public class Magazine_Subcat extends Activity {

	private TextView head_title 					= null;
	private ListView list 							= null;
	private MagazineAdapter mAdpter 				= null;
	/**
	 * The six lists below are parallel: index i in each refers to the same entry of the server's
	 * result array. Async_megazine appends to all of them together, so the adapter and click
	 * handlers can index every list with one row position.
	 */
	private ArrayList< String> image_download 		= null;
	private ArrayList< String> title 				= null;
	private ArrayList< String> hits 				= null;
	private ArrayList< String> id 					= null;
	/**
	 * filename holds the full URL with spaces encoded as %20, while pdf_filename holds the raw
	 * text after the last slash, used as the local file name.
	 */
	private ArrayList< String> filename				= null;
	private ArrayList< String> pdf_filename			= null;
	private String split[]							= null;
	private String YEAR_ID							= null;
	private String TITLE							= null;
	/**
	 * True while the WebView panel is showing instead of the list panel; onResume and
	 * onBackPressed set it back to false.
	 */
	private boolean flag 							= false;
	/**
	 * Name of the PDF last picked through a row's download icon; DownloadVideo reads it, not its
	 * arguments, to build the output path.
	 */
	private String file								= null;	
	private LinearLayout lnr_BodyBrowser 			= null;
	private LinearLayout scroll_BodyDevice 			= null;
	private WebView mWeb_PageLink 					= null;
	private static final int FILECHOOSER_RESULTCODE = 1;
	private Uri mCapturedImageURI 					= null;
	/**
	 * Shared by the WebView load progress and DownloadVideo. Each replaces it with a new dialog,
	 * and the WebView path sets it back to null when loading reaches 100.
	 */
	private ProgressDialog mProgressDialog 			= null;
	int progress 									= 0;
	/**
	 * Holds the running download task; the YES button starts a new task only when this is null,
	 * and onPostExecute clears it again.
	 */
	private DownloadVideo mDownloadVideo 			= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_subcat);
		// Must run after setContentView, because findViewById needs the inflated layout.
		memoryAllocation();
	}
	
	//---------------- Getting View Id ----------------//
	private void memoryAllocation(){
		lnr_BodyBrowser 					= (LinearLayout) findViewById(R.id.lnr_bodyBrowser);
		scroll_BodyDevice 					= (LinearLayout) findViewById(R.id.scroll_bodyDevice);
		mWeb_PageLink 						= (WebView) findViewById(R.id.web_PageLink);
		
		image_download 						= new ArrayList<String>();
		title 								= new ArrayList<String>();
		hits  								= new ArrayList<String>();
		id 									= new ArrayList<String>();
		filename 							= new ArrayList<String>();
		pdf_filename 						= new ArrayList<String>();
		list 								= (ListView) findViewById(R.id.magazine);
		
		// ID selects which year's magazines the web service returns; TITLE is only shown in the
		// header.
		YEAR_ID 							= getIntent().getStringExtra("ID");
		TITLE 								= getIntent().getStringExtra("TITLE");
		
		head_title 							= (TextView) findViewById(R.id.head_title);
		head_title.setText(TITLE);
		
		// Without a network the fetch is skipped, no adapter is set, and the list stays empty.
		if (CommonClass.CheckNetwork(Magazine_Subcat.this)) {
			new Async_megazine().execute("");
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (CommonClass.CheckNetwork(Magazine_Subcat.this)) {
					// Opens the %20-encoded URL in whatever app handles ACTION_VIEW for it, so a
					// tap views the issue rather than saving it here.
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(filename.get(position)));
					startActivity(viewIntent);
				}
			}
		});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(Magazine_Subcat.this, Home.class);
				startActivity(mIntent);
				finish();
			}
		});
	}
	
	//---------------- Pdf download dialog ----------------//
	private void DownloadPDFDialog(final  int position){
		// Confirmation before downloading the issue at position. The caller has already set file
		// to its local name, and YES passes the encoded URL from filename to DownloadVideo.
		AlertDialog mAlertDialog = new AlertDialog.Builder(Magazine_Subcat.this).create();
		mAlertDialog.setTitle("PDF Download");
		mAlertDialog.setMessage("Are you sure you want to download this PDF?");
		mAlertDialog.setButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				dialog.cancel();
				// Keeps a second YES from starting another task while mDownloadVideo still refers
				// to one.
				if(mDownloadVideo == null){
					mDownloadVideo = new DownloadVideo();
					mDownloadVideo.execute(filename.get(position).toString());
				}
			}
		});
		mAlertDialog.setButton2("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDownloadVideo = null;
				dialog.cancel();
			}
		});
		mAlertDialog.show();
	}
	
	//---------------- INSERT_SUCCESSFULL VideoDIALOG ----------------//
	private void INSERT_SUCCESSFULL_VIDEODIALOG() {
		// Message shown after DownloadVideo reports success.
		String description 	= "PDF is downloaded at "+Constant.PATH.SD_CARD_PDF+" Folder.";
		AlertDialog mAlertDialog1 = new AlertDialog.Builder( Magazine_Subcat.this).create();
		mAlertDialog1.setTitle("Successful Download");
		mAlertDialog1.setMessage(description);
		mAlertDialog1.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				dialog.cancel();
			}
		});
		mAlertDialog1.show();
	}
	
	//---------------- SavedPDFDialog ----------------//
		private void SavedPDFDialog() {
			// Shown instead of the confirmation when a file of that name already exists in the PDF
			// folder.
			String description 	= "PDF is already saved";
			AlertDialog mAlertDialog1 = new AlertDialog.Builder(Magazine_Subcat.this).create();
			mAlertDialog1.setTitle("PDF Download");
			mAlertDialog1.setMessage(description);
			mAlertDialog1.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int which) {
					dialog.cancel();
				}
			});
			mAlertDialog1.show();
		}
	
//	---------------- Method to open Weblink Page ----------------//
	 @SuppressWarnings("deprecation")
	private void LoadWebPageLink(String mUrl){

		 	// Without a network nothing changes. Otherwise the list panel is swapped for the
		 	// WebView panel, and flag records that the browser is showing.
		 	if(CommonClass.CheckNetwork(Magazine_Subcat.this)){
				 flag = true;
				 scroll_BodyDevice.setVisibility(View.GONE);
				 lnr_BodyBrowser.setVisibility(View.VISIBLE);
				 overridePendingTransition(0, 0);
				
				 mWeb_PageLink.loadUrl(mUrl);
				 mWeb_PageLink.getSettings().setJavaScriptEnabled(true);
				 mWeb_PageLink.getSettings().setPluginState(WebSettings.PluginState.ON);
				 mWeb_PageLink.getSettings().setUseWideViewPort(true);
				 mWeb_PageLink.setDownloadListener(new DownloadListener() {
					 
					 	@Override
						public void onDownloadStart(String url, String userAgent,
								String contentDisposition, String mimetype, long contentLength) {
					 		
					 		// Downloads triggered inside the page go to GetPDF, which saves and
					 		// opens them itself.
					 		new GetPDF().execute(url.trim());
						}
					});
				 
				mWeb_PageLink.setWebChromeClient(new WebChromeClient() {
					
					@Override
					public void onProgressChanged(final WebView view, final int newProgress) {
						super.onProgressChanged(view, newProgress);
						// Dialog work is posted through runOnUiThread so it touches views on the
						// main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									
									
									// The dialog is created on the first progress event of a load
									// and set back to null at 100, so the next load creates a
									// fresh one.
									if(mProgressDialog == null)
										mProgressDialog = new ProgressDialog(view.getContext());
									if(mProgressDialog != null){
										if(!mProgressDialog.isShowing()){
											mProgressDialog.show();
											mProgressDialog.setMessage("Loading...");
											mProgressDialog.setProgress(0);
											mProgressDialog.setCanceledOnTouchOutside(false);
											mProgressDialog.setCancelable(false);
										}
										// incrementProgressBy adds newProgress to the bar's
										// current value rather than setting it; the dialog closes
										// when a report of exactly 100 arrives.
										mProgressDialog.incrementProgressBy(newProgress);
										if(newProgress == 100){
											if(mProgressDialog.isShowing()){
												mProgressDialog.dismiss();
												mProgressDialog = null;
											}
										}
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					
					
					//FILE UPLOAD
					public void openFileChooser(ValueCallback<Uri> uploadMsg){
						// The one-argument form delegates to the two-argument form with an empty
						// accept type.
						openFileChooser(uploadMsg, "");
					}
					
					//FILE UPLOAD
					public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
						// Builds a chooser that offers gallery images, with camera capture added
						// as an extra initial option.
						Intent galleryIntent = new Intent();
						galleryIntent.setType("image/*");
						galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to a time-stamped JPEG at the root of external
						// storage; a time of 123 gives "Pic123new.jpg". Its Uri is kept in
						// mCapturedImageURI for when the chooser returns.
						File imageStorageDir = new File(
								Environment.getExternalStorageDirectory(),
								String.format("Pic%snew.jpg",System.currentTimeMillis()));
						mCapturedImageURI = Uri.fromFile(imageStorageDir);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,mCapturedImageURI);

						Intent chooserIntent = Intent.createChooser(
								galleryIntent, "Select or take a new Picture");
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,new Intent[] { cameraIntent });
						startActivityForResult(chooserIntent,FILECHOOSER_RESULTCODE);
					}
					
					//FILE UPLOAD (no-op)
					public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture){
					}
				});
				 
				 mWeb_PageLink.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Loading the URL in the same view and returning true keeps link
							// navigation inside this WebView rather than handing it to another
							// app.
							view.loadUrl(url);
							return true;
						}
				 });	
				 mWeb_PageLink.getSettings().setBuiltInZoomControls(true);
			}
	}
		
	 @Override
	protected void onResume() {
		super.onResume();
		System.out.println("VISIBLE");
		// Every return to this screen, including from the PDF viewer or an ACTION_VIEW activity,
		// shows the list panel again and clears flag.
		lnr_BodyBrowser.setVisibility(View.GONE);
		scroll_BodyDevice.setVisibility(View.VISIBLE);
		flag = false;
	}
	 
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When the WebView panel was showing, the panels and flag are reset to the list state.
		if(flag){
			System.out.println("VISIBLE");
			lnr_BodyBrowser.setVisibility(View.GONE);
			scroll_BodyDevice.setVisibility(View.VISIBLE);
			flag = false;
		}else{
			finish();
		}
	}
	
//	---------------- Asynctask Class ----------------//
	public class Async_megazine extends AsyncTask< String, String, String> {
			/**
			 * This field shadows the activity's mProgressDialog, so the loading indicator is
			 * separate from the WebView and download dialogs.
			 */
			private ProgressDialog mProgressDialog = null;
				
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressDialog = new ProgressDialog(Magazine_Subcat.this);
				mProgressDialog.setMessage("LOADING DATA");
				mProgressDialog.show();
			}
		
			@Override
			protected String doInBackground(String... params) {
				// Runs on a background thread; the result is the raw response text, and a null
				// result is handled in onPostExecute.
				return Webservices.getMagazine_subcat(YEAR_ID);
			}
		
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				
				Log.i("Result", String.valueOf(result));
				
				// A null result, a status other than "ok", or a JSON error sets no adapter. An
				// exception partway through the loop leaves the earlier rows appended to the
				// lists, but the adapter is still not created.
				if(result != null){
					System.out.println("MAGAZINE SUBCAT Result : "+result);
					try {
						JSONObject mJsonObject = new JSONObject(result);
						String mStatus = mJsonObject.getString("status");
						
						// Expected shape is
						// {"status":"ok","result":[{id,title,image_download,hits,filename},...]};
						// a missing key throws and lands in the catch below.
						if (mStatus.equals("ok")) {
							JSONArray mJsonArray = mJsonObject.getJSONArray("result");
							
							for (int i = 0; i < mJsonArray.length(); i++) {
								JSONObject ResObject = mJsonArray.getJSONObject(i);
								id.add(ResObject.getString("id"));
								title.add(ResObject.getString("title"));
								image_download.add(ResObject.getString("image_download").replace(" ", "%20"));
								hits.add(ResObject.getString("hits"));
							    filename.add(ResObject.getString("filename").replace(" ", "%20"));
							    
							    String fn = ResObject.getString("filename").substring(0, ResObject.getString("filename").lastIndexOf('/')+1);
							    split = ResObject.getString("filename").split(fn);
							    pdf_filename.add(ResObject.getString("filename").substring(fn.length()));
							}
							
							// The adapter reads the lists directly, so it is built only after
							// every row has been appended.
							mAdpter = new MagazineAdapter(Magazine_Subcat.this);
							list.setAdapter(mAdpter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
	}
	
//	---------------- Adapter For Listing Magazines----------------//
	public class MagazineAdapter extends BaseAdapter{
		private LayoutInflater minflater 	= null;
		private ImageLoader mImageLoader 	= null;
		private Context mContext 			= null;
		
		public MagazineAdapter(Context c) {
			mContext 		= c;
			minflater 		= (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// ImageLoader is given the thumbnail width and height from dimension resources, each
			// passed through CommonClass.getDIP.
			mImageLoader 	= new ImageLoader(mContext, CommonClass.getDIP(mContext,getResources().getDimension(R.dimen.MAGAZINE_IMG_WIDTH)), CommonClass.getDIP(mContext, getResources().getDimension(R.dimen.MAGAZINE_IMG_HEIGHT)),false, R.drawable.img_loading);
		}
	
		@Override
		public int getCount() {
			// title drives the row count; the other lists match it because each response row
			// appends to all of them together.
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
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, and the image, texts and click listener are all set again
			// below so a reused row shows only its own data.
			if (convertView == null)
				convertView = minflater.inflate(R.layout.magazine_subcat_list, null);
			
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			mImageLoader.DisplayImage(image_download.get(position), img);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			TextView heading = (TextView) convertView.findViewById(R.id.heading);
			TextView hint	 = (TextView) convertView.findViewById(R.id.hint);
			
			heading.setText(title.get(position).toString());
			hint.setText("Hits : "+hits.get(position).toString());
			
			ImageView img_dwnload = (ImageView) convertView.findViewById(R.id.download);
			img_dwnload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// file is set before either dialog because DownloadVideo builds its output
					// file from this field. The existence check looks in SD_CARD_PDF with a slash
					// separator.
					file = pdf_filename.get(position);
					File mFile = new File(Constant.PATH.SD_CARD_PDF+"/"+file);
					if(!mFile.exists()){
						DownloadPDFDialog(position);
					}else{
						SavedPDFDialog();
					}
				}
			});
			
			return convertView;
		}
	}
	
//	---------- AsyncTask to Download PDF from Server ----------//
	private class DownloadVideo extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Status is set true in onPreExecute and cleared on any failure, or when the dialog is
		 * dismissed before a successful onPostExecute; the read loop polls it to stop early.
		 * inPostExecute marks a dismissal that comes from onPostExecute itself, so a finished
		 * download is not treated as aborted.
		 */
		boolean Status 			= false;
		boolean inPostExecute 	= false;
		
		@Override
		protected void onPreExecute() {

			Status 				= true;
			mProgressDialog 	= new ProgressDialog(Magazine_Subcat.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("PDF Downloading...");
			// Dismissal releases the orientation lock. If the dialog closed before a successful
			// onPostExecute, it also clears Status, cancels the task and removes the file when the
			// memory card check passes.
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					if (!inPostExecute)
						Status = false;
					
					if (!isCancelled()) {
						cancel(true);
						if(Utility.MemoryCardCheck() && !Status)
							if(new File(Constant.PATH.SD_CARD_PDF+file).exists())
								new File(Constant.PATH.SD_CARD_PDF+file).delete();
					}
				}
			});
			mProgressDialog.show();
			// Locking the current orientation keeps a rotation from recreating the activity
			// mid-download. SCREEN_ORIENTATION_UNSPECIFIED releases the lock.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... args) {
			
			try {

				// Without a memory card nothing is fetched and the task returns false.
				if (Utility.MemoryCardCheck()) {
					URL url				= new URL(args[0]);
					URLConnection urlConnect= url.openConnection();
					
					urlConnect.connect();
					
					File mFile_Path		= new File(Constant.PATH.SD_CARD_PDF);
					if (!mFile_Path.exists())
						mFile_Path.mkdir();
					
					File mFile_Out		= new File(mFile_Path, file);
					// The canonical parent must equal the PDF folder, so a name with separators or
					// ".." is refused before any bytes are read. For example, "../x.pdf" resolves
					// outside SD_CARD_PDF and the task returns false.
					File mParent_Out	= mFile_Out.getCanonicalFile().getParentFile();
					if (mParent_Out == null || !mParent_Out.equals(mFile_Path.getCanonicalFile())) {
						Status 		= false;
						return Status;
					}
					
					// Progress is the running total times 100 over the reported length: 51200 of
					// 102400 bytes gives 50.
					int fileSize		= urlConnect.getContentLength();
					InputStream mInputStream			= urlConnect.getInputStream();
					FileOutputStream mFileOutputStream	= new FileOutputStream(mFile_Out);
					byte[] buffer = new byte[1024];

					int bufferLength = 0;
					long total = 0;
					while ((bufferLength = mInputStream.read(buffer)) != -1) {
						// Checked on each chunk, so a dismissal on the UI thread stops the copy,
						// and the task then returns false.
						if(!Status){
							break;
						}
						total += bufferLength;
						publishProgress((int) ((total * 100) / fileSize));
						mFileOutputStream.write(buffer, 0, bufferLength);
					}
					mFileOutputStream.close();
					mInputStream.close();
				} else {
					Status 		= false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Status 			= false;// Exception
			}
			return Status;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Runs on the UI thread with the percentage published from doInBackground.
			mProgressDialog.setProgress(progress[0]);
		}
		
		@Override
		protected void onPostExecute(final Boolean RESULT) {
			System.out.println("RESULT - "+RESULT);
			// On failure, a leftover file is deleted when the card check passes and a toast is
			// shown. In both cases the orientation lock is released and mDownloadVideo is cleared,
			// so the next YES can start a download.
			if (RESULT) {
				// Set before the dismiss below, so the dismiss handler leaves Status true and
				// keeps the downloaded file.
				inPostExecute 	= true;
				INSERT_SUCCESSFULL_VIDEODIALOG();
			}
			else{
				if(Utility.MemoryCardCheck())
					if(new File(Constant.PATH.SD_CARD_PDF+file).exists())
						new File(Constant.PATH.SD_CARD_PDF+file).delete();
				Toast.makeText(Magazine_Subcat.this, Html.fromHtml("No PDF downloaded!"),Toast.LENGTH_SHORT).show();
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			mProgressDialog.dismiss();
			mDownloadVideo = null;
			super.onPostExecute(RESULT);
		}
	}
	
	 //----------------- PDF Download --------------//
		private class GetPDF extends AsyncTask<String, Boolean, Boolean> {

			/**
			 * Output path set in doInBackground and read by onPostExecute to open the saved file.
			 */
			private String Pdf_Path = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params) {

				try {
					String url = params[0];
					// Page downloads go to an SVG folder at the external storage root. Each is
					// named from the URL's hashCode, so the same URL maps to the same file and
					// overwrites it: a hash of 42 gives SVG42PDF.pdf.
					File file = new File(Environment.getExternalStorageDirectory() + "/SVG");
					if (!file.exists()) {
						file.mkdir();
					}

					System.out.println("URL :" + url);

					// Any exception from this stream or from the copy makes the task return false.
					InputStream inputStream = Utility.PostConnectionInputStream(url);
					Pdf_Path = file + String.format("/SVG%sPDF.pdf", String.valueOf(url.hashCode()));
					FileOutputStream fileOutputStream = new FileOutputStream(Pdf_Path);

					byte[] buffer = new byte[1024];

					while (true) {

						int byteCount = inputStream.read(buffer);
						if (byteCount == -1)
							break;

						fileOutputStream.write(buffer, 0, byteCount);
					}

					fileOutputStream.close();
					inputStream.close();
					return true;
				} catch (Exception mException) {
					mException.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {

				// Opens the file with an activity registered for application/pdf. If none exists,
				// startActivityForResult throws ActivityNotFoundException, and the catch below
				// shows a toast and the custom_pdf_download dialog.
				if (result) {
					System.out.println("Download PDF -" + result);

					try {
						File mFile = new File(Pdf_Path);
						Uri path = Uri.fromFile(mFile);
						Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
						pdfIntent.setDataAndType(path, "application/pdf");
						startActivityForResult(pdfIntent, 10);
						
					} catch (Exception mException) {
						mException.printStackTrace();
						Toast.makeText(Magazine_Subcat.this, "PDF Viewer Not Found in Your Device", Toast.LENGTH_SHORT).show();
						
						final Dialog Alert_Box_Promo = new Dialog(Magazine_Subcat.this);
				       	 Alert_Box_Promo.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    	 Alert_Box_Promo.setContentView(R.layout.custom_pdf_download);
				    	 
				    	 Button btn_ok = (Button) Alert_Box_Promo.findViewById(R.id.ok);
				    	 btn_ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Alert_Box_Promo.dismiss();
							}
						});
				    	Alert_Box_Promo.show();
					}
				} else {
					// Shown when saving the page download failed.
					Toast.makeText(Magazine_Subcat.this, "PDF can not be opened", Toast.LENGTH_SHORT).show();
				}

				super.onPostExecute(result);
			}
		}
}
