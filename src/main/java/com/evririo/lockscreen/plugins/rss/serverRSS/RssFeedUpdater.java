/*
 * Fetches one RSS feed and hands the converted articles to a caller-supplied callback,
 * synchronously on the calling thread. update() first checks the connection policy. If the network
 * is not allowed, it reports a network error straight away. Otherwise it schedules both impression
 * caches, downloads and parses the items through FeedFactory, and turns each item into a
 * FeedArticle tagged with this updater's source and channel name. An IOException maps to
 * onNetworkError and a ParseException to onParseError; every attempt logs the article count and
 * elapsed time.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.content.Context;

import com.evririo.lockscreen.plugins.rss.engine.FeedFactory;
import com.evririo.lockscreen.plugins.rss.engine.FeedItem;
import com.evririo.lockscreen.plugins.rss.engine.ParseException;
import com.evririo.lockscreen.plugins.rss.feedAbstract.FeedArticle;
import com.evririo.lockscreen.plugins.utils.ImpressionCache;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.FeedImpressionCache;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.base.Stopwatch;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Retrieves RSS items from its URL and passes the resulting articles to a callback
 *
 */
public class RssFeedUpdater
{
	public static interface UpdateCallback
	{
		public void onArticles(List<FeedArticle> articles);
		public void onNetworkError();
		public void onParseError();
	}

	private static final String TAG = RssFeedUpdater.class.getSimpleName();

	private final String mUrl;
	private final Context mContext;
	private final UpdateCallback callback;
	private String sourceName = null;
	private String mChannelName;

	/**
	 * The channelImg argument is stored as sourceName, which is later passed to FeedArticle.create
	 * for every article.
	 */
	public RssFeedUpdater(Context context, UpdateCallback callback, String url, String channelImg, String channelName)
	{
		mContext = context;
		this.callback = callback;
		mUrl = url;
		sourceName = channelImg;
		mChannelName = channelName;
	}

	/**
	 * Perform main updater task
	 */
	public void update()
	{
		// When the network is disallowed, no fetch is attempted and no timing log is written; the
		// callback is told it is a network error.
		if (ConnectionStateListener.getInstance().isNetworkAllowed()) {
			Stopwatch stopwatch = Stopwatch.createStarted();
			Logger.d(TAG, "updating RSS from url: " + mUrl);

			ImpressionCache.getInstance().scheduleNow();
			FeedImpressionCache.getInstance().scheduleNow();
			// Starts as an empty list so the finally log reports 0 articles when fetching or
			// parsing throws before the list is built.
			List<FeedArticle> articles = Collections.emptyList();
			try {

				List<FeedItem> feedItems = FeedFactory.createFeed(mUrl, mContext).fetchItems();
				articles = new ArrayList<FeedArticle>();
				for(FeedItem feedItem:feedItems){
					FeedArticle article = FeedArticle.create(feedItem, sourceName);
					article.setChannelName(mChannelName);
					articles.add(article);
				}
				// Called only after every item has been converted; a failure partway through the
				// loop delivers no articles at all.
				callback.onArticles(articles);
			} catch (final IOException ioe) {
				Logger.d(TAG, "Network error", ioe);
				callback.onNetworkError();
			} catch (ParseException e)
			{
				Logger.d(TAG, "Parsing error", e);
                callback.onParseError();
			}finally {
				// Runs on success and on both handled errors, so each network attempt produces
				// exactly one completion log with its duration.
				Logger.d(TAG, MessageFormat.format(
						"done updating RSS from url: {0} total num of articles: {1} execTime={2} ms", mUrl,
						articles.size(), stopwatch.elapsed(TimeUnit.MILLISECONDS)));

			}

		} else {
			callback.onNetworkError();
		}
	}

}
