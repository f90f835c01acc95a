/*
 * Wraps the app's remote API calls. Each method builds one endpoint request, either a query-string
 * URL sent through CommonClass.GetConnection or a parameter list sent through
 * CommonClass.PostConnection. It returns that call's response string unchanged. Methods share no
 * state and can be called in any order. Most requests go to one host; two other hosts handle
 * account sign-in and sign-up, playlists, one kirtan list and mantra records. Some query values
 * are percent-encoded with Uri.encode and others are inserted as given, so callers must pass the
 * latter already URL-safe. Several methods also print their parameters to standard output.
 */
package org.syvilor.common;

import android.net.Uri;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Webservices {

	/*-------------------------------ORG API MAGAZINE----------------------------------------*/

	public static String getMagazine(String pCategoryID) {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The argument goes through String.valueOf(Object), so a null id is sent as the text
		// "null" rather than as a null value.
		nameValuePairs.add(new BasicNameValuePair("id", String
				.valueOf(pCategoryID)));

		// Prints the list's toString, e.g. "[id=5]" for id 5.
		System.out.println("Magazine Result === " + nameValuePairs.toString());

		// The result is whatever PostConnection returns; this method adds no error handling of its
		// own.
		String mResponse = CommonClass.PostConnection(
				"http://www.temple-portal.example/api/magazine/magazine/", nameValuePairs);
		return mResponse;
	}

	/*-------------------------------ORG API MAGAZINE YEAR LIST----------------------------------------*/

	public static String getYearList(String pCategoryID) {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", String
				.valueOf(pCategoryID)));

		System.out.println("YearList Result === " + nameValuePairs.toString());

		// Same id parameter as getMagazine, sent to the year-list endpoint.
		String mResponse = CommonClass.PostConnection(
				"http://www.temple-portal.example/api/magazine/magazine_year_list/", nameValuePairs);
		return mResponse;
	}

	/*-------------------------------ORG API MAGAZINE SUB CATEGORY----------------------------------------*/

	public static String getMagazine_subcat(String pCategoryID) {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", String
				.valueOf(pCategoryID)));

		System.out.println("Magazine Sub Cat Result === "
				+ nameValuePairs.toString());

		// Same request shape as getMagazine; only the endpoint path differs.
		String mResponse = CommonClass.PostConnection(
				"http://www.temple-portal.example/api/magazine/magazine_pdf_list/", nameValuePairs);
		return mResponse;
	}

	/*-------------------------------ORG API RINGTONE----------------------------------------*/

	public static String getRingtone() {

		// Parameterless list endpoints like this one are plain GETs with no query string.
		String mResponse = CommonClass
				.GetConnection("http://www.temple-portal.example/api/svg/ringtone_list/");
		return mResponse;
	}

	/*-------------------------------ORG API PHOTOS----------------------------------------*/
	public static String getPhotos() {

		String mResponse = CommonClass
				.GetConnection("http://www.temple-portal.example/api/photogallery/photo_maincategory_list/");
		return mResponse;
	}

	/*-------------------------------ORG API PHOTOS SUB CATEGORY----------------------------------------*/

	public static String getPhotosSub(String CategoryID) {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Unlike the magazine methods, the id is added directly, so a null CategoryID stays a null
		// value in the pair.
		nameValuePairs.add(new BasicNameValuePair("id", CategoryID));

		System.out.println("Photos Sub Cat Result === "
				+ nameValuePairs.toString());

		String mResponse = CommonClass.PostConnection(
				"http://www.temple-portal.example/api/photogallery/photo_category_list/", nameValuePairs);
		return mResponse;
	}

	/*-------------------------------ORG API PHOTOS SUB LIST----------------------------------------*/

	public static String getPhotos_List(String CategoryID) {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", CategoryID));

		// This log label is the same as getPhotosSub's, so the two requests look alike in the
		// output.
		System.out.println("Photos Sub Cat Result === "
				+ nameValuePairs.toString());

		String mResponse = CommonClass.PostConnection(
				"http://www.temple-portal.example/api/photogallery/photo_list/", nameValuePairs);
		return mResponse;
	}

	/*-------------------------------ORG API WALLPAPERS----------------------------------------*/

	public static String getWallpapers() {

		String mResponse = CommonClass
				.GetConnection("http://www.temple-portal.example/api/svg/wallpaper_list/");
		return mResponse;
	}

	// AUDIO SERVICES

	/*-------------------------------AUDIO API KATHA----------------------------------------*/

	public static String getKatha() {

		String mResponse = CommonClass
				.GetConnection("http://www.temple-portal.example/api/audiogallery/audio_category_list/");
		return mResponse;
	}

	/*-------------------------------AUDIO API KATHA SUB CATEGORY----------------------------------------*/

	public static String getKatha_Sub(String mProductId) {

		// The album id is inserted unencoded, so it must already be URL-safe; e.g. "12" gives
		// ?alb_id=12, while a null id becomes alb_id=null through String.format.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://www.temple-portal.example/api/audiogallery/audio_category_list/?alb_id=%s", mProductId));
		return mResponse;
	}

	public static String getAudio_PlayList(String mProductId) {

		// Same alb_id query as getKatha_Sub, but against the songs-list endpoint.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://www.temple-portal.example/api/audiogallery/audio_songs_list/?alb_id=%s", mProductId));
		return mResponse;
	}

	/*-------------------------------AUDIO API KIRTAN----------------------------------------*/

	public static String getKirtan() {

		// This list comes from the second host's index.php with mo=jsonkathakirtan, not from the
		// API path used by getKatha.
		String mResponse = CommonClass
				.GetConnection("http://audio.temple-portal.example/index.php?mo=jsonkathakirtan&json=1");
		return mResponse;
	}

	/*-------------------------------AUDIO API KIRTAN SUB CATEGORY----------------------------------------*/

	public static String getKirtan_Sub(String mProductId) {

		// Builds exactly the same URL as getKatha_Sub, so both methods send an identical request.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://www.temple-portal.example/api/audiogallery/audio_category_list/?alb_id=%s", mProductId));
		return mResponse;
	}

	// AUDIO SIGN IN
	/*-------------------------------AUDIO API SIGN IN----------------------------------------*/

	public static String SignIn(String pEmailID, String pPassword) {

		// Both credentials are percent-encoded so reserved characters survive, e.g. "a+b@x"
		// becomes "a%2Bb%40x"; the password travels in the query string of a GET.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://audio.temple-portal.example/index.php?mo=jsonlogin&json=1&email=%s&pwd=%s", Uri.encode(pEmailID),
				Uri.encode(pPassword)));
		return mResponse;
	}

	/*-------------------------------AUDIO API SIGN UP----------------------------------------*/

	public static String SignUp(String pEmailID, String pPassword, String pFName,
			String pLName) {

		// All four values are encoded, so a space in a name is sent as %20.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://audio.temple-portal.example/index.php?mo=jsonsignup&json=1&email=%s&pwd=%s&first_name=%s&last_name=%s",
				Uri.encode(pEmailID), Uri.encode(pPassword), Uri.encode(pFName), Uri.encode(pLName)));
		return mResponse;
	}

	/*-------------------------------SIGN IN MANTRA LEKHAN----------------------------------------*/

	public static String SignIn_Mantra_Lekhan(String pEmailID, String pPassword) {

		// This host names the password parameter pass instead of pwd.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://www.chant-register.example/jsonlogin.php?email=%s&pass=%s", Uri.encode(pEmailID), Uri.encode(pPassword)));
		return mResponse;
	}

	/*-------------------------------SIGN UP MANTRA LEKHAN----------------------------------------*/

	public static String SignUp_Mantra_Lekhan(String pEmailID,
			String pPassword, String pName, String pAddress, String pMobile) {

		// http post call
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Unlike the sign-in on the same host, this endpoint takes its values as POST pairs rather
		// than in the URL.
		nameValuePairs.add(new BasicNameValuePair("email", pEmailID));
		nameValuePairs.add(new BasicNameValuePair("pass", pPassword));
		nameValuePairs.add(new BasicNameValuePair("fname", pName));
		nameValuePairs.add(new BasicNameValuePair("address", pAddress));
		nameValuePairs.add(new BasicNameValuePair("phone", pMobile));

		// the password is kept out of the log
		System.out.println("SIGN UP MANTRA : email=" + pEmailID + ", fname=" + pName);

		String mResponse = CommonClass.PostConnection(
				"http://www.chant-register.example/jsonregistration.php", nameValuePairs);
		return mResponse;
	}

	/*-------------------------------ORG API CREATE PLAYLIST FOLDER----------------------------------------*/

	public static String CreateFolder(String pUserPlaylist, String pSongID,
			String pUserID) {

		// Send is built only for the log line and holds the raw playlist name; the request below
		// encodes it, e.g. "My Songs" is logged as is but sent as My%20Songs.
		String Send = String.format(
				"http://audio.temple-portal.example/index.php?mo=jsoncreateplaylist&json=1&playlist=%s&songid=%s&user_id=%s",
				pUserPlaylist, pSongID, pUserID);

		System.out.println("Send - " + Send);

		String mResponse = CommonClass.GetConnection(String.format(
				"http://audio.temple-portal.example/index.php?mo=jsoncreateplaylist&json=1&playlist=%s&songid=%s&user_id=%s",
				Uri.encode(pUserPlaylist), pSongID, pUserID));
		return mResponse;
	}

	/*--------------------------------------ADD TO EXISTING FOLDER----------------------------------*/
	public static String AddtoFolder(String pPlaylist, String pSongID,
			String pUserID) {

		// Mirrors CreateFolder with mo=jsonaddtoplaylist: raw values for the log, encoded playlist
		// in the request.
		String Send = String.format(
				"http://audio.temple-portal.example/index.php?mo=jsonaddtoplaylist&json=1&playlist=%s&songid=%s&user_id=%s",
				pPlaylist, pSongID, pUserID);
		System.out.println("Send Existing - " + Send);

		String mResponse = CommonClass.GetConnection(String.format(
				"http://audio.temple-portal.example/index.php?mo=jsonaddtoplaylist&json=1&playlist=%s&songid=%s&user_id=%s",
				Uri.encode(pPlaylist), pSongID, pUserID));
		return mResponse;
	}

	/*--------------------------------------GET USER PLAYLIST----------------------------------*/

	public static String getUserPlaylist(String pUserName) {

		// The pUserName argument is sent as the user_id parameter, unencoded.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://audio.temple-portal.example/index.php?mo=jsonmyplaylist&json=1&user_id=%s", pUserName));
		return mResponse;
	}

	/*-------------------------------EVENTS----------------------------------------*/

	public static String getEvent() {

		// Events, video lists and the live feed use the same parameterless GET pattern as
		// getRingtone.
		String mResponse = CommonClass
				.GetConnection("http://www.temple-portal.example/api/svg/upcoming_events/");
		return mResponse;
	}

	/*-------------------------------GET VIDEO LIST----------------------------------------*/

	public static String getVideoList() {

		String mResponse = CommonClass
				.GetConnection("http://www.temple-portal.example/api/videogallery/video_maincategory_list/");
		return mResponse;
	}

	/*-------------------------------GET VIDEO SUB LIST----------------------------------------*/

	public static String getVideoSubList(String pCatID) {

		// The category id is inserted unencoded into catid.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://www.temple-portal.example/api/videogallery/video_subcategory_list/?catid=%s", pCatID));
		return mResponse;
	}

	/*-------------------------------GET VIDEO SUB URL LIST----------------------------------------*/

	public static String getVideoSubURLList(String pCatID) {

		// Same catid query as getVideoSubList, sent to the gallery-list endpoint.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://www.temple-portal.example/api/videogallery/video_gallery_list/?catid=%s", pCatID));
		return mResponse;
	}

	// MANTRA LEKHAN

	/*-------------------ADD MANTRA---------------------------------------------*/

	public static String AddMantra(String pUserID, String pMantra) {

		// Only the mantra text is encoded; the uid is inserted as given.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://www.chant-register.example/jsonmantra.php?uid=%s&mantra=%s", pUserID, Uri.encode(pMantra)));
		return mResponse;
	}

	/*-----------------------------WATCH LIVE-------------------------------------------*/

	public static String getWatchLive() {

		String mResponse = CommonClass
				.GetConnection("http://www.temple-portal.example/api/svg/svg_live_mobile/");
		return mResponse;
	}

	/*-------------------------GET MANTRA----------------------------------*/

	public static String GetMantra(String pUserID) {

		// The uid is unencoded, so a null id becomes uid=null.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://www.chant-register.example/jsonmantracount.php?uid=%s", pUserID));
		return mResponse;
	}

	/*-------------------------SEND MANTRA------------------------------*/

	public static String SendCounter(String pUserID, String pMantra) {

		// The pMantra argument is sent as the counter parameter, and neither value is encoded.
		String mResponse = CommonClass.GetConnection(String.format(
				"http://www.chant-register.example/jsonofflinemantra.php?uid=%s&counter=%s", pUserID, pMantra));
		return mResponse;
	}

}
