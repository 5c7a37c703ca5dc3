/*
 * Decorates another feed loader. After the wrapped loader fetches, each item whose image URL
 * matches the YouTube thumbnail pattern has its link rewritten to the watch page for that video.
 * Other items are returned unchanged.
 */
package com.evririo.lockscreen.plugins.rss.engine;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeLinkFeed implements FeedLoader {

    private final FeedLoader wrappedFeed;
    /**
     * Group 1 runs from after "/vi/" to the last slash; for example ".../vi/abc123/hqdefault.jpg"
     * yields "abc123".
     */
    private final static Pattern YOUTUBE_IMAGE_PATTERN = Pattern.compile("http://i1.ytimg.com/vi/([^/].*)/.*");

    public YoutubeLinkFeed(FeedLoader feedLoader) {
        // A null loader is rejected here with a NullPointerException.
        this.wrappedFeed = Preconditions.checkNotNull(feedLoader);
    }

    /** Fetch articles from the wrapped {@link FeedLoader} and set the feed item link to the
     * appropriate youtube.com/watch?v=xxx where its possible to do so */
    @Override
    public List<FeedItem> fetchItems() throws IOException, ParseException {
        // Items are changed in place, and the wrapped loader's own list is returned.
        List<FeedItem> articles = wrappedFeed.fetchItems();
        for (FeedItem article : articles) {
            setYoutubeWatchUrl(article);
        }
        return articles;
    }

    private static void setYoutubeWatchUrl(final FeedItem feedItem) {
        final String imageUrl = feedItem.getImageUrl();
        if (!Strings.isNullOrEmpty(imageUrl)) {
            final Matcher matcher = YOUTUBE_IMAGE_PATTERN.matcher(imageUrl);
            // find is used, so the pattern may match anywhere inside the image URL.
            if (matcher.find()) {
                final String videoId = matcher.group(1);
                if (!Strings.isNullOrEmpty(videoId)) {
                    final String link = String.format("http://www.youtube.com/watch?v=%1$s", videoId);
                    feedItem.setLink(link);
                }
            }
        }
    }
}
