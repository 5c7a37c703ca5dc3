/*
 * Builds one combined feed loader that asks the same base URL for up to three items per request,
 * using two keyword sources. One parser picks its keyword from recently used apps each time it
 * fetches. A second parser uses a fixed keyword chosen at random from a string-array resource.
 * Both go into a CompositeFeed, which is returned.
 */
package com.evririo.lockscreen.plugins.rss.engine.hubbl;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.rss.engine.CompositeFeed;
import com.evririo.lockscreen.plugins.rss.engine.FeedLoader;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HubblFeedFactory {
	public static FeedLoader createFeedParser(final String baseUrl, 
			Context context) {
		final String[] keywords = context.getResources().
				getStringArray(R.array.hubbl_mix_keywords);
		// Arrays.asList wraps the resource array, so the shuffle below reorders that array in
		// place. A fixed-size list still allows set, which is all shuffle needs.
		final List<String> res = Arrays.asList(keywords);
		Collections.shuffle(res);
		List<FeedLoader> parsers = new ArrayList<FeedLoader>();
		// One parser takes its keyword from the installed apps
		parsers.add(new HubblFeedParserByInstalledApps(baseUrl, context, 3));
		// With the single app-based parser already added, this is 2 - 1 = 1, so exactly one
		// constant-keyword parser follows.
		final int numOfNonRecentKeywords = 2 - parsers.size(); 
		// Math.min adds nothing when the resource array is empty. Lists.transform is a lazy view,
		// but addAll walks it once, so each parser is built only once, here.
		parsers.addAll(Lists.transform(res.subList(0, Math.min(res.size(), numOfNonRecentKeywords)), 
				new Function<String, FeedLoader>() {
			@Override
			public FeedLoader apply(String keyword) {
				return new HubblFeedParserByConstantKeyword(baseUrl, 3, keyword);
			}

		}));
		return new CompositeFeed(parsers);
	}
}
