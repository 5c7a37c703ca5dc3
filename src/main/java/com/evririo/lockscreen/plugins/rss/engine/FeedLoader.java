package com.evririo.lockscreen.plugins.rss.engine;

import java.io.IOException;
import java.util.List;

/**
 * Loads the items of one feed.
 */
public interface FeedLoader {
    List<FeedItem> fetchItems() throws IOException, ParseException;
}
