package com.evririo.lockscreen.plugins.rss;

import android.content.Context;

import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;

import java.util.Collection;

/**
 * A plugin that shows RSS feeds.
 */
public interface IRssPlugin {
    boolean isAddMoreEnabled();

    Collection<RssFeed> getAllRssFeeds(Context context);
}
