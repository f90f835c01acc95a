/*
 * Lets a user repeatedly type the word SWAMINARAYAN and counts each complete entry in counter.
 * Sign-in state is kept in the "login_mantra" preferences, and an empty USER_ID means no user is
 * signed in. On each resume with a user, Async_getMantraInfo loads the server totals into three
 * labels, or Async_SendMantraCount uploads the counter. The home button, the back key and logout
 * also send the counter when a user is signed in. A send that returns status "ok" finishes the
 * activity. The static flags carry state across instances and decide which task onResume starts.
 */
package org.syvilor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.InputFilterString;
import org.syvilor.common.Webservices;

public class Mantra_Lekhan extends Activity {
	/**
	 * Both preference fields open the same "login_mantra" file; one is used for reads and the
	 * other for edits.
	 */
	private SharedPreferences mSharedPreferencesRead = null;
	private SharedPreferences mSharedPreferencesWrite = null;
	
	/**
	 * Static, so it outlives this instance. When true, the next onResume with a user fetches the
	 * totals and sets it to false. When false, a resume either fetches again or, if backPressed is
	 * set, sends the counter and sets it back to true.
	 */
	protected static boolean flag = true;
	/**
	 * When this is false at the next onResume, it is reset to true and the activity finishes.
	 */
	protected static boolean flag_skip = true;
	private String UserID = null;
	private EditText et_mantra = null;
	private TextView username = null;
	private Button logout = null;
	private ImageView img_check = null;
	private ImageView login = null;
	private TextView overall = null;
	private TextView total = null;
	private TextView total_today = null;
	private TextView title = null;
	private TextView txt_counter = null;
	private LinearLayout ll_user = null;
	/**
	 * The number of complete entries made in this instance, starting at 0. It is sent to the
	 * server as a decimal string.
	 */
	private int counter = 0;
	private boolean backPressed = false; // Set when back or home is pressed before signing in
	private TextView help = null;
	
	private String allowed="SWAMINARAYAN";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mantra_lekhan);
	
		memoryAllocation();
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
	
	private void memoryAllocation() {
		title = (TextView) findViewById(R.id.TITLE);
		title.setText(Html.fromHtml("<HTML> <BODY>Write <FONT color = '#63145A'><B>SWAMINARAYAN</B></FONT> in the box</BODY></HTML>"));
		
		mSharedPreferencesWrite = getSharedPreferences("login_mantra", MODE_PRIVATE);
		mSharedPreferencesRead = getSharedPreferences("login_mantra", MODE_PRIVATE);
		
		// The default "" stands for no user, and every sign-in check compares UserID with "".
		UserID = mSharedPreferencesRead.getString("USER_ID", "");
		
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		
		username = (TextView) findViewById(R.id.username);
		username.setText(mSharedPreferencesRead.getString("FIRST_NAME", ""));
		
		overall = (TextView) findViewById(R.id.overall);
		total = (TextView) findViewById(R.id.total);
		total_today = (TextView) findViewById(R.id.total_today);
		
		txt_counter = (TextView) findViewById(R.id.txt_counter);
		
		et_mantra = (EditText) findViewById(R.id.et_mantra);
		et_mantra.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The filter is built from the field's current text and is rebuilt with the new text on
		// every change, so it always sees the latest contents.
		et_mantra.setFilters(new InputFilter[]{new InputFilterString(et_mantra.getText().toString())});
		
		et_mantra.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				et_mantra.setFilters(new InputFilter[] {new InputFilterString(s.toString())});
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Twelve is the length of "SWAMINARAYAN". For example, typing "swaminarayan"
				// upper-cases to a match, so counter goes from 0 to 1, the label reads "Counter :
				// 1" and the field is cleared. A 12-character non-match stays in the box and is
				// not counted.
				if(et_mantra.getText().length() == 12) {
					if (et_mantra.getText().toString().trim().toUpperCase().equals(allowed)) {
						System.out.println("MANTRA 12");
						counter = counter + 1;
						txt_counter.setText("Counter : " + counter);
						et_mantra.setText("");
					}
				}
			}
		});
		
		et_mantra.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On Enter, any 12-character text is counted without comparing it to the word.
				// Shorter non-empty text shows an error, and an empty field is ignored. The Enter
				// key-down is always consumed.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (et_mantra.length() == 12) {
						counter = counter + 1;
						System.out.println("Counter :" + counter);
					} else if(et_mantra.length()!=0){
						et_mantra.setError("Please Enter full Mantra");
	                }
					return true;
				}
				return false;
			}
		});
		
		login = (ImageView) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Mantra_Lekhan.this, Sign_In_Mantra_Lekhan.class);
				startActivity(intent);
			}
		});
		
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout does nothing without a network. Otherwise it starts the send, which reads
				// the UserID field rather than the preferences, so clearing the stored fields
				// right after does not change the ID it sends.
				if (CommonClass.CheckNetwork(Mantra_Lekhan.this)) {
					new Async_SendMantraCount().execute("");
				
					SharedPreferences.Editor ed = mSharedPreferencesWrite.edit();
					ed.putString("LOGIN", "");
					ed.putString("USER_ID", "");
					ed.putString("FIRST_NAME", "");
					ed.putString("ADDRESS", "");
					ed.putString("EMAIL", "");
					ed.commit();
					
					logout.setVisibility(View.GONE);
					ll_user.setVisibility(View.GONE);
					login.setVisibility(View.VISIBLE);
					
					overall.setText("0");
					total.setText("0");
					total_today.setText("0");
					txt_counter.setText("");
				}
			}
		});
		
		img_check = (ImageView) findViewById(R.id.check);
		img_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This uses the cached UserID. With no user it opens sign-in; otherwise it counts
				// on length alone, like the Enter key.
				if (UserID.equals("")) {
					Intent intent = new Intent(Mantra_Lekhan.this, Sign_In_Mantra_Lekhan.class);
					startActivity(intent);
				} else {
					if (et_mantra.length() == 12) {
						counter = counter + 1;
					} else {
						et_mantra.setError("Please Enter full Mantra");
					}
				}
			}
		});
		
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Preferences are re-read because the sign-in screen may have changed them. With
				// no user, backPressed is set so that the resume after sign-in sends the counter.
				// With a user but no network, nothing happens.
				UserID = mSharedPreferencesRead.getString("USER_ID", "");
				if (UserID.equals("")) {
					backPressed = true; 
					Intent intent = new Intent(Mantra_Lekhan.this, Sign_In_Mantra_Lekhan.class);
					startActivity(intent);
				} else {
					if (CommonClass.CheckNetwork(Mantra_Lekhan.this)) {
						new Async_SendMantraCount().execute("");
						finish();
					}
				}
			}
		});
		
		help = (TextView) findViewById(R.id.help);
		help.setText(Html.fromHtml("<U>Help</U>"));
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog can only be closed with its ok button, since both cancelling and
				// touching outside are disabled.
				final Dialog d = new Dialog(Mantra_Lekhan.this, android.R.style.Theme_Translucent_NoTitleBar);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.xcustom_help_dialog);
				d.setCanceledOnTouchOutside(false);
				d.setCancelable(false);
				
				Button ok = (Button) d.findViewById(R.id.ok);
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
				d.show();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onStart();
		
		// A false flag_skip makes this resume reset it and end the activity.
		if(!flag_skip) {
			flag_skip = true;
			finish();
		}
		// USER_ID and FIRST_NAME are reloaded on each resume because the sign-in screen writes
		// them while this activity is paused.
		UserID = mSharedPreferencesRead.getString("USER_ID", "");
		username.setText(mSharedPreferencesRead.getString("FIRST_NAME", ""));
		
		// With a user and a network: the first resume (flag true) fetches the totals. Later
		// resumes send the counter if backPressed is set, and fetch otherwise.
		if (!UserID.equals("")) {
			System.out.println("UID :" + UserID); 
			if (flag) {
				if (CommonClass.CheckNetwork(Mantra_Lekhan.this)) {
					new Async_getMantraInfo().execute("");
					flag = false;
				}
			} else {
				if (CommonClass.CheckNetwork(Mantra_Lekhan.this)) {
					if (backPressed) {
						new Async_SendMantraCount().execute("");
						flag = true;
					} else {
						new Async_getMantraInfo().execute("");
					}
				}
			}
		}
		// The user row and the logout button show only for a signed-in user, and the login icon
		// only when no user is signed in.
		if (UserID.equals("")) {
			username.setText(mSharedPreferencesRead.getString("FIRST_NAME", ""));
			login.setVisibility(View.VISIBLE);
			logout.setVisibility(View.GONE);
			ll_user.setVisibility(View.GONE);
		} else {
			login.setVisibility(View.GONE);
			logout.setVisibility(View.VISIBLE);
			ll_user.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rules as the home button. The method returns false for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UserID = mSharedPreferencesRead.getString("USER_ID", "");
			if (UserID.equals("")) {
				backPressed = true;
				Intent intent = new Intent(Mantra_Lekhan.this, Sign_In_Mantra_Lekhan.class);
				startActivity(intent);
			} else {
				if (CommonClass.CheckNetwork(Mantra_Lekhan.this)) {
					new Async_SendMantraCount().execute("");
					finish();
				}
			}
		}
		return false;
	}
	
	/**
	 * Loads the user's overall, daily and total counts under a "Loading..." dialog.
	 */
	public class Async_getMantraInfo extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgressDialog = new ProgressDialog(Mantra_Lekhan.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Webservices.GetMantra(UserID);
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				System.out.println("Get Mantra Result : " + result);
				try {
					JSONObject jObj = new JSONObject(result);
					// The three labels change only on status "ok". Any parse error or missing key
					// is caught and printed.
					if (jObj.getString("status").equals("ok")) {
						System.out.println("USER ID :" + UserID + jObj.getString("daily"));
						
						overall.setText(jObj.getString("overall_mantra"));
						total_today.setText(jObj.getString("daily"));
						total.setText(jObj.getString("total"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Uploads counter for UserID without a dialog. Since an "ok" reply calls finish, a send
	 * started from onResume also ends the screen.
	 */
	public class Async_SendMantraCount extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			System.out.println("USER ID :" + UserID);
			System.out.println("COUNTER :" + counter);
			return Webservices.SendCounter(UserID, String.valueOf(counter));
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				System.out.println("Send Mantra Result : " + result);
				try {
					JSONObject jObj = new JSONObject(result);
					if (jObj.getString("status").equals("ok")) {	
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
