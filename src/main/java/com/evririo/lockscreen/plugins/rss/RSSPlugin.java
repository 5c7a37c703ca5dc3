package com.evririo.lockscreen.plugins.rss;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedManager;

import java.util.concurrent.CountDownLatch;

/**
 * RSS drawer: one screen per enabled feed. The shown screen lists its feed's articles, loaded from
 * the feed's URL when the screen is shown and the feed is due; a tap opens the article through
 * the feed's display options. Its class name and drawer id make the plugin's stored keys.
 */
public class RSSPlugin extends AbstractRssPlugin {

    /**
     * The settings icon; DynamicRSSPlugin replaces it with its own.
     */
    protected Drawable mIcon;
    private final int mCollapsedIconResId;
    private final int mExpandedIconResId;
    private ListView mListView;
    private int mCurrentScreen = 0;

    public RSSPlugin(final Context context, final int drawerId, final int nameResId, final int descriptionResId,
                     final int collapsedIconResId, final int expandedIconResId, final int iconResId,
                     final Intent settingsIntent, final boolean addMoreEnabled, final boolean allowByDefault,
                     final boolean visibleInSettings) {
        super(context, drawerId, nameResId, descriptionResId, settingsIntent, addMoreEnabled, allowByDefault,
                visibleInSettings);
        mCollapsedIconResId = collapsedIconResId;
        mExpandedIconResId = expandedIconResId;
        mIcon = context.getResources().getDrawable(iconResId);
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        return getContext().getResources().getDrawable(mCollapsedIconResId);
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        return getContext().getResources().getDrawable(mExpandedIconResId);
    }

    public void setListener(final FeedManager.ChangeListener listener) {
        mCachedRSS.addListener(listener);
    }

    public void removeListener(final FeedManager.ChangeListener listener) {
        mCachedRSS.removeListener(listener);
    }

    @Override
    protected View getMainLayout() {
        return mListView;
    }

    @Override
    protected void initializeLayout() {
        if (mListView == null) {
            mListView = new ListView(getContext());
            showScreen(mCurrentScreen);
            update(mCurrentScreen, false);
        }
    }

    @Override
    protected void destroyLayout() {
        mListView = null;
    }

    @Override
    public void onSlide(final int screenIndex) {
        mCurrentScreen = screenIndex;
        showScreen(screenIndex);
        super.onSlide(screenIndex);
    }

    /**
     * Loads the screen's feed when the user asks for it or when it is due.
     */
    @Override
    public void update(final int screen, final boolean isUserAction) {
        final RssFeed feed = getFeed(screen);
        if (feed == null || !feed.isLoaded()) {
            return;
        }
        if (isUserAction || feed.getAdapter(getContext()) == null
                || System.currentTimeMillis() >= feed.getNextUpdateTime()) {
            feed.setChangeListener(new ChangeListener() {
                @Override
                public void onChange(final boolean isLoaded) {
                    ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            if (screen == mCurrentScreen) {
                                showScreen(screen);
                            }
                        }
                    });
                }
            });
            feed.load(new CountDownLatch(1));
        }
    }

    private synchronized RssFeed getFeed(final int screen) {
        return screen >= 0 && screen < mFeeds.size() ? mFeeds.get(screen) : null;
    }

    private void showScreen(final int screen) {
        final RssFeed feed = getFeed(screen);
        if (mListView != null) {
            mListView.setAdapter(feed != null ? feed.getAdapter(getContext()) : null);
        }
    }
}
