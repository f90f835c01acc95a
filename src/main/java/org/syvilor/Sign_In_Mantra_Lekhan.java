/*
 * Runs the same email-and-password sign-in flow against Webservices.SignIn_Mantra_Lekhan, storing
 * the result in the private "login_mantra" SharedPreferences file. Here the reply's "result" is a
 * single JSON object, and success also sets Mantra_Lekhan.flag to false before finishing. A Skip
 * button sets Mantra_Lekhan.flag_skip to false and closes the screen without signing in. Password
 * validation checks only that the field is not empty.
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

import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.Webservices;

public class Sign_In_Mantra_Lekhan extends Activity implements OnClickListener {
	private TextView registration = null;
	private Button SignIn = null;
	private Button Skip = null;
	private ImageView close = null;
	private EditText Email = null;
	private EditText PSW = null;
	/**
	 * Written only on success, under the keys LOGIN, USER_ID, FIRST_NAME, STATUS and EMAIL.
	 */
	private SharedPreferences mSharedPreferencesWrite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sing_in_mantra_lekhan);
		memoryAllocation();
	}

	private void memoryAllocation() {
		mSharedPreferencesWrite = getSharedPreferences("login_mantra", MODE_PRIVATE);
		registration = (TextView) findViewById(R.id.register);
		registration.setOnClickListener(this);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		SignIn = (Button) findViewById(R.id.signin);
		SignIn.setOnClickListener(this);
		Skip = (Button) findViewById(R.id.skip);
		// Skip finishes without touching the stored preferences.
		Skip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Mantra_Lekhan.flag_skip = false;
				finish();
			}
		});
		Email = (EditText) findViewById(R.id.username);
		PSW = (EditText) findViewById(R.id.password);
	}

	@Override
	public void onClick(View v) {
		if (v == registration) {
			// Registration opens Sign_Up_Mantra_Lekhan, and this screen stays underneath.
			startActivity(new Intent(Sign_In_Mantra_Lekhan.this, Sign_Up_Mantra_Lekhan.class));
		}
		if (v == close) {
			finish();
		}
		if (v == SignIn) {
			// The network check and the request run only after both fields pass checkCondition.
			if (checkCondition() && CommonClass.CheckNetwork(Sign_In_Mantra_Lekhan.this))
				new Async_SignIn().execute("");
		}
	}

	/**
	 * The email result is assigned first, and the password check can only lower it. Unlike the
	 * other sign-in screen, a password containing spaces is accepted.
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
		}
		return flag;
	}

	public class Async_SignIn extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Sign_In_Mantra_Lekhan.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println("EMAIL - " + Email.getText().toString().trim());
			// Fields are read again on the background thread and trimmed as in checkCondition; the
			// email is also logged to standard output.
			return Webservices.SignIn_Mantra_Lekhan(Email.getText().toString().trim(), PSW.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A null result only dismisses the progress dialog.
			if (result != null) {
				System.out.println("SignIn Result : " + result);
				try {
					JSONObject jsonObj = new JSONObject(result);
					String status = jsonObj.getString("status");
					if (status.equals("ok")) {
						// "result" is read as an object here, and its own "status" value is stored
						// separately from the top-level status.
						JSONObject jsonOb = jsonObj.getJSONObject("result");
						SharedPreferences.Editor editor = mSharedPreferencesWrite.edit();
						editor.putString("LOGIN", "LOGIN");
						editor.putString("USER_ID", jsonOb.getString("uid"));
						editor.putString("FIRST_NAME", jsonOb.getString("fname"));
						editor.putString("STATUS", jsonOb.getString("status"));
						editor.putString("EMAIL", jsonOb.getString("email"));
						// commit stores the values synchronously before the flag change and
						// finish.
						editor.commit();
						Toast.makeText(Sign_In_Mantra_Lekhan.this, "Login Successfully", Toast.LENGTH_LONG).show();
						// Set only after the preferences are committed.
						Mantra_Lekhan.flag = false;
						finish();
					} else {

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(Sign_In_Mantra_Lekhan.this);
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
					// A malformed reply or a missing key is only printed, so nothing is saved and
					// no message is shown.
					e.printStackTrace();
				}
			}
		}
	}

}
