package com.evririo.lockscreen.plugins.rss.engine.wibbitz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.ads.AdConfigurationStore;
import com.evririo.lockscreen.plugins.rss.AbstractRssPlugin;
import com.evririo.lockscreen.plugins.rss.engine.AdManager;
import com.evririo.lockscreen.plugins.rss.engine.BaseAd;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Wibbitz video drawer: a list of video players loaded from its feed's URL (with the device's
 * MCC), and ads between them when the ad configuration enables them.
 */
public class WibbitzRssPlugin extends AbstractRssPlugin implements WibbitzArticlesLoadTask.ArticlesLoadListener,
        BaseAd.AdClickListener, AdManager.ItemsFetchedListener {

    private ListView mListView;
    private WibbitzArticleAdapter mAdapter;
    private WibbitzArticlesLoadTask mLoadTask;
    private RssFeed mFeed;
    private List<VideoArticle> mPlayList;

    public WibbitzRssPlugin(final Context context, final int drawerId, final int nameResourceId,
                            final int descResourceId, final Intent settingIntent, final boolean isAddMoreEnabled,
                            final boolean isAllowByDefault, final boolean isVisibleInSettingsByDefault) {
        super(context, drawerId, nameResourceId, descResourceId, settingIntent, isAddMoreEnabled, isAllowByDefault,
                isVisibleInSettingsByDefault);
        mAdapter = new WibbitzArticleAdapter(context, this);
        AdConfigurationStore.getInstance().addListener(this);
    }

    /**
     * Adds the network's mobile country code to a feed URL; an empty URL falls back to the other
     * one.
     */
    public static Uri updateMcc(final Context context, final String url, final String fallbackUrl) {
        final Uri uri = Uri.parse(TextUtils.isEmpty(url) ? fallbackUrl : url);
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String operator = telephony != null ? telephony.getNetworkOperator() : null;
        if (operator == null || operator.length() < 3) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter("mcc", operator.substring(0, 3)).build();
    }

    @Override
    public void initializeFromSettings() {
        super.initializeFromSettings();
        initAdConfiguration();
        mAdapter.setAdConfiguration(mAdConfiguration);
        mFeed = mFeeds.isEmpty() ? null : mFeeds.get(0);
    }

    @Override
    protected View getMainLayout() {
        return mListView;
    }

    @Override
    protected void initializeLayout() {
        if (mListView == null) {
            mListView = new ListView(getContext());
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void destroyLayout() {
        mListView = null;
        mAdapter.clear();
    }

    @Override
    public void update(final int screen, final boolean isUserAction) {
        if (mFeed == null || mFeed.getURL() == null) {
            return;
        }
        if ((isUserAction || mAdapter.getCount() == 0 || System.currentTimeMillis() >= mFeed.getNextUpdateTime())
                && (mLoadTask == null || mLoadTask.getStatus() == android.os.AsyncTask.Status.FINISHED)) {
            mLoadTask = new WibbitzArticlesLoadTask(this);
            mLoadTask.executeOnExecutor(ExecutorsController.INSTANCE.QUEUE_EXECUTOR,
                    updateMcc(getContext(), mFeed.getURL(), mFeed.getURL()).toString());
        }
    }

    /**
     * Shows the play list a notification already loaded, and opens the drawer.
     */
    public void loadNotification(final Uri uri, final ApiResponse apiResponse) {
        if (apiResponse != null) {
            onArticlesLoaded(apiResponse);
        }
        if (com.evririo.lockscreen.LockerActivity.getCurrentActivity() != null) {
            com.evririo.lockscreen.LockerActivity.getCurrentActivity().openPluginById(getPluginId());
        }
    }

    @Override
    public void onArticlesLoaded(final ApiResponse apiResponse) {
        final List<VideoArticle> playList = apiResponse.getWibbitzMainPlayList();
        if (playList != null) {
            if (mFeed != null) {
                mFeed.setLastUpdateTime(System.currentTimeMillis());
            }
            mAdapter.setAdConfiguration(mAdConfiguration);
            mPlayList = playList;
            // The clips show with the ads the networks fill for their ad rows, as in the other drawers.
            final AdManager adManager = AdManager.getInstance();
            if (mAdConfiguration.isEnabled() && isNotificationEnabled() && !adManager.isRequesting()
                    && Application.getInstance().getSuspendMonetization().isMonetizationEnabled(MonetizationAsset.NATIVE_AD)) {
                final int[] frequencies = mAdapter.getAdFrequencies();
                final int clipsPerBlock = frequencies[frequencies.length - 1] - frequencies.length;
                adManager.setAdConfiguration(mAdConfiguration);
                adManager.addListener(this);
                adManager.requestAds(clipsPerBlock > 0 ? playList.size() / clipsPerBlock * frequencies.length
                        + mAdapter.countAdsBefore(playList.size() % clipsPerBlock) : playList.size());
            } else {
                onItemsFetched(new ArrayDeque<BaseAd>());
            }
        }
    }

    @Override
    public void onItemsFetched(final Deque<BaseAd> ads) {
        mAdapter.setVideoArticles(mPlayList);
        mAdapter.setArticles(ads);
        if (mListView != null) {
            // setArticles does not notify, so the list takes the adapter again to show the ads.
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onCollapse(final SliderChild sliderChild) {
        AdManager.getInstance().removeListener(this);
        super.onCollapse(sliderChild);
    }

    @Override
    public void onArticlesLoadFail(final Exception ex) {
        mAdapter.clear();
    }

    @Override
    public void onAdClicked(final BaseAd baseAd) {
        setRestoreState(true);
    }
}
