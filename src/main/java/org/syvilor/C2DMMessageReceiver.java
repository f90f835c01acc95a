package org.syvilor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class C2DMMessageReceiver extends BroadcastReceiver {
	
	private String Action = "";
	private String Date = "";
	private String Title = "";
	private String Desc = "";
	private String Message = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "ALEX", Toast.LENGTH_LONG).show();
		System.out.println("HELLO1");
		if ("com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(intent.getAction())) {
			Toast.makeText(context, "AAA", Toast.LENGTH_LONG).show();
			System.out.println("HELLO");
			System.out
					.println("GCM Message - " + intent.getStringExtra("message"));
			try {
				Message = intent.getStringExtra("message");
				Log.e("GCM", "Response Message = " + Message);
				createNotification(context, "Notification");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void createNotification(Context context, String contentText) {
	}
}
