/*
 * Resolves a search query to an image URL in two JSON round trips. The first is a search against
 * the base URL setting, and the first result's resource_url is then fetched with credentials to
 * read its first image's resource_url. Any exception along the way, including an empty result list
 * or a failed fetch, makes resolveImageUrl return null.
 */
package com.evririo.lockscreen.plugins.musicplayer.imagedownload;

import android.net.Uri;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Settings2;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscogsImageSource implements ImageUrlSource {
	private static String QUERY = "search?q=",
			ARTIST = "artist",
			ALBUM = "release";
	
	private static String apiKey = "YOUR_DISCOGS_KEY";
	private static String apiSecret ="YOUR_DISCOGS_SECRET";

	@Override
	public String resolveImageUrl(String query, ImageSearcher.Type type) {
		// Percent-encodes the query so spaces and ampersands stay inside the q parameter, e.g.
		// "Abbey Road" becomes "Abbey%20Road".
		String queryEnc = Uri.encode(query);
		String imageUrl = null;
		try {
			// first search result's resource, then that resource's first image
			String searchUrl = searchResourceUrl(queryEnc, type);
			imageUrl = fetchImageUrl(searchUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUrl;
	}
	
	private String fetchImageUrl(String resourceUrl) throws JSONException {
		String json = fetchJson(appendCredentials(resourceUrl));
		return parseImageUrl(json);
	}
	
	private String parseImageUrl(String json) throws JSONException {
		JSONObject response = new JSONObject(json);
		// getJSONArray and getJSONObject(0) throw JSONException when images is missing or empty,
		// and resolveImageUrl turns that into null.
		JSONObject image = response.getJSONArray("images").getJSONObject(0);
		return image.getString("resource_url");
	}
	
	private String searchResourceUrl(String query, ImageSearcher.Type type) throws JSONException {
		String searchUrl =  buildSearchUrl(query, type);
		String json = fetchJson(searchUrl);
		return parseSearchResult(json);
	}
	
	private String parseSearchResult(String json) throws JSONException {
        try {
            JSONObject response = new JSONObject(json);
            JSONObject firstResult = response.getJSONArray("results").getJSONObject(0);
            return firstResult.getString("resource_url");
        } catch (JSONException e) {
            throw e;
        }
	}
	
	private String appendCredentials(String url) {
		// The parameters start with '?', so the resource URL is expected to carry no query string
		// of its own.
		return new StringBuilder(url)
			.append("?key=" + apiKey)
			.append("&secret=" + apiSecret)
			.toString();
	}
	
	private String buildSearchUrl(String query, ImageSearcher.Type type) {
		StringBuilder stringBuilder = new StringBuilder(getBaseUrl());
		stringBuilder.append(QUERY);
		stringBuilder.append(query);
		stringBuilder.append("&type=");
		// Every type other than Artist, which here can only be Album, searches releases.
		if(type == ImageSearcher.Type.Artist) {
			stringBuilder.append(ARTIST);
		} else {
			stringBuilder.append(ALBUM);
		}
		// For an album query this yields the base URL followed by
		// "search?q=Abbey%20Road&type=release&key=...&secret=...".
		stringBuilder.append("&key=" + apiKey).append("&secret=" + apiSecret);
		return stringBuilder.toString();
	}
	
	/**
	 * The art server's database address, a setting (it points at this machine here).
	 */
	private static String getBaseUrl() {
		return Settings2.Preferences.newStringPreferenceFromRes(Application.getInstance(),
				R.string.music_player_art_server_url_key, R.string.music_player_art_server_url).get();
	}

	/**
	 * NetworkFetcher gives null on timeout or error. The JSON parse then fails, and
	 * resolveImageUrl catches the exception.
	 */
	private String fetchJson(String url)  {
        return NetworkFetcher.fetchString(url);
	}
}
