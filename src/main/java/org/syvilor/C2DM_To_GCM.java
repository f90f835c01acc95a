/*
 * Asks the legacy C2DM push service to register this app. GCM_Register builds a REGISTER intent
 * aimed at the services package, adds a PendingIntent under the app key and the sender value, and
 * starts that service; the nested classes hold extra keys for registration and for incoming
 * message payloads.
 */
package org.syvilor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class C2DM_To_GCM 
{

	public static final String TAG = "GCM";
	public static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String REGISTER_ACTION = "com.google.android.c2dm.intent.REGISTER";
	public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
	
	public final static class RECEIVE
	{
		public final static String MESSAGE = "message";
		public final static String DATE = "current_date";
		public final static String TITLE = "title";
		public final static String DESC = "description";
		public final static String ACTION = "action";
	}
	public final static class REGISTER
	{
		public final static String SENDER = "sender";
		public final static String APP = "app";
		/**
		 * Sent as the sender extra on every GCM_Register call.
		 */
		public static final String PROJECT_ID_NEW = "YOUR_GCM_SENDER_ID";
		public final static String REGISTRATION_ID = "registration_id";
	}
	
	public static void GCM_Register(Context context)
	{	
		Intent regIntent = new Intent(REGISTER_ACTION);
		regIntent.setPackage("com.google.android.gsf");
		// The app extra carries a broadcast PendingIntent wrapping an empty Intent with request
		// code 0, which is how the registering app is identified.
		regIntent.putExtra(REGISTER.APP, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		regIntent.putExtra(REGISTER.SENDER, REGISTER.PROJECT_ID_NEW);
		// Registration only goes out as a service start; nothing here waits for or reads the
		// reply.
		context.startService(regIntent);
		Log.e(TAG, "Registration Action");
	}

}
