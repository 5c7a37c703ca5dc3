/*
 * Runs the channel RSS tab: a pull-to-refresh grid of feed articles filled by FeedAdapter. A
 * MyChannelReader can be laid over the grid to show either the channel page built in
 * initChannelsUri or a clicked article. The switch button toggles between them: with the reader
 * attached it hides the reader and forces a grid update, otherwise it opens the channel page. The
 * layout is inflated lazily, and the adapter is bound on expand and unbound on collapse, unless
 * the restore-state flag asks for only the grid state to be saved and restored. A settings reload
 * rebuilds the channel URL and compares feed counts to toast an addition or removal.
 */
package com.evririo.lockscreen.plugins.rss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ads.AdConfigurationStore;
import com.evririo.lockscreen.notifications.BaseReaderController;
import com.evririo.lockscreen.plugins.PluginMarker;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.evririo.lockscreen.plugins.rss.engine.Feed;
import com.evririo.lockscreen.plugins.rss.engine.LightWeightFeedArticle;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.webview.WebView;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;

public class MyChannelPlugin extends
        AbstractRssPlugin
        implements
        PluginMarker,
        FeedAdapter.FeedClickListener,
        FeedAdapter.LoadListener,
        PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<GridView> {

    /**
     * Built from RSSPlugin's class name. getPluginId appends the plugin index to it, so index 2
     * gives that name followed by 2.
     */
    public static final String MY_CHANNEL_NAME = RSSPlugin.class.getName();

    private FeedAdapter mRssFeedAdapter;

    private ViewGroup mContent;

    private ImageButton mSwitchButton;

    /**
     * True between attachReader and detachReader. It decides what the switch button and
     * initializeFromSettings do.
     */
    private boolean mReaderAttached = false;
    private String mChannelUrl;
    /**
     * Feed count from before the last settings load, compared in showChannelAddedToast to choose
     * the toast text.
     */
    private AtomicInteger mChannelCounter = new AtomicInteger(0);

    private AnimatedImageView mAnimatedImageView;

    private PullToRefreshGridView mPullToRefreshGridView;
    private View mNoConnectionView;
    private TextView mNoConnectionText;
    private View mStarterContainer;

    private Handler mHandler;
    private int mScreenDescriptionID;


    /**
     * Listener:user tapped on 'channel add/remove' button
     */

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // hideReader(true) already runs a non-forced update. The forced one that follows
            // reloads even when no refresh is due, unless a load is running. Opening shows the
            // channel page in non-feed mode at article 0.
            if (mReaderAttached) {
                hideReader(true);
                update(0, true);//update gallery on close
            } else {
                showReader(mChannelUrl, false, 0);
            }

            // Reported after the toggle, so the flag is the new state.
            GA.getInstance(mContext).reportGalleryCheckMark(getPluginId(), mReaderAttached);
        }
    };

    private PullToRefreshBase.OnRefreshListener<WebView> mWebViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<WebView>() {

        @Override
        public void onRefresh(PullToRefreshBase<WebView> refreshView) {
            // Reads mChannelUrl when the pull happens, so the latest URL from initChannelsUri is
            // loaded.
            refreshView.getRefreshableView().loadUrl(mChannelUrl);
        }
    };

    public MyChannelPlugin(Context context, int iconResource, int content, int description, Intent settingsIntent, boolean multiPlgin, boolean enabledDefault, boolean showErrorIcon) {
        super(context, iconResource, content, description, settingsIntent, multiPlgin, enabledDefault, showErrorIcon);
        // mReaderAttached is still false here, so this only sets mChannelUrl.
        initChannelsUri();
        mRssFeedAdapter = new FeedAdapter(this, this, this);
        mHandler = ExecutorsController.INSTANCE.UI_THREAD;
        mScreenDescriptionID = R.string.my_channel_desc;
        AdConfigurationStore.getInstance().addListener(this);
    }

    @Override
    protected View getMainLayout() {
        return mContent;
    }

    @Override
    public void onExpand(SliderChild plugin) {
        super.onExpand(plugin);
        // Restore path: the adapter bound before collapse is kept, and only the grid state saved
        // in onCollapse is restored. The flag is then cleared so the next expand binds normally.
        if(isRestoreStateEnabled()) {
            mPullToRefreshGridView.getRefreshableView().onRestoreInstanceState(mState); // restoring after onExpand()
            setRestoreState(false);
        } else {
            mRssFeedAdapter.setAdConfiguration(mAdConfiguration);
            // With no feeds, the channel page reader opens at article 0 over the grid.
            if (mFeeds.size() == 0) {
                if(null != mDescriptionBlock) {
                    mDescriptionBlock.updateScreen(0);
                }
                showReader(mChannelUrl, false, 0);
            }
            // The adapter is rebound on each normal expand, matching the unbinding in onCollapse.
            mPullToRefreshGridView.getRefreshableView().setAdapter(mRssFeedAdapter);
        }
    }

    @Override
    public void onCollapse(SliderChild plugin) {
        // Mirrors onExpand. When restoring, only the grid state is saved and super.onCollapse is
        // skipped. Otherwise ads, items and the adapter are dropped.
        if(isRestoreStateEnabled()) {
            mState = mPullToRefreshGridView.getRefreshableView().onSaveInstanceState(); // saving before onCollapse()
        } else {
            mRssFeedAdapter.unregisterAdListener();
            mRssFeedAdapter.clear();
            mPullToRefreshGridView.getRefreshableView().setAdapter(null);
            super.onCollapse(plugin);
        }
    }

    @Override
    public void update(int screen, boolean forced) {
        // Reloads when forced, when a refresh is due or when the grid is empty, but never while a
        // load is running. For example, update(0, false) with 10 items and no refresh due does
        // nothing.
        if ((forced || mRssFeedAdapter.getFeedManager().isRefreshDue() || mRssFeedAdapter.getCount() <= 0) && (!mRssFeedAdapter.isLoading())) {
            mNoConnectionView.setVisibility(View.GONE);
            // The progress animation stays visible until onLoadFinished hides it.
            mAnimatedImageView.setVisibility(View.VISIBLE);
            mRssFeedAdapter.clear();
            mRssFeedAdapter.registerAdListener();
            mRssFeedAdapter.refreshFeeds(mFeeds);
        }
    }

    private void showChannelAddedToast(final List<RssFeed> channels) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The default text is kept when the count is unchanged. For example, with the
                // counter at 3, four channels gives the added text, five the removed text and
                // three the default. The counter then takes the new size for the next comparison.
                String toastMsg = getContext().getString(R.string.chose_any_of_this_channels);
                if (mChannelCounter.get() != channels.size()) {
                    if (mChannelCounter.get() < channels.size()) {
                        toastMsg = getContext().getString(R.string.channel_has_ben_added);
                    } else {
                        toastMsg = getContext().getString(R.string.channel_has_been_removed);
                    }
                }
                Toast.makeText(Application.getInstance(), toastMsg, Toast.LENGTH_LONG).show();
                mChannelCounter.set(channels.size());
            }
        });
    }

    @Override
    public boolean handleBackButton() {
        // Back is consumed whenever a reader exists and there are feeds. Returning false leaves
        // back to the caller.
        if (mReader != null && mFeeds.size() != 0) {
            mReader.handleBackButton();
            return true;
        }
        return false;
    }

    /*
     * Get Plugin Id
     *
     * @return get plugin id
     */
    @Override
    public String getPluginId() {
        Integer index = getPluginIndex();
        return index != null ? (MY_CHANNEL_NAME + index) : MY_CHANNEL_NAME;
    }

    @Override
    public void initializeFromSettings() {
        // The count is taken before super reloads the feeds, so the toast compares the old count
        // with the new one.
        mChannelCounter.set(mFeeds != null ? mFeeds.size() : 0);
        super.initializeFromSettings();
        // Rebuilds the URL from the current preference and re-attaches the refresh listener to an
        // attached channel page.
        initChannelsUri();

        // The toast and the button update run only while a reader is attached. Both are posted to
        // the UI handler.
        if (mReaderAttached) {
            showChannelAddedToast(mFeeds);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSwitchButton.setVisibility(mFeeds.size() > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
        initAdConfiguration();
    }

    @Override
    protected void onAttachedToActivity(@NonNull final Activity activity) {
        super.onAttachedToActivity(activity);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the content view is handed over on the UI thread.
                mAnimatedChildWithView.setView(mContent);
            }
        });
    }


    @Override
    public void hideReader(boolean isContentBecomesVisible) {
        mSwitchButton.setVisibility(View.VISIBLE);
        if (isContentBecomesVisible) {
            // The grid becomes visible again, so a non-forced update refills it if it is empty or
            // stale.
            update(0, false);
        }
        super.hideReader(isContentBecomesVisible);
    }

    /*
     * Detach reader
     *
     * @see com.evririo.lockscreen.plugins.rss.AbstractRssPlugin#detachReader()
     */
    @Override
    protected void detachReader() {
        // Does nothing before initializeLayout or after destroyLayout, while mContent is null.
        if (mContent != null) {
            MyChannelReader reader = (MyChannelReader) mReader;
            reader.detachListener(0);
            mContent.removeView(mContent.findViewById(R.id.notification_reader_layout_id));
            mStarterContainer.setVisibility(View.VISIBLE);
            mReaderAttached = false;
            mSwitchButton.setImageResource(R.drawable.plus);
        }
    }

    @Override
    public int getScreenCount(LockerActivity.PluginViewType viewType) {
        return 0;
    }

    @Override
    public String getScreenDescription(int screen) {
        return getContext().getString(mScreenDescriptionID);
    }

    @Override
    public void destroyLayout() {
        // Clearing mContent makes the next initializeLayout inflate and rebind every view.
        mContent = null;
        mStarterContainer = null;
        if (mPullToRefreshGridView != null) {
            mPullToRefreshGridView.getRefreshableView().setOnItemClickListener(null);
            mPullToRefreshGridView = null;
        }
        mRssFeedAdapter.clear();
    }

    @Override
    protected void initializeLayout() {
        // Inflates once. The null check makes repeat calls do nothing until destroyLayout clears
        // mContent.
        if (mContent == null) {
            mContent = (ViewGroup) LayoutInflater.from(Application.getInstance()).inflate(R.layout.rss_feed_tab_layout, null, false);
            mStarterContainer = mContent.findViewById(R.id.mychannel_container);
            mNoConnectionView = mContent.findViewById(R.id.no_connection_view);
            mNoConnectionText = (TextView) mNoConnectionView.findViewById(R.id.no_connection_text);
            mPullToRefreshGridView = (PullToRefreshGridView) mContent.findViewById(R.id.my_channel_rss_feed);
            // Spacing and padding come from dimension resources, truncated to whole pixels.
            // clipToPadding false lets items scroll into the padding.
            mPullToRefreshGridView.getRefreshableView().setHorizontalSpacing((int) mContext.getResources().getDimension(R.dimen.rss_plugin_gridview_horizontal_spacing));
            mPullToRefreshGridView.getRefreshableView().setClipToPadding(false);
            mPullToRefreshGridView.getRefreshableView().setVerticalSpacing((int) mContext.getResources().getDimension(R.dimen.rss_plugin_gridview_vertical_spacing));
            final int padding = (int) mContext.getResources().getDimension(R.dimen.rss_plugin_gridview_padding);
            mPullToRefreshGridView.getRefreshableView().setPadding(padding, padding, padding, padding);
            mSwitchButton = (ImageButton) mContent.findViewById(R.id.switch_button);
            mSwitchButton.setOnClickListener(mOnClickListener);

            mPullToRefreshGridView.setOnRefreshListener(this);
            mPullToRefreshGridView.setOnLastItemVisibleListener(this);

            mAnimatedImageView = (AnimatedImageView) mContent.findViewById(R.id.my_channel_progress_animation);

            // Set through the pull-to-refresh wrapper here. onExpand sets it on the inner grid
            // each time.
            mPullToRefreshGridView.setAdapter(mRssFeedAdapter);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        update(0, true);
    }

    // fetch next articles
    @Override
    public void onLastItemVisible() {
        mRssFeedAdapter.loadMore();
    }


    @Override
    public void onLoadFinished(boolean success, String message) {
        // Ignored while the plugin is disabled or its layout is destroyed. The no-connection view
        // and its message show only when the load failed.
        if (isEnabled() && mPullToRefreshGridView != null) {
            mAnimatedImageView.setVisibility(View.GONE);
            // Ends the pull indicator whether the load came from a pull or from update.
            mPullToRefreshGridView.onRefreshComplete();
            mNoConnectionText.setText(message);
            mNoConnectionView.setVisibility(success ? View.GONE : View.VISIBLE);
            if(null != mDescriptionBlock) {
                mDescriptionBlock.updateScreen(0);
            }
        }
    }

    private void showReader(String url, boolean isFinishedLoadingChannel, int articleID) {
        // Ignored while a reader is attached. articleID indexes the adapter's article list. With
        // isFinishedLoadingChannel true, the reporting source is that article's channel name,
        // otherwise "Gallery".
        if (!mReaderAttached) {
            List<LightWeightFeedArticle> allArticles = getAllArticles();
            MyChannelReader myChannelReader = new MyChannelReader(LockerActivity.getCurrentActivity(), this,
                                                                   getPluginId(), allArticles, isFinishedLoadingChannel, articleID);
            myChannelReader.setReaderStartUrl(url);
            myChannelReader.setSourceForReporting(isFinishedLoadingChannel ? allArticles.get(articleID).getChannelName() : "Gallery");
            showReader(myChannelReader);
        }
    }

    @Override
    protected boolean showReader(BaseReaderController reader) {
        // Set after super, which hides a reader shown before and so resets the switch button.
        final boolean attached = super.showReader(reader);
        // Hidden when the reader shows a feed article or no feeds exist. For example, opening the
        // channel page with three feeds shows it.
        mSwitchButton.setVisibility(((MyChannelReader)reader).isFeed() || mFeeds.size() == 0 ? View.GONE : View.VISIBLE);
        mSwitchButton.setImageResource(R.drawable.feed_tab_drawable);
        return attached;
    }

    @Override
    protected void attachReader(View readerLayout) {
        // The id lets detachReader find and remove this view.
        readerLayout.setId(R.id.notification_reader_layout_id);
        mStarterContainer.setVisibility(View.GONE);
        // Added at index 0, so it is drawn beneath the other children of mContent.
        mContent.addView(readerLayout, 0);
        mReaderAttached = true;
    }

    public List<LightWeightFeedArticle> getAllArticles() {
        return mRssFeedAdapter.getArticles();
    }

    private void initChannelsUri() {
        // The preference value overrides the default URL from resources.
        String url = PreferenceManager.getDefaultSharedPreferences(mContext).getString("marketPluginsUrl",
                Application.getInstance().getResources().getString(R.string.config_customization_MARKET_URI));
        // Parameters are added only when getLimitAdTracking gives FALSE. TRUE or null leaves the
        // URL as read.
        if (Boolean.FALSE == AdIdentifierProvider.getInstance().getLimitAdTracking()) {
            Uri.Builder uri = Uri.parse(AppUtils.appendCarrierParams(mContext, url)).buildUpon();
            // add common params
            List<NameValuePair> defaultRequestParams = AdIdentifierProvider.getInstance().getDefaultParams();
            for(NameValuePair param : defaultRequestParams){
                uri.appendQueryParameter(param.getName(), param.getValue());
            }
            // add plugin installed params
            url = uri.build().toString();
            // After the Uri builder, the remaining groups are appended as text. Each helper gets
            // the URL ending in a "&" separator, and the last helper gets it with host_plugin
            // included.
            url += "&";
            url = AppUtils.appendPluginInstalledNames(url);
            url += "&";
            // add other params
            url = AppUtils.appendRssFeedParams(mContext, url);
            url += "&";
            url = AppUtils.appendAppVersionParams(url);
            url += "&";
            url += "host_plugin=" + RssPluginId.DEFAULT.getId();
            url = AppUtils.getFeedsInPluginParams(mContext, url, RssPluginId.DEFAULT.getId());
        }
        mChannelUrl = url;

        // Only a channel-page reader gets the pull-to-refresh reload. Feed article readers are
        // left alone.
        if(mReaderAttached && !((MyChannelReader)mReader).isFeed()) {
            MyChannelReader channelReader = (MyChannelReader) mReader;
            channelReader.attachRefreshListener(0, mWebViewOnRefreshListener);
        }
    }

    public List<RssFeed> getChannels() {
        return mFeeds;
    }

    @Override
    public void onFeedClick(Feed feed, int feedPosition) {
        // feedPosition becomes the article index in showReader, which also names that article's
        // channel for reporting.
        showReader(feed.getClickUrl(), true, feedPosition);
        GA.getInstance(mContext).reportFeedClick(getPluginId(), feed.getSource(), feed.getClickUrl(), feed.getFeedType());
    }

    @Override
    public void onResetPluginState() {
        // Same steps as the non-restore collapse path, but without super.onCollapse. Clearing the
        // restore flag makes the next expand bind the adapter again.
        mRssFeedAdapter.unregisterAdListener();
        mRssFeedAdapter.clear();
        mPullToRefreshGridView.getRefreshableView().setAdapter(null);
        setRestoreState(false);
    }
}
