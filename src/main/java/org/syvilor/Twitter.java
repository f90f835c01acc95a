package org.syvilor;

/**
 * Shows the temple's Twitter page in Facebook's WebView screen.
 */
public class Twitter extends Facebook {

	@Override
	protected String pageTitle() {
		return "Twitter";
	}

	@Override
	protected String pageUrl() {
		return "http://twitter.com/templeportal";
	}
}
