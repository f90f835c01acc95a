/*
 * Collects name, email, password, address and mobile, checks them all at once on the UI thread,
 * and only when every field passes and a network is up starts Async_SignUp. That task shows a
 * progress dialog, posts the trimmed values from doInBackground, and hands any non-null reply to
 * Sign_Up.showAnswer, which decides whether this screen closes or stays with a dialog.
 */
package org.syvilor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import org.syvilor.common.CommonClass;
import org.syvilor.common.Webservices;

/**
 * Registration for mantra writing, opened from Sign_In_Mantra_Lekhan. On success it shows the
 * server's message and closes, so the user is back on Sign_In_Mantra_Lekhan to sign in.
 */
public class Sign_Up_Mantra_Lekhan extends Activity implements OnClickListener {
	/**
	 * Bound by memoryAllocation in onCreate, so they are null until then.
	 */
	private EditText Name = null;
	private EditText Email = null;
	private EditText PSW = null;
	private EditText Address = null;
	private EditText Mobile = null;
	private Button SignUp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_mantra_lekhan);
		memoryAllocation();
	}

	private void memoryAllocation() {
		Name = (EditText) findViewById(R.id.name);
		Email = (EditText) findViewById(R.id.email);
		PSW = (EditText) findViewById(R.id.password);
		Address = (EditText) findViewById(R.id.address);
		Mobile = (EditText) findViewById(R.id.mobile);
		SignUp = (Button) findViewById(R.id.signup);
		// The activity is its own listener; onClick tells the button apart by comparing the view
		// with SignUp.
		SignUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == SignUp) {
			// && stops at the first false: a form with errors never reaches CheckNetwork, so no
			// network toast appears and nothing is sent.
			if (checkCondition() && CommonClass.CheckNetwork(Sign_Up_Mantra_Lekhan.this))
				new Async_SignUp().execute("");
		}
	}

	/**
	 * Checks every field and sets an error on each one that fails. Like Sign_In_Mantra_Lekhan it
	 * accepts a password with spaces inside it.
	 */
	private boolean checkCondition() {
		// Each failed check clears flag without returning, so an empty name and a bad email both
		// get their errors from one tap.
		boolean flag = true;
		if (Name.getText().toString().trim().length() == 0) {
			Name.setError("Name should not be empty");
			flag = false;
		}
		String email = Email.getText().toString().trim();
		// else-if keeps an empty email from also getting "Invalid Email-Address".
		if (email.length() == 0) {
			Email.setError("Email should not be empty");
			flag = false;
		} else if (!CommonClass.isEmailValid(email)) {
			Email.setError("Invalid Email-Address");
			flag = false;
		}
		// Only the trimmed length is tested, so a one-letter password such as "x" passes.
		if (PSW.getText().toString().trim().length() == 0) {
			PSW.setError("Password should not be empty");
			flag = false;
		}
		if (Address.getText().toString().trim().length() == 0) {
			Address.setError("Address should not be empty");
			flag = false;
		}
		if (Mobile.getText().toString().trim().length() == 0) {
			Mobile.setError("Mobile No. should not be empty");
			flag = false;
		}
		return flag;
	}

	public class Async_SignUp extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog belongs to this activity and is dismissed in onPostExecute whatever the
			// reply is.
			mProgressDialog = new ProgressDialog(Sign_Up_Mantra_Lekhan.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// A form POST, so the trimmed values are sent as they are.
			return Webservices.SignUp_Mantra_Lekhan(Email.getText().toString().trim(),
					PSW.getText().toString().trim(), Name.getText().toString().trim(),
					Address.getText().toString().trim(), Mobile.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A null reply only takes the dialog down; the form stays filled in and no message is
			// shown.
			if (result != null) {
				System.out.println("SignUp Mantra Result : " + result);
				// Passing this activity lets an "ok" status finish this screen, not Sign_Up.
				Sign_Up.showAnswer(Sign_Up_Mantra_Lekhan.this, result);
			}
		}
	}

}
