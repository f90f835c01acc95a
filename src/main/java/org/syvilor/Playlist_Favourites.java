/*
 * Shows the logged-in user's playlists in an expandable list, loaded by an AsyncTask that onCreate
 * starts only when the network check passes. onPostExecute parses the JSON reply into parallel
 * lists indexed by group position: names in groups, song titles in children, ids in children_ID
 * and track values in children_TRACK. It also appends one checkbox entry per playlist to flag,
 * then builds the adapter over these lists. The player image's tag switches between "Edit" and
 * "Delete" modes, and the adapter reads that tag to hide or show checkboxes. Going back to "Edit"
 * copies the tracks of the checked playlists into the shared Constant.SONG and Constant.SONG_TITLE
 * lists and opens Playlist_Detail.
 */
package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.Constant;
import org.syvilor.common.MusicPlayerService;
import org.syvilor.common.Webservices;

public class Playlist_Favourites extends Activity implements OnClickListener{

	private ExpandableListView Folder_List						=	null;
	private ImageView home										=	null;
	private ImageView img_player								=	null;
	private Button logout			=		null;
	
	private ArrayList<String> Folder							=	new ArrayList<String>();
	private ArrayList<String> Songs								=	new ArrayList<String>();
	
	private Folder_Adapter mAdapter								=	null;
	
	private String Song_ID										=	null;
	private String Song_TITLE									=	null;
	private String Song_TRACK									=	null;
	
	private String UserID			=	null;
	private String FolderName					=	null;
	
	private SharedPreferences mSharedPreferencesRead			=	null;
	private SharedPreferences mSharedPreferencesWrite			=	null;
	
	/**
	 * Playlist names; index i here matches index i of children, children_ID, children_TRACK and
	 * flag.
	 */
	private ArrayList<String> groups 	= 	new ArrayList<String>();
	private ArrayList<ArrayList<String>> children = new ArrayList<ArrayList<String>>(); 
	private ArrayList<ArrayList<String>> children_ID = new ArrayList<ArrayList<String>>(); 
	private ArrayList<ArrayList<String>> children_TRACK = new ArrayList<ArrayList<String>>(); 
	/**
	 * Checkbox state per playlist, written by the adapter's checkbox listener and read when the
	 * selection is queued; onPostExecute appends one false entry per parsed playlist.
	 */
	public ArrayList <Boolean> flag					=	new ArrayList<Boolean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_favourites);
		
		// Both handles open the same private "login" file, one used to read the user id and the
		// other to blank the fields on logout.
		mSharedPreferencesWrite=getSharedPreferences("login", MODE_PRIVATE);
		mSharedPreferencesRead=getSharedPreferences("login", MODE_PRIVATE);	
		
		// Gives an empty string when no user id was stored, and that value is still passed to the
		// playlist service.
		UserID = mSharedPreferencesRead.getString("USER_ID", "");
		
		System.out.println("USER ID - "+UserID);
		
		Folder_List 		= 	(ExpandableListView) findViewById(R.id.folder_list);
		
		// Returning false leaves the list's default expand and collapse behaviour on a group click
		// in place.
		Folder_List.setOnGroupClickListener(new OnGroupClickListener(){

			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
			
		});
		
		logout					= (Button)findViewById(R.id.logout);
		
		logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout writes empty strings instead of removing the keys, so later reads of
				// USER_ID return an empty string rather than the default.
				Editor mEditor = mSharedPreferencesWrite.edit();
				mEditor.putString("LOGIN", "");
				mEditor.putString("USER_ID", "");
				mEditor.putString("FIRST_NAME", "");
				mEditor.putString("LAST_NAME", "");
				mEditor.putString("EMAIL", "");
				mEditor.commit();
				
				finish();
				Toast.makeText(Playlist_Favourites.this, "Logout Successfully", Toast.LENGTH_LONG).show();
				  
			}
		});
		
		findViewById(R.id.home).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mintent	= new Intent(Playlist_Favourites.this,Home.class);
				startActivity(mintent);
			}
		});
		
		// Without a connection no task runs and no adapter is ever set, so the list stays empty.
		if (CommonClass.CheckNetwork(this)) {
			
			new Async_UserPlayList().execute("");
			
		}
		
		// When no service instance is registered, the service is stopped and then started again
		// with the ACTION_FROM_ACTIVITY action.
		if (MusicPlayerService.getMusicPlayerService() == null) {
			getApplicationContext().stopService(
					new Intent(this.getApplicationContext(),
							MusicPlayerService.class));
			Intent mIntent = new Intent(this.getApplicationContext(),
					MusicPlayerService.class);
			mIntent.setAction("ACTION_FROM_ACTIVITY");
			startService(mIntent);
		}
		
		img_player					= (ImageView)findViewById(R.id.player);
		// The tag is the mode switch: "Edit" hides the adapter's checkboxes and "Delete" shows
		// them.
		img_player.setTag("Edit");
		img_player.setImageResource(R.drawable.xplay_btn);
		img_player.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (img_player.getTag().toString().trim().equalsIgnoreCase("Edit")) {
					
					img_player.setTag("Delete");
					img_player.setImageResource(R.drawable.xbtn_check);
					
					// The adapter's expand listener collapses all other groups, so expanding in
					// order leaves only the last group open; with 3 groups only group 2 stays
					// expanded.
					for (int i=0; i<groups.size(); i++) {
						Folder_List.expandGroup(i);
					}
				
					// Redrawing makes getGroupView run again and read the new tag, which changes
					// checkbox visibility.
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					
					
				}
				else if (img_player.getTag().toString().trim().equalsIgnoreCase("Delete")) {
					
					img_player.setTag("Edit");
					img_player.setImageResource(R.drawable.xplay_btn);
					
					for (int i=0; i<groups.size(); i++) {
						Folder_List.collapseGroup(i);
					}
				
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					
					// The shared queue is rebuilt from scratch, so its earlier contents are
					// dropped even when nothing ends up selected.
					Constant.SONG.clear();
					Constant.SONG_TITLE.clear();
					
					boolean	flagdata	= false;
					// position runs across all checked playlists. If playlist 0 (2 tracks) and
					// playlist 2 (1 track) are checked, they fill positions 0 and 1, then 2.
					int	position	= 0;
					
					// Queue the tracks of every checked playlist
					for (int i=0; i<flag.size(); i++) {
						if (flag.get(i)) {
							
							for (int j=0; j<children_TRACK.get(i).size(); j++) {
								
								Constant.SONG.add(position, children_TRACK.get(i).get(j));
								// Titles come from children at the same indices, which keeps SONG
								// and SONG_TITLE aligned entry for entry.
								Constant.SONG_TITLE.add(position, children.get(i).get(j));
								System.out.println("POSITION : "+position+"SONG TRACK - "+Constant.SONG.get(position));
								flagdata	= true;
								position++;
							}	
						}
					}
					
					// flagdata is set only when at least one track was added, so a checked
					// playlist with no songs still leads to the toast.
					if (flagdata) {
						Intent mIntent = new Intent(Playlist_Favourites.this,Playlist_Detail.class);
						mIntent.setAction("ACTION_FROM_ACTIVITY");
						// Playback starts at index 0 of the newly built queue.
						mIntent.putExtra("audio_file_pos", 0);
						startActivity(mIntent);
					}
					else {
						Toast.makeText(Playlist_Favourites.this, "No Playlist selected!", Toast.LENGTH_LONG).show();
					}
					
				}
			}
		});
		
		
	}
	
	/**
	 * Group rows come from the passed name list and child rows from details. groupStatus stores
	 * one arrow state per group, 0 for collapsed and 1 for expanded, and the listeners installed
	 * by setListEvent keep it current.
	 */
	public class Folder_Adapter extends BaseExpandableListAdapter {

		private Context context							=	null;
		private ArrayList<String> group  				= 	null;
		private ArrayList<ArrayList<String>> details	= 	null;
		
		private LayoutInflater minflater				=	null;
		
		public Folder_Adapter(Context context, ArrayList<String> group,
				ArrayList<ArrayList<String>> details) {

			this.context 							= 	context;
			this.group 								= 	group;
			this.details							=	details;

			minflater 								= 	LayoutInflater.from(context);
			
			

			// The array is sized to the group count when the adapter is built, and onPostExecute
			// builds a new adapter after filling groups.
			groupStatus = new int[group.size()];
			setListEvent();
		}

		public Object getChild(int groupPosition, int childPosition) {
			return details.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions, which hasStableIds reports as stable.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		
		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = minflater.inflate(R.layout.favourite_child, parent,
						false);
			}
			String data = (String) getChild(groupPosition,childPosition);

			TextView label = (TextView) convertView.findViewById(R.id.answer);
			
			if (data != null) {
				label.setText(data);
			}
			
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return details.get(groupPosition).size();
		}


		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}


		public int getGroupCount() {
			return group.size();
		}


		public long getGroupId(int groupPosition) {
			return groupPosition;
		}


		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = minflater.inflate(R.layout.favourite_parent, parent,
						false);
			}
			String data = (String) getGroup(groupPosition);

			TextView label = (TextView) convertView.findViewById(R.id.folder);
			// The arrow points right for a collapsed group and down for an expanded one, following
			// groupStatus.
			if (groupStatus[groupPosition] == 0) {
				label.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.arrow_right, 0, 0, 0);
			} else {
				label.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.arrow_down, 0, 0, 0);
			}
			if (data != null) {
				label.setText(data);
			}

			final CheckBox img_check 				= (CheckBox) convertView.findViewById(R.id.check);
			
			

			// Checkbox visibility follows the activity's img_player tag, so it changes only when
			// the list redraws.
			if (img_player.getTag().equals("Edit")) {
				
				img_check.setVisibility(View.GONE);
				
			}
			else if (img_player.getTag().equals("Delete")) {
				
				img_check.setVisibility(View.VISIBLE);
				
			}
			
			// The old listener is detached first, so restoring a recycled row's state from flag
			// does not fire that row's previous listener.
			img_check.setOnCheckedChangeListener(null);
			img_check.setChecked(flag.get(groupPosition));
			img_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// flag is flipped from its own value and isChecked is ignored. The setChecked
					// call matches the state the user already set, so it raises no further event:
					// with flag false, a tap gives isChecked true, setChecked(true) changes
					// nothing and flag becomes true.
					if (flag.get(groupPosition)) {	
						img_check.setChecked(false);
						flag.set(groupPosition, false);
					}	
					else if (!flag.get(groupPosition)) {
						img_check.setChecked(true);
						flag.set(groupPosition, true);
					}
				}
			});
			
			
			img_check.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("Position Of Check Folder", ""+groupPosition);
				}
			});
			

			return convertView;
		}

		
		public boolean hasStableIds() {
			return true;
		}

		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private int[] groupStatus = null;

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);

			System.out.println("EXPAND "+groupPosition);
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
			System.out.println("COllapse "+groupPosition);
		}

		/**
		 * Collapses every group except the given position, so at most one group stays expanded.
		 */
		private void Collapse_AllGroup_Expand_Selected(int position) {
			for (int i = 0; i < group.size(); i++) {
				if (i != position) {
					 Folder_List.collapseGroup(i);
				}
			}
		}

		/**
		 * The listeners go on the activity's list and write groupStatus, which getGroupView reads
		 * on its next redraw.
		 */
		private void setListEvent() {
			 Folder_List.setOnGroupExpandListener(new OnGroupExpandListener() {
				 @Override
				 public void onGroupExpand(int position) {
					 Collapse_AllGroup_Expand_Selected(position);
					 groupStatus[position] = 1;
				 }
			 });
			 
			 Folder_List.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			 	@Override
			 	public void onGroupCollapse(int groupPosition) {
			 		groupStatus[groupPosition] = 0;
				}
				 
			 });
		}
		
	}
	
	@Override
	public void onClick(View v) {
		getResources().getDrawable(R.drawable.arrow_right);
		getResources().getDrawable(R.drawable.arrow_down);
	}
	
	/**
	 * A progress dialog is shown on the UI thread, the web call runs in the background, and
	 * parsing and binding happen back on the UI thread.
	 */
	private class Async_UserPlayList extends AsyncTask<String, String, String> {

		private ProgressDialog mProgressDialog					= null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog 									= new ProgressDialog(
					Playlist_Favourites.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Webservices.getUserPlaylist(UserID);

		}

		@Override
		protected void onPostExecute(String result) {
			
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A null reply skips parsing and leaves the list as it was.
			if (result != null) {
				
				System.out.println("User Playlist Result : "+result);
				try {
					JSONObject jo = new JSONObject(result);
					String Status	= jo.getString("status");
					
					// When status is not "ok" the lists keep their previous contents, but a new
					// adapter is still built over them below.
					if (Status.equals("ok")) {
						groups.clear();
						children.clear();
						children_ID.clear();
						children_TRACK.clear();
						
						JSONObject jo_res	=	jo.getJSONObject("result");
						JSONObject jo_songL	=	jo_res.getJSONObject("songlist");
						
						Iterator <?> mIterator	= jo_songL.keys();
						
						// Each key is a playlist name holding a JSON array of songs
						while (mIterator.hasNext()) {
							String	key	= (String) mIterator.next();
							// Each value is read as a string and parsed again as an array. Every
							// element needs song_title, play_id and song, or getString throws and
							// the catch below skips setting the adapter.
							String value	= jo_songL.getString(key);
							
							System.out.println("KEy - "+key+" Value - "+value);
							
							groups.add(key);
							
							JSONArray jo_array	= new JSONArray(value);
							
							ArrayList <String>	Song_Title	=	new ArrayList<String>();
							ArrayList <String>	Play_ID		=	new ArrayList<String>();
							ArrayList <String>	Song		=	new ArrayList<String>();
							
							for (int i=0; i<jo_array.length(); i++) {
								
								JSONObject jo_array_child	= jo_array.getJSONObject(i);
								
								Song_Title.add(jo_array_child.getString("song_title"));
								Play_ID.add(jo_array_child.getString("play_id"));
								Song.add(jo_array_child.getString("song"));
								
							}
							
							System.out.println("Children ID size - "+Song_Title.size());
							
							children.add(Song_Title);
							children_ID.add(Play_ID);
							children_TRACK.add(Song);
							// One unchecked entry is added per playlist so that flag's indices
							// line up with groups.
							flag.add(false);
						}
						
						
						
					}

					// The adapter holds these same list objects, so later changes to groups or
					// children reach it only after a notifyDataSetChanged.
					mAdapter = new Folder_Adapter(Playlist_Favourites.this,groups, children);						
					
					Folder_List.setAdapter(mAdapter);

					

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}
	
}
