/*
 * Shows the user's playlists as an expandable list of folders with their songs, and adds the song
 * from the starting intent to an existing folder or to a new one. On start it reads the login
 * preferences and, if the network check passes, Async_UserPlayList fetches the playlists and fills
 * four parallel lists: folder names, and for each folder the song titles, play ids and tracks.
 * Tapping a folder runs Async_AddtoFolder and the check button runs Async_CreateFolder; each
 * reloads the playlists when the status is "ok". The Edit/Delete label's tag decides whether the
 * adapter shows delete icons, and each delete removes the same index from every parallel list so
 * they stay aligned.
 */
package org.syvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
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
import org.syvilor.common.Webservices;

public class Add_to_Playlist extends Activity implements OnClickListener{
	private ExpandableListView Folder_List = null;
	private ImageView home = null;
	private ImageView check = null;
	private ImageView play = null;
	
	private ArrayList<String> Folder = new ArrayList<String>();
	private ArrayList<String> Songs = new ArrayList<String>();
	
	private TextView txt_edit = null;
	
	private Folder_Adapter mAdapter = null;
	
	/**
	 * Id of the song being added, read from the "SONG_ID" extra; both the create and the
	 * add-to-folder tasks send it.
	 */
	private String Song_ID = null;
	private String Song_TITLE = null;
	private String Song_TRACK = null;
	private String UserID = null;
	private String UserName = null;
	/**
	 * Set by a click handler just before a create or add task starts, then read by that task's
	 * doInBackground, so it must be assigned before execute is called.
	 */
	private String FolderName = null;
	
	private EditText create_folder = null;
	private SharedPreferences mSharedPreferencesRead = null;
	
	/**
	 * Folder names; the three lists below hold that folder's songs at the same outer index. For
	 * example, the second song of the third folder has its title at children.get(2).get(1) and its
	 * play id at children_ID.get(2).get(1).
	 */
	private ArrayList<String> groups = new ArrayList<String>();
	private ArrayList<ArrayList<String>> children = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> children_ID = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> children_TRACK = new ArrayList<ArrayList<String>>();
	
	/**
	 * Starts true. It is set false once an add-to-folder task starts or a folder is created, and
	 * from then on tapping a folder no longer adds the song.
	 */
	private boolean flag = true;
	
	private TextView username = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to_playlist);
		
		Song_ID = getIntent().getStringExtra("SONG_ID");
		System.out.println("Selected SOng ID - "+Song_ID);
		
		mSharedPreferencesRead = getSharedPreferences("login",Activity.MODE_PRIVATE);
		
		UserID = mSharedPreferencesRead.getString("USER_ID", "");
		UserName = mSharedPreferencesRead.getString("FIRST_NAME", "");
		
		username = (TextView)findViewById(R.id.username);
		username.setText(UserName);
		
		Folder_List = (ExpandableListView)findViewById(R.id.folder_list);
		
		// Returning false leaves the default handling in place, so the tapped group still expands
		// or collapses after the add starts.
		Folder_List.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (flag){
					if (CommonClass.CheckNetwork(Add_to_Playlist.this)){
						// Add To Playlist API
						FolderName = groups.get(groupPosition);
						// FolderName is assigned first because the task reads it on its background
						// thread.
						new Async_AddtoFolder().execute("");
						// Only the first successful tap in this activity starts an add, which
						// keeps repeated taps from sending the song again.
						flag = false;
					}
				}
				return false;
			}
		});
		
		
		
		// The player button opens the playlist and favourites screen.
		findViewById(R.id.player).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(Add_to_Playlist.this, Playlist_Favourites.class);
				startActivity(mIntent);
			}
		});
		
		create_folder = (EditText)findViewById(R.id.create_folder);
		home = (ImageView)findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Add_to_Playlist.this,Home.class);
				startActivity(i);
			}
		});
		
		// Nothing has changed flag yet at this point, so the playlist load runs whenever the
		// network check passes.
		if (flag){
			if (CommonClass.CheckNetwork(Add_to_Playlist.this)){
				new Async_UserPlayList().execute("");
			}
		}
		
		txt_edit = (TextView)findViewById(R.id.edit);
		// Both tag and text are set. The adapter reads the tag and this click handler compares the
		// text, so the two must always change together.
		txt_edit.setTag("Edit");
		txt_edit.setText("Edit");
		
		txt_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Switches between Edit and Delete. notifyDataSetChanged re-runs getGroupView and
				// getChildView so the delete icons show or hide; mAdapter is null until the first
				// playlist load finishes.
				if (txt_edit.getText().toString().trim().equalsIgnoreCase("Edit")){
					txt_edit.setTag("Delete");
					txt_edit.setText("Delete");
					if (mAdapter != null) mAdapter.notifyDataSetChanged();
				}
				else if(txt_edit.getText().toString().trim().equalsIgnoreCase("Delete")){
					txt_edit.setTag("Edit");
					txt_edit.setText("Edit");
					if (mAdapter != null) mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		check = (ImageView)findViewById(R.id.check);
		check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field shows an error on the input and does not start a create.
				if (create_folder.length()==0){
					create_folder.setError("Folder Name is Empty");
				}
				else{
					if (CommonClass.CheckNetwork(Add_to_Playlist.this)){
						FolderName = create_folder.getText().toString().trim();
						new Async_CreateFolder().execute("");
					}
					if (mAdapter != null) mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		getResources().getDrawable(R.drawable.arrow_right);
		getResources().getDrawable(R.drawable.arrow_down);
	}
	
	
	/**
	 * Adapter over the folder names and the song titles. It reads txt_edit's tag to show or hide
	 * the delete icons, and removes entries from the activity's parallel lists when a delete is
	 * confirmed.
	 */
	public class Folder_Adapter extends BaseExpandableListAdapter{
		private Context context;
		private ArrayList<ArrayList<String>> details;
		private ArrayList<String> group;
		private LayoutInflater minflater;
		
		/**
		 * Expansion state by group position: 1 means expanded and 0 collapsed. It is sized once
		 * from the group count when the adapter is built, and every playlist load builds a new
		 * adapter.
		 */
		private int[] groupStatus = null; 
		
		public Folder_Adapter(Context context, ArrayList<String> group,ArrayList<ArrayList<String>> details) {
			this.context = context;
			this.group = group;
			this.details = details;
			minflater = LayoutInflater.from(context);
			
			groupStatus = new int[group.size()]; 
			// Installs the expand and collapse listeners on Folder_List, which keep groupStatus up
			// to date.
			setListEvent();		
		}
		
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return details.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition , final int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one and inflates the child layout only
			// otherwise.
			if(convertView==null)
				convertView = minflater.inflate(R.layout.child, parent,false);
			
			String answer=(String)Folder_Adapter.this.getChild(groupPosition, childPosition);
			TextView answerView=(TextView)convertView.findViewById(R.id.answer);
			if(answer!=null){
				answerView.setText(answer);
			}
			final ImageView img_delete = (ImageView)convertView.findViewById(R.id.img_delete);
			// A tag of "Edit" hides the row's delete icon and "Delete" shows it.
			if (txt_edit.getTag().equals("Edit")){
				img_delete.setVisibility(View.GONE);
			}
			else if (txt_edit.getTag().equals("Delete")){
				img_delete.setVisibility(View.VISIBLE);
			}
			
			// The listener is set again on every bind, so it captures the positions this row shows
			// now and not those of an earlier use of a recycled view.
			img_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Position Of Delete Button", ""+childPosition);
					
					AlertDialog.Builder mAlertDailog = new AlertDialog.Builder(Add_to_Playlist.this);
					mAlertDailog.setIcon(R.drawable.delete);
					mAlertDailog.setMessage("Are you sure you want to delete this song?");
					
					mAlertDailog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The play id at the same group and child position as the title
							// identifies the song on the server. The local lists are updated
							// whatever the call returns.
							String strURL = String.format("http://audio.temple-media.example/index.php?mo=jsondeletesong&json=1&user_id=%s&play_id=%s", UserID,children_ID.get(groupPosition).get(childPosition));
							CommonClass.GetConnection(strURL);
							
							// The same index is removed from all three lists. Deleting child 1 of
							// group 0 drops the title, play id and track at [0][1], and later
							// songs move down by one.
							children.get(groupPosition).remove(childPosition);
							children_ID.get(groupPosition).remove(childPosition);
							children_TRACK.get(groupPosition).remove(childPosition);
							System.out.println("Children ID size after deletion - "+children.get(groupPosition).size());
							
							mAdapter.notifyDataSetChanged();
						}
					});
					
					mAlertDailog.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					mAlertDailog.show();
				}
			});
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return details.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView( final int groupPosition, boolean isExpanded,View convertView,final ViewGroup parent) {
			
			if(convertView==null)
				convertView = minflater.inflate(R.layout.parent, parent,false);
			
			String group = (String)Folder_Adapter.this.getGroup(groupPosition);
			TextView groupView=(TextView)convertView.findViewById(R.id.folder);
			
			// A collapsed group shows a right arrow and an expanded one a down arrow, as tracked
			// by the expand and collapse listeners.
			if( groupStatus[groupPosition]==0){
				groupView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
			} else {
				groupView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
			}
			
			if(group!=null){
				groupView.setText(group);
			}
			final ImageView img_delete_parent = (ImageView)convertView.findViewById(R.id.delete);
			if (txt_edit.getTag().equals("Edit")){
				img_delete_parent.setVisibility(View.GONE);
			}
			else if (txt_edit.getTag().equals("Delete")){
				img_delete_parent.setVisibility(View.VISIBLE);
			}
			img_delete_parent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Position Of Delete Button", ""+groupPosition);
					
					AlertDialog.Builder mAlertDailog = new AlertDialog.Builder(Add_to_Playlist.this);
					mAlertDailog.setIcon(R.drawable.delete);
					mAlertDailog.setMessage("Are you sure you want to delete this folder?");
					
					mAlertDailog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Uri.encode makes the folder name safe as a query value; for example
							// "My Songs" becomes "My%20Songs".
							String strURL = String.format("http://audio.temple-media.example/index.php?mo=jsondelplaylist&json=1&user_id=%s&playlist=%s", UserID,Uri.encode(groups.get(groupPosition)));
							CommonClass.GetConnection(strURL);
							// Removes the folder from the names list and its song lists from all
							// three per-folder lists, keeping the indices matched.
							groups.remove(groupPosition);
							children.remove(groupPosition);
							children_ID.remove(groupPosition);
							children_TRACK.remove(groupPosition);
							
							mAdapter.notifyDataSetChanged();
						}
					});
					
					mAlertDailog.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					mAlertDailog.show();
				}
			});
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		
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
		 * Collapses every group except the one at groupPosition; it is called from the expand
		 * listener, so at most one folder stays open.
		 */
		private void Collapse_AllGroup_Expand_Selected(int groupPosition){
			for (int i = 0; i < group.size(); i++) {
				if (i != groupPosition) {
					Folder_List.collapseGroup(i);
				}
			}
		}
		
		private void setListEvent(){
			Folder_List.setOnGroupExpandListener(new OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
						Collapse_AllGroup_Expand_Selected(groupPosition);
						// Marks the group expanded so its next getGroupView draws the down arrow.
						groupStatus[groupPosition]=1;
				}
			});
			
			Folder_List.setOnGroupCollapseListener(new OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					// Marks the group collapsed so its next getGroupView draws the right arrow.
					groupStatus[groupPosition]=0;
				}
			});
		}
		
	}
	
	
	
	/**
	 * Fetches the user's playlists and rebuilds the parallel lists and the adapter; the create and
	 * add tasks start it again after a success.
	 */
	private class Async_UserPlayList extends AsyncTask<String, String, String>{
		
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Add_to_Playlist.this);
			mProgressDialog.setMessage("Loading...");
			// The dialog blocks the screen until onPostExecute dismisses it.
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return Webservices.getUserPlaylist(UserID);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
			if (result!=null){
				System.out.println("User Playlist Result : "+result);
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("status").equals("ok")){
						// The lists are cleared before refilling, so a reload after a create or an
						// add does not duplicate folders.
						groups.clear();
						children.clear();
						children_ID.clear();
						children_TRACK.clear();
						 
						// The reply is expected as result.songlist, an object whose keys are
						// folder names and whose values are arrays of songs with song_title,
						// play_id and song fields.
						JSONObject result_object = jo.getJSONObject("result");

						JSONObject songlist_object = result_object.getJSONObject("songlist");
						@SuppressWarnings("unchecked")
						Iterator<String> iterator = songlist_object.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							// The array is read back as a string and parsed again by the JSONArray
							// constructor below.
							String key_value = songlist_object.getString(key);
							
							System.out.println("KEy - "+key+" Value - "+key_value);
							
							groups.add(key);
							
							JSONArray mArray = new JSONArray(key_value);
							ArrayList<String> titles = new ArrayList<String>();
							ArrayList<String> titles_ID = new ArrayList<String>();
							ArrayList<String> titles_TRACK = new ArrayList<String>();
							
							// Fills the three per-folder lists in the same order, so a song's
							// title, play id and track share one index.
							for (int j = 0; j < mArray.length(); j++) {
								JSONObject sobject = mArray.getJSONObject(j);
								titles.add(sobject.getString("song_title"));
								titles_ID.add(sobject.getString("play_id"));
								titles_TRACK.add(sobject.getString("song"));
							}
							System.out.println("Children ID size - "+titles.size());
							
							children.add(titles);
							children_ID.add(titles_ID);
							children_TRACK.add(titles_TRACK);
						}
					}
					
					// A new adapter is built even when the status is not "ok", and it then shows
					// whatever the lists still hold. A parse exception skips this step and keeps
					// the previous adapter.
					mAdapter = new Folder_Adapter(Add_to_Playlist.this, groups, children);
					Folder_List.setAdapter(mAdapter);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	// Create Folder Async Task
	public class Async_CreateFolder extends AsyncTask<String, String, String>{
		
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Add_to_Playlist.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Asks the server to create FolderName holding Song_ID for this user.
			return Webservices.CreateFolder(FolderName, Song_ID, UserID); 
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			
			if (result!=null){
				try {
					System.out.println("Create Folder RESULT - "+result);
					
					JSONObject jo = new JSONObject(result);
					// The message is read before the status check, so the server's toast shows on
					// both success and failure.
					JSONObject result_object = jo.getJSONObject("result");					
					Toast.makeText(Add_to_Playlist.this, result_object.getString("message"), Toast.LENGTH_LONG).show();
					
					// On success the playlists are reloaded to show the new folder, the input is
					// cleared, and flag is cleared so that tapping a folder no longer adds the
					// song.
					if (jo.getString("status").equals("ok")){
						if (CommonClass.CheckNetwork(Add_to_Playlist.this)){
							new Async_UserPlayList().execute("");
						}
						
						if (mAdapter != null) mAdapter.notifyDataSetChanged();
						create_folder.setText("");
						flag = false;
					}
					else{
						// On failure the input is cleared and focused for another name.
						create_folder.setText("");
						create_folder.requestFocus();
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	// Add to folder
	public class Async_AddtoFolder extends AsyncTask<String, String, String>{
		
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Add_to_Playlist.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Asks the server to add Song_ID to the folder named FolderName for this user.
			return Webservices.AddtoFolder(FolderName, Song_ID, UserID); 
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			
			if (result!=null){
				try {
					
					System.out.println("Add to Folder RESULT - "+result);
					
					JSONObject jo = new JSONObject(result);
					JSONObject result_object = jo.getJSONObject("result");
					
					// As with create, the server's message is shown whatever the status.
					Toast.makeText(Add_to_Playlist.this, result_object.getString("message"), Toast.LENGTH_LONG).show();
					
					// On success a reload brings the new song into the tapped folder's list.
					if (jo.getString("status").equals("ok")){
						if (CommonClass.CheckNetwork(Add_to_Playlist.this)){
							new Async_UserPlayList().execute("");
						}
						if (mAdapter != null) mAdapter.notifyDataSetChanged();
					}
					else{
						// On failure the new-folder input is cleared and focused.
						create_folder.setText("");
						create_folder.requestFocus();
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
