/*
 * Shows the text passed in the "message" extra. Tapping that text opens Home and closes this
 * screen.
 */
package org.syvilor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class Popup_Notification extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_notification);
		
		memoryAllocation();
		
		
		
	}
	
	private void memoryAllocation() {
		TextView message	=	(TextView)findViewById(R.id.message);
		// A missing extra yields null, which the TextView displays as empty text.
		message.setText(getIntent().getStringExtra("message"));
		message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mintent	= new Intent(Popup_Notification.this, Home.class);
        		startActivity(mintent);
        		finish();
			}
		});
	}

}
