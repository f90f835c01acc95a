/*
 * Static helpers shared by the screens: a connectivity check that also warns the user, GET and
 * form-POST calls that give the response body as a String or null, a dp-to-pixel conversion, email
 * validation and a duration formatter. The network calls block the calling thread until the reply
 * is read.
 */
package org.syvilor.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.syvilor.R;

public class CommonClass {

	/* True when a network is connected; otherwise tells the user there is none */
	public static boolean CheckNetwork(Context pContext) {
		ConnectivityManager manager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, hence the null test.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(pContext, "No network connection available.", Toast.LENGTH_LONG).show();
		return false;
	}

	/* Body of a GET request, or null on failure */
	public static String GetConnection(String pUrl) {
		InputStream stream = Utility.GetConnectionInputStream(pUrl);
		return stream == null ? null : Utility.InputStreamToString(stream);
	}

	/* Body of a form POST, or null on failure */
	public static String PostConnection(String pUrl, ArrayList<NameValuePair> pNameValuePairs) {
		try {
			HttpPost post = new HttpPost(pUrl);
			// The form entity percent-encodes each value as UTF-8, so characters such as '&' or
			// '+' reach the server as typed.
			post.setEntity(new UrlEncodedFormEntity(pNameValuePairs, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Any status other than 200 returns null, the same as an exception, so callers cannot
			// tell the two apart.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return Utility.InputStreamToString(response.getEntity().getContent());
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getDIP(Context pContext, float pDP) {
		// The cast truncates: 3 dp at density 2.75 is 8.25 px and becomes 8.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDP, pContext.getResources().getDisplayMetrics());
	}

	public static boolean isEmailValid(String pEmail) {
		// A null address gives false instead of reaching the matcher.
		return pEmail != null && Patterns.EMAIL_ADDRESS.matcher(pEmail).matches();
	}

	/* "m:ss" below an hour, else "h:mm:ss" */
	public static String makeTimeString(Context pContext, long pSecs) {
		String format = pContext.getString(pSecs < 3600 ? R.string.durationformatshort : R.string.durationformatlong);
		// Both formats get the same five arguments and each format string picks the ones it uses;
		// 125 s gives (0, 2, 2, 125, 5), 3725 s gives (1, 62, 2, 3725, 5).
		return String.format(format, pSecs / 3600, pSecs / 60, (pSecs / 60) % 60, pSecs, pSecs % 60);
	}
}
