/*
 * Shows the news_detail layout and does nothing else.
 */
package org.syvilor;

import android.app.Activity;
import android.os.Bundle;

public class News_Detail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
	}

}
