/*
 * Sends game scores to a high-score server and fetches leaderboards as background tasks on a
 * shared executor, and relays key-press events to registered named callbacks. Each URL is the
 * server base string followed by the game name, a device identifier and, for uploads, the score.
 * Both the upload and the fetch go through executeRequest, which returns the response body or
 * null. A fetched body is parsed into HallOfFameResponse and passed to the caller's callback, or
 * null if it cannot be used, and the result is then reported to analytics.
 */
package com.evririo.lockscreen.highscore;

import android.content.Context;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.viewbinding.GenericCallbackInterface;
import com.evririo.lockscreen.viewbinding.LockScreenDelegate;
import com.evririo.lockscreen.viewbinding.util.highscores.HallOfFameResponse;
import com.evririo.lockscreen.viewbinding.util.highscores.IHighScoreCallback;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HighScoreClient implements LockScreenDelegate {
	private static final String TAG = HighScoreClient.class.getSimpleName();
	/**
	 * Static, so every instance queues its network work on the same executor; the public methods
	 * only submit tasks and return at once.
	 */
	final private static ExecutorService executorService = ExecutorsController.INSTANCE.QUEUE_EXECUTOR;
	private final String serverUrl;
	private Context mContext;
	/**
	 * A ConcurrentHashMap, so registration and lookup can happen from different threads. Null
	 * names or callbacks throw NullPointerException, and registering a name again replaces the
	 * earlier callback.
	 */
	private final Map<String, GenericCallbackInterface> genericCallbacks = new ConcurrentHashMap<String, GenericCallbackInterface>();

	public HighScoreClient(final Context context) {
		mContext = context;
		// Other parts are appended straight after this string with no separator, so the resource
		// itself must end with any needed separator.
		serverUrl = context.getString(R.string.high_score_server);
	}
	
	public void updateHighScore(final String gameName, final String highScore) {
		/**
		 * Send the score for the specified game
		 */
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG,"ActiveThemeHelper.putRecord() - starts..");
				// Builds the URL as base + game + "/" + id + "/" + score; for game "birds", id
				// "abc" and score "120" the path ends in "birds/abc/120".
				StringBuffer urlStr = new StringBuffer(serverUrl);
				urlStr.append(gameName + "/");
				urlStr.append(getUniqueId() + "/");
				urlStr.append(highScore);

				HttpPut post = new HttpPut(urlStr.toString());
				String serverResponse = executeRequest(post);
				Logger.debug(
						TAG,
						"ActiveThemeHelper.putRecord() - serverResponse: "
								+ serverResponse);
			}
		};
		executorService.submit(task);
	}
	
	/**
	 * The callback runs on the executor thread, not the UI thread. It receives either the parsed
	 * response or null.
	 */
	public void retrieveBestScores(final String gameName,
			final IHighScoreCallback callback, final String eventName) {
		/**
		 * Send request on Server and fetch JSON response
		 * 
		 */
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG,
						"ActiveThemeHelper.retrieveBestScores() - starts..");
				StringBuffer urlStr = new StringBuffer(serverUrl);
				urlStr.append(gameName + "/");
				urlStr.append(getUniqueId() + "/");
				Logger.debug(TAG, "Send to server: " + urlStr.toString());
				HttpGet get = new HttpGet(urlStr.toString());
				String serverResponse = executeRequest(get);
				Logger.debug(
						TAG,
						"ActiveThemeHelper.putRecord() - serverResponse: "
								+ serverResponse);
				try {
					// Gson returns null for a null or empty body, so a disallowed network or a
					// failed request ends in the else branch rather than an exception.
					HallOfFameResponse data = new Gson()
							.fromJson(serverResponse, HallOfFameResponse.class);
					if (data != null) {
						Logger.debug(TAG, "ActiveThemeHelper.retrieveBestScores() - " +
								"gameName: " + data.getGameName() + " " + data.getUserRank() + 
								" user score: " + data.getScores());
						callback.onFinishedLoading(data);
						sendScoreStatistics(data);
					} else {
						Logger.debug(TAG, "data is null!!!");
						notifyEmptyResult();
					}

				} catch (com.google.gson.JsonSyntaxException e) {
					Logger.debug(TAG,
							"ActiveThemeHelper.retrieveBestScores() - " +
							"exception occured!!! " + e);
					notifyEmptyResult();
				}
				
			}

			// Signals failure by passing null, so callbacks must handle a null response.
			public void notifyEmptyResult() {
				callback.onFinishedLoading(null);
			}

			private void sendScoreStatistics(final HallOfFameResponse data) {
				if (null != data) {
					// The literal "null" is sent to analytics whenever a value is absent, so the
					// report always has both fields.
					String userScore = "null";
					
					if(data.getUserRank()!=null && data.getUserRank().getUserRank() !=null) {
						userScore = data.getUserRank().getUserScore();	
					}
					
					String countryScore = "null";
					// Only the first entry of the score array is reported, as the country score.
					if(data.getScores() != null) {
						if(data.getScores()[0] != null) {
							countryScore = data.getScores()[0].getUserScore();
						}
					}
					GA.getInstance(mContext).reportHighScore(eventName, countryScore, userScore);
				}
			}
		};
		executorService.submit(task);
	}
	
	/**
	 * Returns null both when the connection listener forbids network use and when the request
	 * throws. Callers cannot tell these cases apart.
	 */
	private String executeRequest(final HttpUriRequest request) {
		String serverResponse = null;
		if (ConnectionStateListener.getInstance().isNetworkAllowed()) {
			HttpResponse response = null;
			try {
				// A new client is created for each request, so no connections or cookies are
				// shared between calls.
				response = new DefaultHttpClient().execute(request);
				serverResponse = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				Logger.debug(TAG, "Exception !!!" + e);
			}
		}
		return serverResponse;
	}
	/**
	 * Prefers the SUID and falls back to the AID when the SUID is null or empty.
	 */
	private String getUniqueId() {
		String clientId = AdIdentifierProvider.getInstance().getSuid();
		if (TextUtils.isEmpty(clientId))
			clientId = AdIdentifierProvider.getInstance().getAid();
		return clientId;
	}
	
	public void setGenericCallback(final String callbackName,
			final GenericCallbackInterface genericCallbackInterface) {
		this.genericCallbacks.put(callbackName, genericCallbackInterface);
	}
	
	/**
	 * Looks up only the callback registered as "keyPressedEvent" and does nothing if there is
	 * none. The key goes in the Bundle under "keyPressedExtra".
	 */
	public void sendKeyPressedEvent(final String key) {
		GenericCallbackInterface genericCallback = genericCallbacks
				.get("keyPressedEvent");
		if (null != genericCallback) {

			android.os.Bundle map = new android.os.Bundle();
			map.putString("keyPressedExtra", key);
			genericCallback.onEvent(
					"keyPressedEvent", map);
		}
	}
	
	public void clearGenericCallbacks() {
		genericCallbacks.clear();
	}		
	
	public int getFrameworkVersion() {
		return 1;
	}	
}
