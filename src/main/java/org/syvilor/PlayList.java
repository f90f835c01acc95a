/*
 * Shows the songs of one playlist fetched from a web service and lets the user play one song, pick
 * several songs for the player, or save a song to the playlist folder on the memory card. onCreate
 * calls memoryAllocation, which wires the buttons and, if the network check passes, starts
 * Async_getPlaylist. Its onPostExecute fills parallel lists indexed by row position and attaches
 * SongAdapter, which draws each row from those lists. Playback fills the shared Constant.SONG and
 * Constant.SONG_TITLE lists before starting Playlist_Detail. Downloads go through
 * DownloadPLAYLISTDialog and DownloadVideo, which share SongName, mDownloadVideo and
 * mProgressDialog with the activity.
 */
package org.syvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.Constant;
import org.syvilor.common.Constant.PATH;
import org.syvilor.common.Utility;
import org.syvilor.common.Webservices;

public class PlayList extends Activity
{

	private ListView				lst_playlist					= null;
	private Button					add_to_play						= null;
	private CheckBox				select_all						= null;
	private TextView				heading							= null;
	/**
	 * The arrlst_SONG_* lists and arrlst_flags are parallel: index i in each describes row i, so
	 * they must only grow together, as Async_getPlaylist does.
	 */
	private ArrayList<String>		arrlst_SONG_ID					= new ArrayList<String>();
	private ArrayList<String>		arrlst_SONG_TITLE				= new ArrayList<String>();
	private ArrayList<String>		arrlst_SONG_TRACK				= new ArrayList<String>();
	private ArrayList<String>		arrlst_SONG_HITS				= new ArrayList<String>();
	/**
	 * Per-row selection state. Rows are rebuilt on every getView, so the checkbox state lives here
	 * and not in the views.
	 */
	private ArrayList<Boolean>		arrlst_flags					= new ArrayList<Boolean>();
	/**
	 * Selected rows are copied into these lists when the user taps Done.
	 */
	private ArrayList<String>		arrlst_Select_SONG_TITLE		= new ArrayList<String>();
	private ArrayList<String>		arrlst_Select_SONG_TRACK		= new ArrayList<String>();
	private ArrayList<String>		arrlst_Select_SONG_ID			= new ArrayList<String>();
	private String					ID								= null;
	private String					TITLE							= null;
	private ImageView				login							= null;
	private Button					logout							= null;
	private SharedPreferences		mSharedPreferencesRead			= null;
	private SharedPreferences		mSharedPreferencesWrite			= null;
	private SongAdapter				mSongAdapter					= null;
	private String					UserID							= null;
	/**
	 * Title of the row whose download icon was tapped last. It is used as the file name in the
	 * playlist folder and is read later by DownloadVideo.
	 */
	private String					SongName						= null;
	/**
	 * Select-all mode read by getView: -1 means not used yet, 1 means tick every row, 0 means
	 * untick every row once, and 3 means leave each row's own flag alone.
	 */
	private int						selectAllState					= -1;
	private ProgressDialog			mProgressDialog					= null;
	int								progress						= 0;
	/**
	 * Running download task, or null. The YES button only starts a new task while this is null,
	 * and onPostExecute resets it.
	 */
	private DownloadVideo			mDownloadVideo					= null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist);
		memoryAllocation();
	}

	// onStart and its respective method are used for Google Analytics
	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	// onStart and its respective method are used for Google Analytics
	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void memoryAllocation()
	{
		// Both fields open the same "login" preferences file, one used for reading and one for
		// editing.
		mSharedPreferencesWrite = getSharedPreferences("login", Context.MODE_PRIVATE);
		mSharedPreferencesRead = getSharedPreferences("login", Context.MODE_PRIVATE);
		UserID = mSharedPreferencesRead.getString("USER_ID", "");
		ID = getIntent().getStringExtra("ID");
		TITLE = getIntent().getStringExtra("TITLE");
		findViewById(R.id.back).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		lst_playlist = (ListView) findViewById(R.id.song_list);
		mSongAdapter = new SongAdapter();
		select_all = (CheckBox) findViewById(R.id.select_all);
		select_all.setVisibility(View.INVISIBLE);
		heading = (TextView) findViewById(R.id.heading);
		heading.setText(TITLE);
		login = (ImageView) findViewById(R.id.login);
		// A non-empty FB_LOGIN value hides the login icon.
		if (!mSharedPreferencesRead.getString("FB_LOGIN", "").equals("")) login.setVisibility(View.INVISIBLE);
		login.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(PlayList.this, Sign_In.class);
				PlayList.this.startActivity(intent);
			}
		});
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Editor editor = mSharedPreferencesWrite.edit();
				// Logout blanks the stored account keys. FB_LOGIN is not among them.
				editor.putString("LOGIN", "");
				editor.putString("USER_ID", "");
				editor.putString("FIRST_NAME", "");
				editor.putString("LAST_NAME", "");
				editor.putString("EMAIL", "");
				editor.commit();
				logout.setVisibility(View.GONE);
				login.setVisibility(View.VISIBLE);
				Toast.makeText(PlayList.this, "Logout Successfully", Toast.LENGTH_LONG).show();
			}
		});
		findViewById(R.id.home).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(PlayList.this, Home.class);
				PlayList.this.startActivity(intent);
			}
		});
		select_all.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking sets mode 1. Unchecking sets mode 0 unless a row has just put the mode
				// to 3, so one row being unticked does not clear every row.
				if (isChecked)
				{
					selectAllState = 1;
				}
				if (isChecked == false)
				{
					if (selectAllState != 3)
					{
						selectAllState = 0;
					}
				}
				mSongAdapter.notifyDataSetChanged();
			}
		});
		add_to_play = (Button) findViewById(R.id.add_to_playlist);
		// The tag mirrors the button text ("Edit" for "Add to Player", "Done" for "Done"). getView
		// reads the tag to decide whether row checkboxes are shown.
		add_to_play.setTag("Edit");
		add_to_play.setText("Add to Player");
		add_to_play.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The button switches between two modes. The first tap reveals the checkboxes. The
				// second tap hides them and hands the ticked rows to the player.
				if (add_to_play.getText().toString().trim().equalsIgnoreCase("Add to Player"))
				{
					add_to_play.setTag("Done");
					add_to_play.setText("Done");
					select_all.setVisibility(View.VISIBLE);
					select_all.setChecked(false);
					mSongAdapter.notifyDataSetChanged();
				}
				else if (add_to_play.getText().toString().trim().equalsIgnoreCase("Done"))
				{
					add_to_play.setTag("Edit");
					add_to_play.setText("Add to Player");
					select_all.setVisibility(View.INVISIBLE);
					mSongAdapter.notifyDataSetChanged();
					// The shared player lists are cleared, so only this selection is played. For
					// example, flags [false, true, true] put the tracks and titles of rows 1 and 2
					// in that order.
					Constant.SONG.clear();
					Constant.SONG_TITLE.clear();
					// This stays true when no row is ticked, and in that case Playlist_Detail is
					// not started.
					boolean song_flag = true;
					for (int i = 0; i < arrlst_flags.size(); i++)
					{
						if (arrlst_flags.get(i))
						{
							arrlst_Select_SONG_ID.add(arrlst_SONG_ID.get(i));
							arrlst_Select_SONG_TITLE.add(arrlst_SONG_TITLE.get(i));
							arrlst_Select_SONG_TRACK.add(arrlst_SONG_TRACK.get(i));
							Constant.SONG.add(arrlst_SONG_TRACK.get(i));
							Constant.SONG_TITLE.add(arrlst_SONG_TITLE.get(i));
							song_flag = false;
						}
					}
					if (!song_flag)
					{
						Intent intent = new Intent(PlayList.this, Playlist_Detail.class);
						intent.setAction("ACTION_FROM_ACTIVITY");
						// Playback starts with the first selected song.
						intent.putExtra("audio_file_pos", 0);
						startActivity(intent);
					}
				}
			}
		});
		if (CommonClass.CheckNetwork(this))
		{
			// Without a network connection no request is made, and the list stays empty.
			new Async_getPlaylist().execute("");
		}
	}

	/**
	 * The name is accepted only if it resolves inside the playlist folder. Canonical paths resolve
	 * ".." and links, so "a.mp3" gives base/a.mp3 and passes, while "../x.mp3" resolves outside
	 * the folder and fails. A trailing separator is added to base so that a sibling folder whose
	 * name starts with the same text does not match.
	 */
	private static boolean isPlaylistFileName(String name)
	{
		if (name == null) return false;
		try
		{
			File folder = new File(PATH.SD_CARD_PLAYLIST);
			String base = folder.getCanonicalPath();
			String path = new File(folder, name).getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as not allowed.
			return false;
		}
	}

	private void DownloadPLAYLISTDialog(final int position)
	{
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Audio Download");
		dialog.setMessage("Are you sure you want to download this Audio?");
		// YES starts a download only if no task is held in mDownloadVideo. Spaces in the track URL
		// are encoded as %20.
		dialog.setButton("YES", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				if (mDownloadVideo == null)
				{
					mDownloadVideo = new DownloadVideo();
					String url = arrlst_SONG_TRACK.get(position).toString().replace(" ", "%20");
					mDownloadVideo.execute(url);
				}
			}
		});
		dialog.setButton2("NO", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// NO releases the task reference so that a later YES can start one.
				mDownloadVideo = null;
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * download success dialog
	 */
	private void INSERT_SUCCESSFULL_VIDEODIALOG()
	{
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Successful Download");
		dialog.setMessage("Playlsit is downloaded at " + PATH.SD_CARD_PLAYLIST + " Folder.");
		dialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void SavedPLAYLISTDialog()
	{
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Audio Download");
		dialog.setMessage("Audio is already saved");
		dialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		dialog.show();
	}

	class SongAdapter extends BaseAdapter
	{
		private LayoutInflater	minflater	= null;

		public SongAdapter()
		{
			// Rows are inflated with this service on each getView call. convertView is not reused.
			minflater = (LayoutInflater) PlayList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return arrlst_SONG_ID.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Items are identified by their position, and the data itself is read from the
			// parallel lists.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = minflater.inflate(R.layout.playlist_child, null);
			final CheckBox check = (CheckBox) view.findViewById(R.id.checked);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView hits = (TextView) view.findViewById(R.id.hits);
			ImageView download = (ImageView) view.findViewById(R.id.download);
			download.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// SongName is set before the dialog opens. DownloadVideo reads this field
					// later for its target file name.
					SongName = arrlst_SONG_TITLE.get(position);
					String url = arrlst_SONG_TRACK.get(position).toString().replace(" ", "%20");
					// The download is offered only when no file with this title already exists in
					// the playlist folder.
					File MP3 = new File((PATH.SD_CARD_PLAYLIST + "/" + SongName));
					if (!MP3.exists())
					{
						System.out.println("Downloading....");
						DownloadPLAYLISTDialog(position);
					}
					else
					{
						SavedPLAYLISTDialog();
					}
				}
			});
			ImageView play = (ImageView) view.findViewById(R.id.play);
			play.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Playing a single row replaces the shared player lists with that one song.
					Constant.SONG.clear();
					Constant.SONG_TITLE.clear();
					Constant.SONG.add(arrlst_SONG_TRACK.get(position));
					Constant.SONG_TITLE.add(arrlst_SONG_TITLE.get(position));
					Intent intent = new Intent(PlayList.this, Playlist_Detail.class);
					intent.setAction("ACTION_FROM_ACTIVITY");
					intent.putExtra("audio_file_pos", 0);
					startActivity(intent);
				}
			});
			// FillData
			title.setText(arrlst_SONG_TITLE.get(position));
			hits.setText("Hits:" + arrlst_SONG_HITS.get(position));
			// The checkbox is shown only while the Add to Player button is in Done mode.
			if (add_to_play.getTag().equals("Edit"))
			{
				check.setVisibility(View.GONE);
			}
			else if (add_to_play.getTag().equals("Done"))
			{
				check.setVisibility(View.VISIBLE);
			}
			// In mode 1 every flag is set to true each time any row is drawn. The loop repeats the
			// same setChecked call for this row.
			if (selectAllState == 1)
			{
				for (int i = 0; i < arrlst_flags.size(); i++)
				{
					check.setChecked(true);
					arrlst_flags.set(i, true);
				}
			}
			else if (selectAllState == 0)
			{
				// Mode 0 clears every flag on the first row drawn and then moves to mode 3, so
				// ticks made afterwards survive redraws.
				for (int i = 0; i < arrlst_flags.size(); i++)
				{
					check.setChecked(false);
					arrlst_flags.set(i, false);
				}
				// Cleared once; rows ticked afterwards keep their flags when redrawn.
				selectAllState = 3;
			}
			// The row's checkbox always ends up matching its stored flag, whatever the mode
			// branches did.
			if (arrlst_flags.get(position))
			{
				check.setChecked(true);
			}
			else
			{
				check.setChecked(false);
			}
			// The listener is attached after the initial setChecked calls, so drawing the row does
			// not fire it. It flips the stored flag for this position.
			check.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					Log.i("Position Of CheckBox", (position + " Value - " + arrlst_flags.get(position)));
					if (arrlst_flags.get(position))
					{
						check.setChecked(false);
						arrlst_flags.set(position, false);
						// If every row was selected, unticking one row also unticks select_all.
						// Setting 3 here overrides the 0 that select_all's listener has just
						// written, so the other rows keep their true flags.
						if (selectAllState == 1)
						{
							select_all.setChecked(false);
							selectAllState = 3;
						}
					}
					else
					{
						check.setChecked(true);
						arrlst_flags.set(position, true);
					}
				}
			});
			return view;
		}
	}

	/**
	 * This class is to get data from the server
	 */
	private class Async_getPlaylist extends AsyncTask<String, String, String>
	{
		private ProgressDialog	mProgressDialog	= null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(PlayList.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The playlist ID comes from the launching intent. The raw response string, possibly
			// null, is passed to onPostExecute.
			return Webservices.getAudio_PlayList(ID);
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The dialog is dismissed before parsing, so it closes on every outcome.
			if (mProgressDialog != null) mProgressDialog.dismiss();
			if (result != null)
			{
				System.out.println("Playlist Result : " + result);
				try
				{
					JSONObject jObject = new JSONObject(result);
					// A status other than "ok" leaves the adapter unset and the list empty. A JSON
					// error is caught below with the same result.
					if (jObject.getString("status").equals("ok"))
					{
						if (!jObject.getString("totalsongs").equals("0"))
						{
							JSONArray jArray = jObject.getJSONArray("songslist");
							for (int i = 0; i < jArray.length(); i++)
							{
								jObject = jArray.getJSONObject(i);
								// Spaces in track URLs are encoded here, so the later replace
								// calls find none left.
								String s = jObject.getString("song_track").replace(" ", "%20");
								arrlst_SONG_ID.add(jObject.getString("song_id"));
								arrlst_SONG_TITLE.add(jObject.getString("song_title"));
								arrlst_SONG_TRACK.add(s);
								arrlst_SONG_HITS.add(jObject.getString("hits"));
								// Rows are appended to the parallel lists and never cleared, so
								// each run of this task adds to what is already there. add(i,
								// false) appends because the flags list has size i at that point
								// on a first load.
								arrlst_flags.add(i, false);
							}
						}
						else
						{
							// An empty playlist hides the ll_user layout, but the adapter is still
							// attached.
							LinearLayout ll = (LinearLayout) findViewById(R.id.ll_user);
							ll.setVisibility(View.GONE);
						}
						lst_playlist.setAdapter(mSongAdapter);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Asynchronious call to download the audio file and user can save it to their memory card
	 * 
	 */
	private class DownloadVideo extends AsyncTask<String, Integer, Boolean>
	{
		/**
		 * Status means "keep downloading / succeeded". The read loop stops when Status turns
		 * false, and the value is returned as the result. inPostExecute tells the dismiss listener
		 * whether the dialog was closed by onPostExecute.
		 */
		boolean	Status			= false;
		boolean	inPostExecute	= false;

		@Override
		protected void onPreExecute()
		{
			Status = true;
			mProgressDialog = new ProgressDialog(PlayList.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("Audio Downloading...");
			// This listener runs for every dismissal. When it runs before onPostExecute, Status is
			// cleared so the read loop stops, and the task is cancelled. If the name passes
			// isPlaylistFileName and the file exists, the file is then deleted. After a successful
			// onPostExecute, Status stays true, so nothing is deleted.
			mProgressDialog.setOnDismissListener(new OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					if (!inPostExecute) Status = false;
					if (!isCancelled())
					{
						cancel(true);
						if (Utility.MemoryCardCheck() && !Status && isPlaylistFileName(SongName) && (new File(PATH.SD_CARD_PLAYLIST + SongName)).exists())
						{
							(new File(PATH.SD_CARD_PLAYLIST + SongName)).delete();
						}
					}
				}
			});
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... url)
		{
			if (Utility.MemoryCardCheck())
			{
				try
				{
					// The name check comes before any network access, so an unsafe title is
					// reported as a failed download.
					if (!isPlaylistFileName(SongName)) throw new IOException("Invalid file name: " + SongName);
					URL Address = new URL(url[0]);
					URLConnection connection = Address.openConnection();
					connection.connect();
					File mydir = new File(PATH.SD_CARD_PLAYLIST);
					// mkdir creates only the last folder level.
					if (!mydir.exists()) mydir.mkdir();
					int fileLength = connection.getContentLength();
					InputStream input = connection.getInputStream();
					OutputStream output = new FileOutputStream(mydir + "/" + SongName);
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					// Both conditions are checked before each chunk, so clearing Status stops the
					// download after the current 1024-byte read.
					while ((count = input.read(data)) != -1 && Status)
					{
						total += count;
						// total is a long so that total*100 does not overflow. For a
						// 30,000,000-byte file, 3,000,000,000 would exceed the int range. Example:
						// with fileLength 2048, the first 1024 bytes give 50 percent. A content
						// length of 0 makes the division throw, and the catch below reports a
						// failure.
						publishProgress((int) ((total * 100) / fileLength));
						output.write(data, 0, count);
					}
					output.close();
					input.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any failure, including the name check, turns into a false result.
					Status = false;
				}
			}
			else
			{
				Status = false;
			}
			return Status;
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			System.out.println("RESULT - " + result);
			if (result)
			{
				// This is set before the dismiss call below, so the dismiss listener keeps Status
				// true and does not delete the finished file.
				inPostExecute = true;
				INSERT_SUCCESSFULL_VIDEODIALOG();
			}
			else
			{
				// On failure the file is removed if it exists and its name passes the folder
				// check, and the user is told nothing was downloaded.
				if (Utility.MemoryCardCheck() && isPlaylistFileName(SongName) && (new File(PATH.SD_CARD_PLAYLIST + SongName)).exists())
				{
					(new File(PATH.SD_CARD_PLAYLIST + SongName)).delete();
				}
				Toast.makeText(PlayList.this, Html.fromHtml("No Audio downloaded!"), Toast.LENGTH_SHORT).show();
			}
			mProgressDialog.dismiss();
			// Clearing the reference lets the next YES start a new download.
			mDownloadVideo = null;
			super.onPostExecute(result);
		}
	}
}
