package org.syvilor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the temple's Facebook page in a WebView. Youtube and Twitter are this screen with another
 * title and address.
 */
public class Facebook extends Activity {
	private WebView wv_fb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook);

		((TextView) findViewById(R.id.head_fb)).setText(pageTitle());

		wv_fb = (WebView) findViewById(R.id.wv_fb);
		wv_fb.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView instead of in the browser.
		wv_fb.setWebViewClient(new WebViewClient());
		wv_fb.loadUrl(pageUrl());
	}

	protected String pageTitle() {
		return "Facebook";
	}

	protected String pageUrl() {
		return "http://www.facebook.com/templeportal";
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and closes the screen only at its start.
		if (wv_fb.canGoBack()) {
			wv_fb.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
