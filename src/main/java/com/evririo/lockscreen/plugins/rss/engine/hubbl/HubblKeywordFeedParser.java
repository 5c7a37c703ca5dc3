/*
 * Adds keyword and item-count query parameters to the base URL, taking the keyword from the
 * abstract getKeyword.
 */
package com.evririo.lockscreen.plugins.rss.engine.hubbl;

import android.net.Uri;
import android.text.TextUtils;

public abstract class HubblKeywordFeedParser extends HubblFeedParser {

	private final int numOfItems;

	public HubblKeywordFeedParser(String baseUrl, int numOfItems) {
		super(baseUrl);
		this.numOfItems = numOfItems;
	}

	@Override
	protected Uri buildRequestUri() {
		// Parameters are appended after any query already present in baseUrl.
		Uri.Builder builder = super.buildRequestUri().buildUpon();

		// TextUtils.isEmpty treats null and "" the same, so both give the non-contextual form.
		String keyword = getKeyword();
		if (!TextUtils.isEmpty(keyword)) {
			builder.appendQueryParameter("ContextualType", "keyword");
			builder.appendQueryParameter("Contextual", "Y");
			// For keyword "Maps" and three items this yields
			// ContextualType=keyword&Contextual=Y&SearchItem=Maps&Limit=3.
			builder.appendQueryParameter("SearchItem", keyword);
		} else {
			builder.appendQueryParameter("Contextual", "N");
		}
		// Limit is sent in both branches.
		builder.appendQueryParameter("Limit", String.valueOf(numOfItems));
		return builder.build();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[numOfItems=" + numOfItems + ", "
				+ super.toString() + "]";
	}

	abstract protected String getKeyword();
}
