/*
 * Builds a form-encoded POST of device, screen, carrier, locale and optional location fields,
 * sends it to the ad server URL held in string resources, and turns a successful JSON reply into
 * an image ad. run() is the entry point: it fills one parameter list through three helper methods,
 * sets timeouts and a redirect limit, executes the request, and hands only a 200 response to
 * parseResponse. parseResponse reads the body through readEntity, follows the first advertisement
 * and first menu action into the render and action arrays, requires an image render with a wap
 * action, and passes the resulting ImageAd to AdDisplayCounter. Encoding, connection and JSON
 * failures are caught in run() and logged.
 */
package com.evririo.lockscreen.ads;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.devoptions.LocationProvider;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServerRequest implements Runnable {

	private static final String TAG = null;

	private Context context = null;
	private DisplayMetrics displayMetrics = null;
	/**
	 * Fetched once in the constructor and read by both addScreenParams and addLocationParams for
	 * the operator code and the SIM and network operator names.
	 */
	private TelephonyManager telephonyManager;

	/**
	 * The context supplies the server URL, the zone id and the telephony service; displayMetrics
	 * supplies the screen size sent as sw and sh.
	 */
	public AdServerRequest(Context context, DisplayMetrics displayMetrics) {
		this.context = context;
		this.displayMetrics = displayMetrics;
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * client.execute blocks the calling thread until the reply arrives, a timeout fires or the
	 * connection fails.
	 */
	@Override
	public void run() {
		String serverUrl = context.getString(R.string.ad_server_url);
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(serverUrl);
		// Fields are added in helper-call order: user-agent fields first, then screen and
		// operator-code fields, then locale, carrier and location. That is the order they take in
		// the encoded body.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		addUserAgentParams(nameValuePairs);
		addScreenParams(nameValuePairs);
		addLocationParams(nameValuePairs);

		//tuning response
		HttpParams params = client.getParams();
		// Allows 5000 ms to open the connection and up to 10000 ms of silence while waiting for
		// data before an IOException ends the request.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);

		//follow at most two server redirects
		client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
		client.getParams().setParameter(ClientPNames.MAX_REDIRECTS, 2);

		// Asks the server to close the connection after the reply, so the socket is not kept open
		// for reuse.
		request.setHeader("Connection", "close");

		try {
			// Encodes the list as an application/x-www-form-urlencoded body; this constructor is
			// the source of the UnsupportedEncodingException caught below.
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			Logger.debug(TAG, "Sent to ad server: " + nameValuePairs);
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			Logger.debug(TAG, "Ad Server status response: " + status);

			// Any other status, other 2xx codes included, is only logged; its body is never read
			// and no ad is created.
			if (status == 200)parseResponse(response);

		} catch (UnsupportedEncodingException e) {
			Logger.i(TAG, "Problem encoding parameters.\nError: " + e.getMessage(), e);
		} catch (ClientProtocolException e) {
			Logger.i(TAG, "Problem connecting to ad server.\nError: " + e.getMessage(), e);
		} catch (IOException e) {
			Logger.i(TAG, "Problem connecting to ad server.\nError: " + e.getMessage(), e);
		} catch (JSONException e) {
			// Also reached when parseResponse rejects a render or action type, since that case
			// throws JSONException too.
			Logger.i(TAG, "Problem parsing JSON from ad server.\nError: " + e.getMessage(), e);
		}
	}

	/**
	 * lc is the default locale string, for example "en_US", and ts is always "1". The operator
	 * names are sent even when empty. lat and lon are added only when LocationProvider has a
	 * location, so without one the server gets neither key.
	 */
	private void addLocationParams(ArrayList<NameValuePair> nameValuePairs) {
		Locale locale = Locale.getDefault();
		Location location = LocationProvider.getInstance().getLocation();

		nameValuePairs.add(new BasicNameValuePair("lc", locale.toString()));
		nameValuePairs.add(new BasicNameValuePair("ts", "1"));
		nameValuePairs.add(new BasicNameValuePair("so", telephonyManager.getSimOperatorName()));
		nameValuePairs.add(new BasicNameValuePair("no", telephonyManager.getNetworkOperatorName()));

		if (location != null) {
			nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("lon", String.valueOf(location.getLongitude())));
		}
	}

	private void addScreenParams(ArrayList<NameValuePair> nameValuePairs) {
		final int width = displayMetrics.widthPixels;
		final int height = displayMetrics.heightPixels;

		String cc = "", nc = ""; //mobile country code and network code

		// The network operator is the MCC followed by the MNC. The MCC is three digits, so
		// "310260" splits into cc "310" and nc "260", and "23415" into "234" and "15". A null
		// value, or one of four characters or fewer, leaves both empty, but both keys are still
		// sent.
		String mcc_mnc = telephonyManager.getNetworkOperator();
		if (mcc_mnc != null && mcc_mnc.length() > 4) {
			cc = mcc_mnc.substring(0, 3);
			nc = mcc_mnc.substring(3);
		}

		nameValuePairs.add(new BasicNameValuePair("im", AdIdentifierProvider.getInstance().getEffectiveAid()));
		nameValuePairs.add(new BasicNameValuePair("sw", String.valueOf(width)));
		nameValuePairs.add(new BasicNameValuePair("sh", String.valueOf(height)));
		nameValuePairs.add(new BasicNameValuePair("cc", cc));
		nameValuePairs.add(new BasicNameValuePair("nc", nc));
	}

	/**
	 * The ua value follows the browser user-agent pattern, filled from the OS release, the default
	 * locale, the device model and the display build label. aid carries Build.ID, and wid is
	 * always sent empty.
	 */
	private void addUserAgentParams(ArrayList<NameValuePair> nameValuePairs) {
		Locale locale = Locale.getDefault();
		final String ua = "Mozilla/5.0 (Linux; U; Android " +
				android.os.Build.VERSION.RELEASE + "; " + locale + "; " +
				android.os.Build.MODEL + " Build/" +
				android.os.Build.DISPLAY + ")";
		final String zoneId = context.getString(R.string.zone_id);

		String wid = "";
		String aid = android.os.Build.ID;

		nameValuePairs.add(new BasicNameValuePair("zoneid", zoneId));
		nameValuePairs.add(new BasicNameValuePair("ua", ua));
		nameValuePairs.add(new BasicNameValuePair("app", "1"));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wid", wid));
	}

	/**
	 * Expects a top-level object with the arrays render, action, advs and menu. A missing key, a
	 * wrong type or an out-of-range index throws JSONException, which run() catches and logs.
	 */
	private void parseResponse(HttpResponse response)
	throws JSONException {

		// If reading fails, the error is logged and no ad is parsed.
		String responseString = null;
		try {
			responseString = readEntity(response.getEntity());
		} catch (IllegalStateException e) {
			Logger.e(TAG, "Error state while parsing response.\nError: " + e.getMessage(), e);
			return;
		} catch (IOException e) {
			Logger.e(TAG, "Error in IO operation while parsing response.\nError: " + e.getMessage(), e);
			return;
		}

		Logger.debug(TAG, "Got response from ad server: " + responseString);

		JSONObject response_json = new JSONObject(responseString);
		JSONArray renders = response_json.getJSONArray("render");
		JSONArray actions = response_json.getJSONArray("action");
		JSONArray advertisements = response_json.getJSONArray("advs");
		JSONArray menus = response_json.getJSONArray("menu");

		// render and action are indexes into the renders and actions arrays; the type check reads
		// the same entries as the data below.
		int render = advertisements.getJSONObject(0).getInt("render");
		// menu is an array of arrays; only the first object of the first inner array is used. For
		// example, advs[0].render = 2 selects render[2], and menu[0][0].action = 0 selects
		// action[0].
		int action = menus.getJSONArray(0).getJSONObject(0).getInt("action");

		String renderType = renders.getJSONObject(render).getString("type");
		String actionType = actions.getJSONObject(action).getString("type");

		Logger.debug(TAG, "parsing ad json. renderType: " + renderType + " actionType: " + actionType);

		// The comparison ignores case, so "IMAGE" and "Wap" pass; every other render or action
		// type rejects the whole response.
		if (TextUtils.isEmpty(renderType) || !renderType.equalsIgnoreCase("image") ||
				TextUtils.isEmpty(actionType) || !actionType.equalsIgnoreCase("wap")) {
			throw new JSONException("Bad server response: could not get correct render type (" +
					renderType + ") or action type (" + actionType + ")");
		}

		Logger.debug(TAG, "parsing ad json. Getting imageUrl, notifyUrls & clickUrl");

		// data of the chosen render entry is the image URL. Its notify entries are copied in
		// order, duplicates included.
		String imageUrl = renders.getJSONObject(render).getString("data");

		JSONArray notifyUrlsJson = renders.getJSONObject(render).getJSONArray("notify");
		ArrayList<String> notifyUrls = new ArrayList<String>();
		for (int i = 0; i < notifyUrlsJson.length(); i++){
			notifyUrls.add(notifyUrlsJson.getString(i));
		}
		// data of the chosen action entry is the URL used for clicks.
		String clickUrl = actions.getJSONObject(action).getString("data");

		ServerAd ad;

		Logger.debug(TAG, "before creating ad from:" +
				"\nimageUrl: " + imageUrl +
				"\nclickUrl: " + clickUrl +
				"\nnotifyUrls: " + notifyUrls);
		ad = new ImageAd(imageUrl, clickUrl, notifyUrls);
		Logger.debug(TAG, "before setting ad to: " + ad);
		// The ad is handed to AdDisplayCounter before notifyLoaded is called on it.
		AdDisplayCounter.getInstance().setDisplayState(ad);

		ad.notifyLoaded(null);
	}

	/**
	 * Concatenates lines with their terminators dropped, so "a\nb" becomes "ab". JSON is
	 * unaffected because raw newlines may appear only as whitespace between tokens. An empty body
	 * returns "", which makes new JSONObject throw.
	 */
	private String readEntity(HttpEntity entity)
	throws IllegalStateException, IOException {
		String entityString = "";
		BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));

		for (String line; (line = in.readLine()) != null;) {
			entityString += line;
		}

		return entityString;
	}
}
