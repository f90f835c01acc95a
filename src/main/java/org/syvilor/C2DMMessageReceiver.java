/*
 * Receives push broadcasts. When the action matches C2DM_To_GCM.RECEIVE_ACTION, it stores the
 * message extra and posts a notification whose tap opens Popup_Notification with that message.
 */
package org.syvilor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
	/**
	 * Set in onReceive before createNotification runs; createNotification reads it for both the
	 * notification text and the popup's extra.
	 */
	private String Message = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "ALEX", Toast.LENGTH_LONG).show();
		System.out.println("HELLO1");
		// Calling equalsIgnoreCase on the constant means a null action simply fails the check.
		if (C2DM_To_GCM.RECEIVE_ACTION.equalsIgnoreCase(intent.getAction())) {
			Toast.makeText(context, "AAA", Toast.LENGTH_LONG).show();
			System.out.println("HELLO");
			System.out
					.println("GCM Message - " + intent.getStringExtra("message"));
			try {
				Message = intent.getStringExtra(C2DM_To_GCM.RECEIVE.MESSAGE);
				Log.e("GCM", "Response Message = " + Message);
				createNotification(context, "Notification");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void createNotification(Context context, String contentText) {
		Intent intent = new Intent(context, Popup_Notification.class);
		intent.putExtra("message", Message);
		// A receiver context has no task, so the activity must be started with NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and swaps in the
		// newest message. The notify id of 0 below makes a new push replace the shown notification
		// instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(contentText)
				.setContentText(Message)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
	}
}
