/*
 * Handles the push registration broadcast. It reads the registration id and the device's
 * ANDROID_ID into fields, then the inner Registration task sends both as URL query parameters to
 * the server. Any non-null reply sets SplashScreen.isRegister.
 */
package org.syvilor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.syvilor.common.CommonClass;

public class C2DMRegistrationReceiver extends BroadcastReceiver {
	private Context mContext = null;
	private ArrayList<NameValuePair> mNameValuePairs = null;
	/**
	 * Written in onReceive before the task starts and read by the inner Registration task, which
	 * shares this receiver instance.
	 */
	private String DeviceID = null;
	private String RegistrationId = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		mContext = context;
		if (C2DM_To_GCM.REGISTRATION_ACTION.equalsIgnoreCase(action)) {
			RegistrationId = intent.getStringExtra(C2DM_To_GCM.REGISTER.REGISTRATION_ID);
			Log.e("GCM", "RegistrationId = " + RegistrationId);
			
			// ANDROID_ID is the system's per-device identifier and is sent alongside the
			// registration id.
			DeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.e("DEVICE ID", ""+DeviceID);
			
			// These pairs are only logged by the task; the request carries the same two values in
			// its URL.
			mNameValuePairs = new ArrayList<NameValuePair>();
			mNameValuePairs.add(new BasicNameValuePair("device_id", DeviceID));
			mNameValuePairs.add(new BasicNameValuePair("registration_id", RegistrationId));
			
			// An error or unregistered reply carries no id, and then nothing is registered.
			if (RegistrationId != null)
				new Registration().execute("");
		}
	}
	/**
	 * An inner class, so it reads RegistrationId and DeviceID from the receiver that started it.
	 */
	class Registration extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			Log.v("TTTTTTTTTTTTTAAAAAAAAAAAAAGGGG", "Name Val :" + mNameValuePairs.toString());
			
			System.out.println("Registration ID : "+RegistrationId);
			
			String url = String.format("http://www.temple-media.example/api/svg/svg_android_push_register/?register_id=%s&device_id=%s", RegistrationId,DeviceID);
			// The server's reply, or null when GetConnection yields none.
			String result = CommonClass.GetConnection(url);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result leaves SplashScreen.isRegister unchanged; any reply at all marks the
			// device as registered.
			if (result !=null){
				Log.v("PUsh REgistration :@@@@@@@@@@----> ", result);
				SplashScreen.isRegister = true;
			}
		}
	}
	
}
