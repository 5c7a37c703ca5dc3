package com.evririo.lockscreen.plugins.rss.engine;

import android.content.Context;

import com.evririo.lockscreen.plugins.rss.engine.hubbl.HubblFeedFactory;
import com.google.common.base.Function;

import java.io.IOException;
import java.util.List;

/**
 * Creates the loader for a feed URL: hubbl endpoints get the hubbl loader, every other URL is read
 * as RSS or Atom, with YouTube thumbnails turned into watch links.
 */
public final class FeedFactory {

    /**
     * Wraps a loader so that a list of them can be loaded one by one.
     */
    public static final Function<FeedLoader, FeedCallable> CALLABLE_WRAPPER = new Function<FeedLoader, FeedCallable>() {
        @Override
        public FeedCallable apply(final FeedLoader input) {
            return new FeedCallable(input);
        }
    };

    private FeedFactory() {
    }

    public static FeedLoader createFeed(final String url, final Context context) {
        if (url.toLowerCase().contains("hubbl")) {
            return HubblFeedFactory.createFeedParser(url, context);
        }
        return new YoutubeLinkFeed(new RssAtomFeed(url));
    }

    public static final class FeedCallable {
        private final FeedLoader loader;

        FeedCallable(final FeedLoader loader) {
            this.loader = loader;
        }

        public List<FeedItem> loadItems() throws IOException, ParseException {
            return loader.fetchItems();
        }

        @Override
        public String toString() {
            return String.valueOf(loader);
        }
    }
}
