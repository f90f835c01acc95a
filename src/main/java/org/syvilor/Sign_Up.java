package org.syvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.syvilor.common.CommonClass;
import org.syvilor.common.Webservices;

/**
 * Registration for the audio account, opened from Sign_In. On success it shows the server's
 * message and closes, so the user is back on Sign_In to sign in.
 */
public class Sign_Up extends Activity implements OnClickListener {
	private EditText FName = null;
	private EditText LName = null;
	private EditText Email = null;
	private EditText PSW = null;
	private Button SignUp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		memoryAllocation();
	}

	private void memoryAllocation() {
		FName = (EditText) findViewById(R.id.first_name);
		LName = (EditText) findViewById(R.id.last_name);
		Email = (EditText) findViewById(R.id.email);
		PSW = (EditText) findViewById(R.id.password);
		SignUp = (Button) findViewById(R.id.signup);
		SignUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == SignUp) {
			if (checkCondition() && CommonClass.CheckNetwork(Sign_Up.this))
				new Async_SignUp().execute("");
		}
	}

	/**
	 * Checks every field and sets an error on each one that fails, so the user sees every problem
	 * at once. Email and password follow Sign_In's rules.
	 */
	private boolean checkCondition() {
		String fname = FName.getText().toString().trim();
		String lname = LName.getText().toString().trim();
		String email = Email.getText().toString().trim();
		String psw = PSW.getText().toString().trim();
		boolean flag = true;
		if (fname.length() == 0) {
			FName.setError("First Name should not be empty");
			flag = false;
		}
		if (lname.length() == 0) {
			LName.setError("Last Name should not be empty");
			flag = false;
		}
		if (email.length() == 0) {
			Email.setError("Email should not be empty");
			flag = false;
		} else if (!CommonClass.isEmailValid(email)) {
			Email.setError("Invalid Email-Address");
			flag = false;
		}
		if (psw.length() == 0) {
			PSW.setError("Password should not be empty");
			flag = false;
		} else if (psw.contains(" ")) {
			PSW.setError("Incorrect Password");
			flag = false;
		}
		return flag;
	}

	/**
	 * The server's "message", at the top level or inside a "result" object, else fallback.
	 */
	private static String readMessage(JSONObject jsonObj, String fallback) {
		String message = jsonObj.optString("message", "");
		JSONObject jResult = jsonObj.optJSONObject("result");
		if (message.length() == 0 && jResult != null) {
			message = jResult.optString("message", "");
		}
		return message.length() == 0 ? fallback : message;
	}

	/**
	 * Shows a sign-up answer: "ok" closes the screen with a toast; any other status keeps the form
	 * and shows the server's message in a dialog. Malformed JSON is only logged.
	 */
	static void showAnswer(Activity pActivity, String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getString("status").equals("ok")) {
				Toast.makeText(pActivity, readMessage(jsonObj, "Registered Successfully"), Toast.LENGTH_LONG).show();
				pActivity.finish();
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(pActivity);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(readMessage(jsonObj, "Registration Failed"));
				alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.create().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class Async_SignUp extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Sign_Up.this);
			mProgressDialog.setMessage("LOADING DATA");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Webservices.SignUp(Email.getText().toString().trim(), PSW.getText().toString().trim(),
					FName.getText().toString().trim(), LName.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (result != null) {
				System.out.println("SignUp Result : " + result);
				showAnswer(Sign_Up.this, result);
			}
		}
	}

}
