/*
 * Merges several feed loaders into one. Each loader is wrapped as a FeedFactory callable and
 * visited in random order. Items with the same title and description are dropped, and the result
 * is shuffled. A failing loader is logged and skipped, and an exception is thrown only when
 * nothing was fetched at all and at least one loader failed.
 */
package com.evririo.lockscreen.plugins.rss.engine;

import android.text.TextUtils;

import com.evririo.lockscreen.utils.Logger;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositeFeed implements FeedLoader {
    private static final String TAG = CompositeFeed.class.getSimpleName();

    private final List<FeedFactory.FeedCallable> feeds;

    public CompositeFeed(List<? extends FeedLoader> feeds) {
        // A null list gives an empty list; the transformed view is copied into an ArrayList
        // because Collections.shuffle needs a list that supports set.
        this.feeds = feeds == null ? Collections.<FeedFactory.FeedCallable>emptyList() :
            new ArrayList<>(Lists.transform(feeds, FeedFactory.CALLABLE_WRAPPER));
    }

    /** Fetch items from all of the wrapped feeds and build a list of the unique items from all */
    @Override
    public List<FeedItem> fetchItems() throws IOException, ParseException {
        final List<FeedItem> retval;
        if (feeds.isEmpty()) {
            retval = Collections.emptyList();
        } else {
            // Shuffles the stored list in place, so the new order carries over to the next call.
            Collections.shuffle(feeds);
            final List<FeedItem> candidates = new ArrayList<>();
            // Keeps only the latest failure; an IOException is wrapped so one variable can hold
            // either kind.
            ParseException parseException = null;
            for (final FeedFactory.FeedCallable feed : feeds) {
                List<FeedItem> feedItems = Collections.emptyList();
                try {
                    feedItems = feed.loadItems();
                } catch (IOException e) {
                    Logger.w(TAG, e);
                    parseException = new ParseException(e);
                } catch (ParseException e) {
                    Logger.w(TAG, e);
                    parseException = e;
                } finally {
                    // When the loader threw, feedItems is still the empty list, so nothing is
                    // added.
                    candidates.addAll(feedItems);
                    Logger.d(TAG, String.format("intermediate feed done: feed=%s articles=%d exception=%s",
                            feed, feedItems.size(), parseException));
                }
            }
            // throw exception if we did not fetch any items
            if (candidates.isEmpty() && parseException != null) {
                if (parseException.getCause() instanceof IOException) {
                    // A wrapped IOException is rethrown as its original type.
                    throw (IOException) parseException.getCause();
                } else {
                    throw parseException;
                }
            }
            // generate unique list of items from overall list of candidates
            final List<FeedItem> uniqueItems = new ArrayList<>();
            // Keeps the first item of each title and description pair; TextUtils.equals treats two
            // nulls as equal. Example: a second item titled "A" with the same description as an
            // earlier one is skipped.
            items: for (final FeedItem candidate : candidates) {
                for (final FeedItem item : uniqueItems) {
                    if (TextUtils.equals(candidate.getTitle(), item.getTitle()) &&
                        TextUtils.equals(candidate.getDescription(), item.getDescription())) {
                        continue items;
                    }
                }
                uniqueItems.add(candidate);
            }
            Collections.shuffle(uniqueItems);
            retval = uniqueItems;
        }
        return retval;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[feeds=" + feeds + "]";
    }
}
