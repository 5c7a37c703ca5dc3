/*
 * Adapts a LightWeightFeedArticle to the Feed interface as an article entry. Its getters pass
 * through to the article: the image comes from the icon URL, the source from the channel name, and
 * the date is shown relative to the article's creation time. Equality and hash depend only on the
 * wrapped article, so two wrappers are equal exactly when their articles are.
 */
package com.evririo.lockscreen.plugins.rss.engine;

import android.text.format.DateUtils;

import com.evririo.lockscreen.Application;

import java.io.Serializable;

/**
 * This class is a wrapper to LightWeightFeedArticle.
 */
public class FeedArticleWrapper extends Feed<LightWeightFeedArticle> implements Serializable {
    private LightWeightFeedArticle mFeedArticle;

    public FeedArticleWrapper(final LightWeightFeedArticle feedArticle) {
        mFeedArticle = feedArticle;
    }

    @Override
    public LightWeightFeedArticle getContent() {
        return mFeedArticle;
    }

    @Override
    public String getClickUrl() {
        return mFeedArticle.getClickUrl();
    }

    @Override
    public String getTitle() {
        return mFeedArticle.getTitle();
    }

    @Override
    public String getDescription() {
        return mFeedArticle.getDescription();
    }

    @Override
    public String getImageUrl() {
        return mFeedArticle.getIconUrl();
    }

    @Override
    public FeedType getFeedType() {
        return FeedType.ARTICLE;
    }

    @Override
    public String getDate() {
        return DateUtils.getRelativeDateTimeString(
            Application.getInstance(),
            mFeedArticle.getCreated().getTime(),
            DateUtils.DAY_IN_MILLIS,
            DateUtils.DAY_IN_MILLIS,
            0).toString();
    }

    @Override
    public String getSource() {
        return mFeedArticle.getChannelName();
    }

    @Override
    public boolean isImageReplaced() {
        // Whether the image counts as replaced follows the article's generic-image flag.
        return mFeedArticle.isGenericImage();
    }

    @Override
    public String getAdditionalInfoUrl() {
        // Returns an empty string instead of null, because articles have no extra info link.
        return "";
    }

    @Override
    public String toString() {
        return "FeedArticleWrapper{" +
               "mFeedArticle=" + mFeedArticle +
               '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedArticleWrapper that = (FeedArticleWrapper)o;

        return mFeedArticle.equals(that.mFeedArticle);

    }

    @Override
    public int hashCode() {
        return mFeedArticle.hashCode();
    }
}
