/*
 * Signs a user in with email and password, then stores the returned profile in the private "login"
 * SharedPreferences file. The activity handles the register, close and sign-in clicks itself.
 * Sign-in first runs checkCondition, then a network check, then Async_SignIn, which calls
 * Webservices.SignIn in the background and parses the JSON reply. On status "ok" it saves the
 * first result object's fields and finishes; on any other status it shows an error dialog.
 */
package org.syvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.Webservices;

public class Sign_In extends Activity implements OnClickListener {
	private TextView registration = null;
	private Button SignIn = null;
	private ImageView close = null;
	private EditText Email = null;
	private EditText PSW = null;
	/**
	 * Written only after a successful sign-in, under the keys LOGIN, USER_ID, FIRST_NAME,
	 * LAST_NAME and EMAIL.
	 */
	private SharedPreferences mSharedPreferencesWrite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sing_in);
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
		mSharedPreferencesWrite = getSharedPreferences("login", MODE_PRIVATE);
		registration = (TextView) findViewById(R.id.register);
		registration.setOnClickListener(this);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		SignIn = (Button) findViewById(R.id.signin);
		SignIn.setOnClickListener(this);
		Email = (EditText) findViewById(R.id.username);
		PSW = (EditText) findViewById(R.id.password);
	}

	@Override
	public void onClick(View v) {
		// Each view is matched by identity against the fields assigned in memoryAllocation.
		if (v == registration) {
			startActivity(new Intent(Sign_In.this, Sign_Up.class));
		}
		if (v == close) {
			finish();
		}
		if (v == SignIn) {
			// Short-circuit order: the network check and the request run only when both fields
			// pass.
			if (checkCondition() && CommonClass.CheckNetwork(Sign_In.this))
				new Async_SignIn().execute("");
		}
	}

	/**
	 * Sets an error message on each field that fails and returns true only if both pass. The email
	 * branch sets flag first and the password branch can only lower it, e.g. an empty email with
	 * "a b" as password marks both fields and returns false.
	 */
	private boolean checkCondition() {
		String email = Email.getText().toString().trim();
		String psw = PSW.getText().toString().trim();
		boolean flag = true;
		if (email.length() == 0) {
			Email.setError("Email should not be empty");
			flag = false;
		} else {
			if (CommonClass.isEmailValid(email)) {
				flag = true;
			} else {
				flag = false;
				Email.setError("Invalid Email-Address");
			}
		}
		if (psw.length() == 0) {
			PSW.setError("Password should not be empty");
			flag = false;
		} else {
			// A space inside the trimmed password is rejected, e.g. "ab cd", while " abcd " passes
			// as "abcd".
			if ((PSW.getText().toString().trim()).contains(" ")) {
				PSW.setError("Incorrect Password");
				flag = false;
			}
		}
		return flag;
	}

	public class Async_SignIn extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Sign_In.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Reads the fields again at request time, trimmed exactly as checkCondition saw them.
			return Webservices.SignIn(Email.getText().toString().trim(), PSW.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A null result only dismisses the dialog, with no message to the user.
			if (result != null) {
				System.out.println("SignIn Result : " + result);
				try {
					JSONObject jsonObj = new JSONObject(result);
					String status = jsonObj.getString("status");
					if (status.equals("ok")) {
						JSONArray jA = jsonObj.getJSONArray("result");
						// Only the first element of the result array is used. A missing key throws
						// before commit, so nothing is saved.
						JSONObject jsonOb = jA.getJSONObject(0);

						SharedPreferences.Editor editor = mSharedPreferencesWrite.edit();
						editor.putString("LOGIN", "LOGIN");
						editor.putString("USER_ID", jsonOb.getString("user_id"));
						editor.putString("FIRST_NAME", jsonOb.getString("first_name"));
						editor.putString("LAST_NAME", jsonOb.getString("last_name"));
						editor.putString("EMAIL", jsonOb.getString("email"));
						// commit writes synchronously, so the values are stored before the
						// activity finishes.
						editor.commit();
						Toast.makeText(Sign_In.this, "Login Successfully", Toast.LENGTH_LONG).show();
						finish();
					} else {

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(Sign_In.this);
						// Not cancelable, so only the ok button closes the dialog.
						alertDialog.setCancelable(false);
						alertDialog.setIcon(null);
						alertDialog.setMessage("Wrong UserName or Password");
						alertDialog.setInverseBackgroundForced(true);
						alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog alert = alertDialog.create();
						alert.show();
					}

				} catch (Exception e) {
					// Parse errors are only printed; the user sees no message.
					e.printStackTrace();
				}
			}
		}
	}

}
