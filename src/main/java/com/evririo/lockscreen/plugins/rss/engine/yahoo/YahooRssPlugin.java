/*
 * Shows a pull-to-refresh grid of Yahoo articles on the lock screen and opens a reader when an
 * article is tapped. The constructor wires a YahooFeedAdapter and a YahooFeedManager to this
 * plugin and registers it for ad configuration changes, and initializeFromSettings picks the first
 * configured feed. update clears the grid and asks the loader for that feed. onArticlesLoaded and
 * onArticlesLoadFail then fill the grid or show the no-connection view. update does nothing until
 * both a feed and a layout exist, and once destroyLayout nulls the layout, late results are
 * dropped.
 */
package com.evririo.lockscreen.plugins.rss.engine.yahoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ads.AdConfigurationStore;
import com.evririo.lockscreen.notifications.BaseReaderController;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.evririo.lockscreen.plugins.PluginMarker;
import com.evririo.lockscreen.plugins.rss.AbstractRssPlugin;
import com.evririo.lockscreen.plugins.rss.engine.Feed;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.model.Article;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class YahooRssPlugin extends AbstractRssPlugin implements AdapterView.OnItemClickListener, PluginMarker,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {

    private PullToRefreshGridView mPullRefreshGridView;
    private View mNoConnectionView;
    private RssFeed mYahooContentFeed;
    /**
     * Field initializers run after the super constructor, so mContext here already holds what the
     * superclass set.
     */
    private YahooFeedAdapter mAdapter = new YahooFeedAdapter(mContext);
    private YahooFeedManager mLoader;
    private AnimatedImageView mAnimatedImageView;
    private View mStarterContainer;
    private ViewGroup mMainLayout;
    /**
     * True while a reader view sits in mMainLayout; getScreenCount uses it to switch to the
     * reader's page count.
     */
    private boolean mReaderAttached;

    public YahooRssPlugin(final Context context, final int drawerId, final int nameResourceId,
            final int descResourceId, final Intent settingIntent, final boolean isAddMoreEnabled,
            final boolean isAllowByDefault, final boolean isVisibleInSettingsByDefault) {
        super(context, drawerId, nameResourceId, descResourceId, settingIntent, isAddMoreEnabled, isAllowByDefault,
                isVisibleInSettingsByDefault);
        mAdapter.setPlugin(this);
        mLoader = new YahooFeedManager(mContext, this);
        AdConfigurationStore.getInstance().addListener(this);
    }

    @Override
    protected View getMainLayout() {
        return mMainLayout;
    }

    @Override
    public void initializeFromSettings() {
        super.initializeFromSettings();
        initAdConfiguration();
        // Only a first feed that has a URL becomes the content feed; otherwise the field keeps its
        // earlier value, and update returns early while that value is null.
        if (mFeeds != null && mFeeds.size() != 0 && mFeeds.get(0).getURL() != null) {
            mYahooContentFeed = mFeeds.get(0);
            mLoader.applyAdConfiguration(mAdConfiguration);
        }
    }

    @Override
    protected void initializeLayout() {
        // The root is inflated without a parent; onAttachedToActivity later hands it to
        // mAnimatedChildWithView on the UI thread.
        mMainLayout = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.outbrain_rss_plugin_layout, null, false);
        mStarterContainer = mMainLayout.findViewById(R.id.starter_container);
        mPullRefreshGridView = (PullToRefreshGridView) mMainLayout.findViewById(R.id.feeds_recommendation_grid);
        mPullRefreshGridView.setOnRefreshListener(this);
        mAnimatedImageView = (AnimatedImageView) mMainLayout.findViewById(R.id.progress_animation);
        mNoConnectionView = mMainLayout.findViewById(R.id.no_connection_view);
        mPullRefreshGridView.getRefreshableView().setAdapter(mAdapter);
        mPullRefreshGridView.setOnLastItemVisibleListener(this);
    }

    @Override
    protected void destroyLayout() {
        mMainLayout = null;
        mStarterContainer = null;
        mPullRefreshGridView = null;
        mAnimatedImageView = null;
        mNoConnectionView = null;
        mAdapter.clear();

        if (mYahooContentFeed != null) {
            mYahooContentFeed.setLastUpdateTime(0L);
        }
    }

    @Override
    public void update(int screen, final boolean isUserAction) {
        if (mYahooContentFeed == null || mMainLayout == null) {
            return;
        }
        // A refresh runs on a user action, once the feed's next update time has passed, or when
        // the grid is empty, so an automatic call with a filled grid before that time does
        // nothing.
        final boolean isOutOfDate = System.currentTimeMillis() >= mYahooContentFeed.getNextUpdateTime();
        final boolean shouldUpdate = isUserAction || isOutOfDate || mAdapter.getCount() <= 0;

        if (shouldUpdate) {

            // Old items go first and the loader gets the current ad settings before the fetch; the
            // progress animation stays visible until a result callback hides it.
            mAdapter.clear();
            mLoader.applyAdConfiguration(mAdConfiguration);
            mLoader.refresh(mYahooContentFeed.getURL());

            mAnimatedImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // A pull always counts as a user action, so it refreshes whatever the feed's age.
        update(0, true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        YahooFeedAdapter.FeedItem feedItem = (YahooFeedAdapter.FeedItem) mAdapter.getItem(position);

        // Items of type 1 are not articles and are ignored here.
        if (feedItem.getType() != 1) {
            Article article = feedItem.getArticle();
            String url = article.link;
            // The reader gets the loader's full list and the clicked article's index, and its
            // requestData starts from the item after it; if the article is not in that list,
            // indexOf gives -1 and the reader starts at item 0.
            List<Article> articles = mLoader.getArticles();

            BaseReaderController reader = new YahooReader(LockerActivity.getCurrentActivity(), this, getPluginId(),
                    articles, articles.indexOf(article));

            reader.setReaderStartUrl(url);

            showReader(reader);

            GA.getInstance(getContext()).reportFeedClick(getPluginId(), NotificationDAO.Source.YAHOO.getValue(),
                    url, Feed.FeedType.ARTICLE);
        }
    }

    /**
     * Ignores results that arrive after destroyLayout(), since the layout views are gone then.
     */
    public void onArticlesLoaded(List<YahooFeedAdapter.FeedItem> items) {
        if (mMainLayout == null) {
            return;
        }
        // Stamps the feed's last update time before filling the grid, which moves it out of the
        // out-of-date check in update.
        mYahooContentFeed.setLastUpdateTime(System.currentTimeMillis());
        mAdapter.setItems(items);
        mAnimatedImageView.setVisibility(View.GONE);
        mNoConnectionView.setVisibility(View.GONE);
        mPullRefreshGridView.onRefreshComplete();
    }

    public void onArticlesLoadFail(Exception from) {
        if (mMainLayout == null) {
            return;
        }
        // A failure also ends the pull-to-refresh state, just as a success does.
        mAnimatedImageView.setVisibility(View.GONE);
        mNoConnectionView.setVisibility(View.VISIBLE);
        mPullRefreshGridView.onRefreshComplete();
    }

    @Override
    public void onExpand(SliderChild caller) {
        super.onExpand(caller);
        // With restore enabled, the grid returns to the state saved in onCollapse; otherwise the
        // description block goes back to page 0 and the adapter is attached again, since
        // onCollapse removed it.
        if (isRestoreStateEnabled()) {
            mPullRefreshGridView.getRefreshableView().onRestoreInstanceState(mState);
            setRestoreState(false);
        } else {
            if (mDescriptionBlock != null) {
                mDescriptionBlock.setCurrentPage(0);
            }
            mPullRefreshGridView.getRefreshableView().setAdapter(mAdapter);
        }
    }

    @Override
    public void onCollapse(SliderChild caller) {
        // Mirrors onExpand: it saves the grid state when restore is enabled, and otherwise empties
        // and detaches the adapter before the base collapse.
        if (isRestoreStateEnabled()) {
            mState = mPullRefreshGridView.getRefreshableView().onSaveInstanceState();
        } else {
            mAdapter.clear();
            mPullRefreshGridView.getRefreshableView().setAdapter(null);
            super.onCollapse(caller);
        }
    }

    @Override
    protected void onAttachedToActivity(@NonNull Activity activity) {
        super.onAttachedToActivity(activity);
        // Posted to the UI thread, so the view is set there after the base attach has returned.
        ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {

            @Override
            public void run() {
                mAnimatedChildWithView.setView(mMainLayout);
            }
        });
    }

    @Override
    protected void attachReader(View layout) {
        if (mMainLayout != null) {
            // The fixed id lets detachReader find this view and remove it later.
            layout.setId(R.id.notification_reader_layout_id);
            mStarterContainer.setVisibility(View.GONE);
            mMainLayout.addView(layout);
            mReaderAttached = true;
        }
    }

    @Override
    public void hideReader(boolean showMain) {
        super.hideReader(showMain);
        if (showMain) {
            // Returning to the main view refreshes only when the feed is stale or the grid is
            // empty, because this call is not a user action.
            update(0, false);
        }
    }

    @Override
    protected void detachReader() {
        if (mMainLayout != null) {
            View oldReader = mMainLayout.findViewById(R.id.notification_reader_layout_id);
            if (oldReader != null) {
                mMainLayout.removeView(oldReader);
            }
            mStarterContainer.setVisibility(View.VISIBLE);
            mReaderAttached = false;
            mDescriptionBlock.setCurrentPage(0);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Starts no second page load while one is running, since this callback fires each time the
        // last item shows.
        if (mLoader.hasPendingArticles() && !mLoader.isLoading()) {
            mLoader.loadMore();
        }
    }

    @Override
    public int getScreenCount(LockerActivity.PluginViewType type) {
        // While a reader is attached, the screen count is the reader's page count.
        return mReader != null && mReaderAttached ? mReader.getReaderScreenCount() :  super.getScreenCount(type);
    }

    @Override
    public void onReaderPageSelected(int position) {
        mDescriptionBlock.setCurrentPage(position);
        LockerActivity.invalidateCurrentActivity();
    }

    @Override
    public String getScreenInfo(int position) {
        return getTitle();
    }

    @Override
    public boolean handleBackButton() {
        // Back is consumed whenever a reader exists, even one that is not attached.
        if (mReader != null) {
            mReader.handleBackButton();
            return true;
        }
        return false;
    }

    /**
     * Empties and detaches the grid adapter and turns off restore, so the next onExpand attaches
     * the adapter afresh.
     */
    @Override
    public void onResetPluginState() {
        mAdapter.clear();
        mPullRefreshGridView.getRefreshableView().setAdapter(null);
        setRestoreState(false);
    }

    @Override
    public void onAdConfigurationsChanged() {
        super.onAdConfigurationsChanged();
        // Disabled ads are marked with frequency -1 before the configuration reaches the loader.
        if(!mAdConfiguration.isEnabled())
            mAdConfiguration.setAdFrequency(-1);
        mLoader.applyAdConfiguration(mAdConfiguration);
    }
}
