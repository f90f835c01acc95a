/*
 * Shows a list of ringtones fetched from a web service and lets the user play or download each
 * one. onCreate starts getRingtone, which parses the JSON reply into four parallel lists and then
 * attaches RingtoneAdapter, so every row reads those lists by the same position. The play and
 * download handlers build a local file name from the hash code of the entry's URL, and check
 * whether that .mp3 already exists under the ringtone folder. A download passes through a
 * confirmation dialog into DownloadVideo, which streams the file and reports progress. intFileName
 * and mDownloadVideo are activity state shared by the click handlers, the dialogs and the task.
 */
package org.syvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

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
import org.syvilor.common.Utility;
import org.syvilor.common.Webservices;

public class RingTone extends Activity {
	private ListView list = null;
	private RingtoneAdapter ringAdpter = null;
	/**
	 * Parallel lists filled together in getRingtone.onPostExecute, so index i in each one
	 * describes the same ringtone; file_id's size is the row count.
	 */
	private ArrayList<String> file_id = null, file_title = null, url_download = null, downloads = null;
	/**
	 * Hash-based file name of the last entry that was played or downloaded. The row handlers set
	 * it, and DownloadVideo reads it later to build the output and cleanup paths.
	 */
	private int intFileName = 0;
	/**
	 * Download progress dialog, created in DownloadVideo.onPreExecute, advanced by
	 * onProgressUpdate and dismissed in onPostExecute.
	 */
	private ProgressDialog mProgressDialog = null;
	int progress = 0;
	/**
	 * Running download task or null; the YES button starts a new one only while this is null.
	 */
	private DownloadVideo mDownloadVideo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtone);
		file_id = new ArrayList<String>();
		file_title = new ArrayList<String>();
		url_download = new ArrayList<String>();
		downloads = new ArrayList<String>();

		// Fetches only when CommonClass.CheckNetwork passes, otherwise the lists stay empty and no
		// adapter is set. onPostExecute runs on the main thread after onCreate returns, so list
		// and ringAdpter below are assigned before it uses them.
		if (CommonClass.CheckNetwork(this))
			new getRingtone().execute("");

		list = (ListView) findViewById(R.id.ringtone);
		ringAdpter = new RingtoneAdapter(this);

		findViewById(R.id.home).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home opens the Home screen and closes this one, while back only closes this one.
				Intent in = new Intent(RingTone.this, Home.class);
				startActivity(in);
				RingTone.this.finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RingTone.this.finish();
			}
		});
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

	public class RingtoneAdapter extends BaseAdapter {
		private LayoutInflater minflater = null;
		private ImageView play = null, download = null;
		private Context mContext = null;

		public RingtoneAdapter(Context Context) {
			mContext = Context;
			minflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// file_title and url_download are read by the same position, so they must stay as long
			// as file_id.
			return file_id.size();
		}

		@Override
		public Object getItem(int position) {
			return file_id.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.i("SIZE", file_id.size() + "");

			View view = convertView;
			TextView ring = null;
			// A recycled convertView is reused; the listeners and title are set again below on
			// every call, so the row matches its current position.
			if (view == null) {
				view = minflater.inflate(R.layout.ringtone_list, null);
			}

			play = (ImageView) view.findViewById(R.id.play);
			download = (ImageView) view.findViewById(R.id.download);

			play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Spaces become %20 before hashing, as in the download handler, so both derive
					// the same name, e.g. "a b" and "a%20b" both map to the hash of "a%20b" plus
					// ".mp3". String.hashCode can be negative, giving names such as "-42.mp3".
					intFileName = url_download.get(position).toString().replace(" ", "%20").hashCode();
					if (!(new File(Constant.PATH.SD_CARD_RINGTONE + "/" + intFileName + ".mp3").exists())) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url_download.get(position)), "audio/*");
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + Constant.PATH.SD_CARD_RINGTONE + "/" + intFileName
								+ ".mp3"), "audio/*");
						startActivity(intent);
					}

				}
			});

			download.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = url_download.get(position).toString().replace(" ", "%20");
					intFileName = url.hashCode();
					System.out.println("File Name - " + intFileName);
					System.out.println("File Name 2 - " + Constant.PATH.SD_CARD_RINGTONE + "/" + intFileName + ".mp3");
					// The confirmation dialog appears only when the file is absent; otherwise the
					// user is told it is already saved.
					if (!(new File(Constant.PATH.SD_CARD_RINGTONE + "/" + intFileName + ".mp3").exists()))
						DownloadRingtoneDialog(position);
					else
						SavedRingtoneDialog();
				}
			});
			ring = (TextView) view.findViewById(R.id.ring);
			ring.setText(file_title.get(position).toString());
			return view;
		}
	}

	/**
	 * Fetches the ringtone list off the main thread while a "LOADING DATA" dialog is shown.
	 */
	private class getRingtone extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(RingTone.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			String result = Webservices.getRingtone();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			Log.i("Result", String.valueOf(result));

			// A null result leaves the list without an adapter. A status other than "ok" still
			// sets the adapter on empty lists. A parse error part way through keeps the rows
			// already added but skips setAdapter.
			if (result != null) {
				System.out.println("Ringtone Result : " + result);
				try {
					JSONObject jsonObj = new JSONObject(result);
					String status = jsonObj.getString("status");
					if (status.equals("ok")) {
						JSONArray jA = jsonObj.getJSONArray("result");
						for (int i = 0; i < jA.length(); i++) {
							JSONObject json = jA.getJSONObject(i);
							// All four values are added per item in the same order; a missing key
							// makes getString throw and ends the loop.
							file_id.add(json.getString("file_id"));
							file_title.add(json.getString("file_title"));
							url_download.add(json.getString("url_download"));
							downloads.add(json.getString("downloads"));
						}
					}
					list.setAdapter(ringAdpter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	private void DownloadRingtoneDialog(final int index) {
		final AlertDialog alert = new AlertDialog.Builder(RingTone.this).create();
		alert.setTitle("Ringtone Download");
		alert.setMessage("Are you sure you want to download this Ringtone?");
		alert.setButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Starts a task only if none is recorded; the URL is encoded the same way as in
				// the file name derivation.
				if (mDownloadVideo == null) {
					mDownloadVideo = new DownloadVideo();
					String url = url_download.get(index).toString().replace(" ", "%20");
					mDownloadVideo.execute(url);
				}

			}
		});
		alert.setButton2("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// NO clears the field, so a later YES can start a task.
				mDownloadVideo = null;
				dialog.cancel();
			}
		});
		alert.show();
	}

	/**
	 * Streams a URL into the ringtone folder under the intFileName name, showing a horizontal
	 * progress dialog.
	 */
	private class DownloadVideo extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Status is both the keep-going flag checked by the copy loop and the task result.
		 * inPostExecute tells the dismiss listener that the dismissal comes from a finished
		 * download.
		 */
		boolean Status = false, inPostExecute = false;

		@Override
		protected void onPreExecute() {
			Status = true;
			mProgressDialog = new ProgressDialog(RingTone.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("Ringtone Downloading...");
			// If the dialog is dismissed before inPostExecute is set, Status is cleared and the
			// partial file is deleted. After a successful finish, Status stays true and the file
			// is kept.
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!inPostExecute)
						Status = false;
					if (!isCancelled()) {
						cancel(true);
						if (Utility.MemoryCardCheck() && !Status) {
							if ((new File(Constant.PATH.SD_CARD_RINGTONE + intFileName + ".mp3").exists()))
								(new File(Constant.PATH.SD_CARD_RINGTONE + intFileName + ".mp3")).delete();
						}
					}
				}
			});
			mProgressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... Url) {

			File file = null;
			// Without a memory card nothing is fetched and the task returns false.
			if (Utility.MemoryCardCheck()) {
				try {
					URL url = new URL(Url[0]);
					URLConnection connection = url.openConnection();
					connection.connect();

					file = new File(Constant.PATH.SD_CARD_RINGTONE);
					if (!file.exists()) {
						// mkdir creates only the last level of the folder path.
						file.mkdir();
					}
					// lenghtOfFile is used for calculating download progress
					int lenghtOfFile = connection.getContentLength();
					// InputStream is used for downloading
					InputStream input = connection.getInputStream();
					// Fileoutputstream open here in try catch block.
					FileOutputStream f = new FileOutputStream(file + "/" + intFileName + ".mp3");

					byte[] buffer = new byte[1024];
					long total = 0;
					// Here is the code to retrieve and write the data
					int len = 0;
					// Each pass reads up to 1024 bytes; copying stops at end of stream or once the
					// dismiss listener clears Status.
					while ((len = input.read(buffer)) != -1 && Status) {
						total += len;
						// Percentage is bytes so far over Content-Length, e.g. 512000 of 1024000
						// gives 50. total is a long, so total * 100 cannot overflow for large
						// files.
						publishProgress((int) (total * 100 / lenghtOfFile));

						f.write(buffer, 0, len);
					}
					f.close();
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
					Status = false;
				}
			} else {
				Status = false;
			}
			return Status;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setProgress(values[0]);
		}

		protected void onPostExecute(Boolean result) {
			System.out.println("RESULT - " + result);
			if (result) {
				inPostExecute = true;
				INSERT_SUCCESSFULL_VIDEODIALOG();
			} else {
				if (Utility.MemoryCardCheck()) {
					if ((new File(Constant.PATH.SD_CARD_RINGTONE + intFileName + ".mp3").exists()))
						(new File(Constant.PATH.SD_CARD_RINGTONE + intFileName + ".mp3")).delete();
				}
				Toast.makeText(RingTone.this, Html.fromHtml("No Ringtone downloaded!"), Toast.LENGTH_SHORT).show();
			}
			// This dismissal triggers the listener set in onPreExecute; on success, inPostExecute
			// is already true, so Status stays true and the file survives.
			mProgressDialog.dismiss();
			// Clearing the field lets the next YES start a new download.
			mDownloadVideo = null;
			super.onPostExecute(result);
		}
	}

	private void INSERT_SUCCESSFULL_VIDEODIALOG() {
		AlertDialog alert = new AlertDialog.Builder(RingTone.this).create();
		alert.setTitle("Successful Download");
		alert.setMessage("Ringtone is downloaded at " + Constant.PATH.SD_CARD_RINGTONE + " Folder.");
		alert.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	/**
	 * Shown instead of the confirmation dialog when the hashed file already exists.
	 */
	private void SavedRingtoneDialog() {
		AlertDialog alert = new AlertDialog.Builder(RingTone.this).create();
		alert.setTitle("Ringtone Download");
		alert.setMessage("Ringtone is already saved");
		alert.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.show();
	}
}
