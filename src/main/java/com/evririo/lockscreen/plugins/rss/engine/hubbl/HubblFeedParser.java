/*
 * Fetches one JSON feed over HTTP and turns it into a list of FeedItem objects. fetchItems asks
 * buildRequestUri for the address, which subclasses may extend, and issues a GET. It then parses
 * the body with Gson and maps each returned Item through toMessage. Every failure is reported as
 * an IOException from the call itself or as a ParseException.
 */
package com.evririo.lockscreen.plugins.rss.engine.hubbl;

import android.net.Uri;

import com.evririo.lockscreen.customization.HttpClientFactory;
import com.evririo.lockscreen.plugins.rss.engine.FeedLoader;
import com.evririo.lockscreen.plugins.rss.engine.FeedItem;
import com.evririo.lockscreen.plugins.rss.engine.ParseException;
import com.evririo.lockscreen.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

public class HubblFeedParser implements FeedLoader {
	private static final String TAG = HubblFeedParser.class.getSimpleName();

	protected final String baseUrl;

	public HubblFeedParser(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	@Override
	public List<FeedItem> fetchItems() throws IOException, ParseException {
		// buildRequestUri runs once per fetch, so subclass query parameters are recomputed on
		// every request.
		Uri uri = buildRequestUri();

		Logger.d(TAG, String.format("parse: reqUrl=%s", uri));

		Request request = new Request.Builder().url(uri.toString()).get().build();
		// newBuilder copies the shared client's settings, so these timeouts (15 s to connect, 20 s
		// to read and write) apply only to this call.
		okhttp3.Response response = HttpClientFactory.getHttpClient().
		newBuilder().
		connectTimeout(15000L, TimeUnit.MILLISECONDS).
		readTimeout(20000L, TimeUnit.MILLISECONDS).
		writeTimeout(20000L, TimeUnit.MILLISECONDS).
		build().
		newCall(request).
		execute();
		// The finally closes the response on every path after execute, including each exception
		// thrown below.
		try {

		if (response.code() != 200) {
			throw new ParseException(response.message());
		}

		// Response here is a type other than okhttp3.Response, which is written out in full above.
		Response responseObj;
		try {
			Gson gson = new Gson();
			// A JsonParseException is wrapped so callers see only ParseException.
			responseObj = gson.fromJson(response.body().charStream(), Response.class);
		} catch (JsonParseException e) {
			throw new ParseException(e);
		}

		List<FeedItem> result = new ArrayList<FeedItem>();

		// An empty body makes Gson return null, so that case is caught here along with a missing
		// result object.
		if (responseObj == null || responseObj.getResult() == null) {
			throw new ParseException("response is empty");
		}

		if (!responseObj.getResult().getSuccessFlag() ||
				responseObj.getResult().getData() == null) {
			throw new ParseException("response is unsuccessful: " + responseObj.getResult());
		}

		// Items are converted in the order they appear in the data list.
		for (Item item : responseObj.getResult().getData()) {
			result.add(item.toMessage());
		}
		return result;
		} finally {
			response.close();
		}
	}

	/**
	 * The base version sends the URL unchanged. Keyword subclasses append their query parameters
	 * to this result.
	 */
	protected Uri buildRequestUri() {
		return Uri.parse(baseUrl);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[baseUrl=" + baseUrl + ", " + super.toString() + "]";
	}
}
