package com.evririo.lockscreen.plugins.rss.engine;

/**
 * One entry of the My Channel grid: an article or an ad, with its content of type T.
 */
public abstract class Feed<T> {

    /**
     * The kinds of entries; FeedAdapter uses the ordinal as its view type.
     */
    public enum FeedType {
        ARTICLE("article"),
        AD("ad");

        private final String value;

        FeedType(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public abstract T getContent();

    public abstract String getClickUrl();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getImageUrl();

    public abstract FeedType getFeedType();

    public abstract String getDate();

    public abstract String getSource();

    public abstract boolean isImageReplaced();

    public abstract String getAdditionalInfoUrl();
}
