package org.syvilor;

/**
 * Shows the temple's YouTube channel in Facebook's WebView screen.
 */
public class Youtube extends Facebook {

	@Override
	protected String pageTitle() {
		return "YouTube";
	}

	@Override
	protected String pageUrl() {
		return "http://www.youtube.com/user/templeportal";
	}
}
