/*
 * Builds the page-by-page list of feed items handed to the plugin, mixing fetched articles with
 * native ads. refresh resets all state and starts a background article fetch; the articles that
 * arrive queue in pendingArticles, and fillItems moves them into mItems ten slots per page,
 * turning every adFrequency-th slot into an ad request. Each ad request waits in pendingAds and on
 * failure falls through the configured ad types in order, then to the next article, or is dropped.
 * The list is published to the plugin, and impression stats are reported, only when no ad is
 * pending; applyAdConfiguration supplies the frequency, network order and placement that ad
 * requests use.
 */
package com.evririo.lockscreen.plugins.rss.engine.yahoo;

import android.content.Context;
import android.os.AsyncTask;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.lockscreen.plugins.rss.engine.Feed;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.YahooFeedAdapter.FeedItem;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.model.Article;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.AdConfiguration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class YahooFeedManager implements YahooArticleLoadTask.ArticlesCallback {

    private static final String TAG = YahooFeedManager.class.getSimpleName();

    private YahooRssPlugin plugin;
    private Context mContext;

    private String mUrl = "https://americano-yql.media.yahoo" +
            ".com/v1/partner/news?category=&count=50&lang=en-US&region=US";
    private YahooArticleLoadTask fetchTask;
    /**
     * Zero-based page; page p covers slots p*10 up to p*10+9 of mItems.
     */
    private int mPage = 0;
    // original articles from the server
    private ArrayList<Article> articles = new ArrayList<Article>();
    // articles that needs to be put into adapter as items
    private LinkedList<Article> pendingArticles = new LinkedList<Article>();
    /**
     * Ad items whose network has not answered yet; it gates publishing and isLoading. push adds at
     * the head, and removal goes through FeedItem.equals.
     */
    private LinkedList<FeedItem> pendingAds = new LinkedList<FeedItem>();
    /**
     * Passed to the plugin as the same list object each time; ad items are added before they load
     * and are changed in place when they fail.
     */
    private ArrayList<FeedItem> mItems = new ArrayList<FeedItem>();
    /**
     * -1 turns ads off; otherwise a slot becomes an ad when (size + 1) % adFrequency is 0, e.g. 5
     * gives slots 4 and 9 on the first page.
     */
    private int adFrequency;
    private String placementId;
    private List<AdTypes> adTypes;
    
    public YahooFeedManager(Context context, YahooRssPlugin plugin) {
        mContext = context;
        this.plugin = plugin;
    }

    public void refresh(String newUrl) {
        mUrl = newUrl;
        // A refresh while a fetch is pending or running only records the URL and leaves the fetch
        // and the current items alone; otherwise everything is reset before the new task starts.
        if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED) {
            mPage = 0;
            articles.clear();
            pendingArticles.clear();
            pendingAds.clear();
            mItems.clear();
            fetchTask = new YahooArticleLoadTask(this);
            fetchTask.executeOnExecutor(ExecutorsController.INSTANCE.QUEUE_EXECUTOR, mUrl);
        }
    }

    public List<Article> getArticles() {
        return articles;
    }

    @Override
    public void onArticlesLoaded(ArrayList<Article> result) {
        // With an empty result nothing is queued, and fillItems publishes the list at once as long
        // as no ads are pending.
        articles = result;

        pendingArticles.addAll(articles);
        fillItems();
    }

    @Override
    public void onArticlesLoadFail(Exception result) {
        plugin.onArticlesLoadFail(result);
    }

    private void fillItems() {
        int itemsPerPage = 10;
        int from = mPage * itemsPerPage;
        int size = mItems.size();
        boolean adVisible = Application.getInstance().getSuspendMonetization().isMonetizationEnabled(MonetizationAsset.NATIVE_AD);
        // Ads need monetization allowed for native ads, a frequency other than -1 and the plugin's
        // notifications enabled.
        boolean isAd = adFrequency != -1 && plugin.isNotificationEnabled();
        // every adFrequency-th slot of the page is filled with an ad instead of an article
        while (pendingArticles.size() > 0 && size < from + itemsPerPage) {
            // An ad slot consumes no article; loadAd appends the ad item here, keeping it at that
            // slot, and the slot is counted even while the ad loads.
            if (adVisible && isAd && ((size + 1) % adFrequency) == 0) {
                loadAd(adTypes.get(0), null);
            } else {
                Article article = pendingArticles.poll();
                mItems.add(new FeedItem().setArticle(article));
            }
            size++;
        }
        // With ads outstanding, publishing waits for onAdReady or onAdFailed to empty pendingAds.
        if (pendingAds.size() <= 0) {
            ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new ReportStatsTask());
            plugin.onArticlesLoaded(mItems);
        }
    }

    /**
     * Creates an item, or reuses one on a retry, attaches the chosen network's ad and a listener
     * bound to that item, and records the type's index in adTypes as its position for fallback.
     * Any other ad type turns the item into the next article, if there is one, and returns without
     * queueing or adding it.
     */
    private void loadAd(AdTypes adType, FeedItem feedItem) {
        if (feedItem == null) {
            feedItem = new FeedItem();
        }
        switch (adType) {
        case FACEBOOK: {
            NativeAd nativeAd = new NativeAd(mContext, placementId);
            feedItem.setFacebookAd(nativeAd);
            nativeAd.setAdListener(new AdListenerImpl(feedItem));
            break;
        }
        case YAHOO: {
            FlurryAdNative fan = new FlurryAdNative(mContext, "TestAdSpace");
            Logger.d(TAG, "Ad created: " + Integer.toHexString(fan.hashCode()));
            feedItem.setFlurryAd(fan);
            fan.setListener(new AdListenerImpl(feedItem));
            break;
        }
        default:
            if (pendingArticles.size() > 0) {
                feedItem.setArticle(pendingArticles.poll());
            }
            return;
        }
        feedItem.setPosition(adTypes.indexOf(adType));
        // Queued before fetchAd so that a listener callback arriving during the fetch still finds
        // the item.
        pendingAds.push(feedItem);
        feedItem.fetchAd();
        // On a retry the item is already in mItems, so it keeps its slot instead of being appended
        // again.
        if (!mItems.contains(feedItem)) {
            mItems.add(feedItem);
        }
    }

    public void onAdReady(FeedItem item) {
        // remove is false for an item no longer pending, e.g. after a refresh cleared the queue,
        // so a late callback does nothing.
        if (pendingAds.remove(item) && pendingAds.size() <= 0) {
            ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new ReportStatsTask());
            plugin.onArticlesLoaded(mItems);
        }
    }

    public void onAdFailed(FeedItem item) {
        if (pendingAds.remove(item)) {
            // Fallback, e.g. with types [FACEBOOK, YAHOO]: a Facebook failure retries the same
            // item as Yahoo, and a Yahoo failure at the last index turns it into the next article
            // or removes it.
            int index = item.getPosition();
            if (index < adTypes.size() - 1) {
                loadAd(adTypes.get(index + 1), item);
            } else {
                if (pendingArticles.size() > 0) {
                    Article article = pendingArticles.poll();
                    item.setArticle(article);
                } else {
                    // Removing the item shifts every later item up one slot.
                    mItems.remove(item);
                }
                if (pendingAds.size() <= 0) {
                    ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new ReportStatsTask());
                    plugin.onArticlesLoaded(mItems);
                }
            }
        }
    }

    /**
     * True only when the page was advanced and articles remain beyond it; nothing changes while a
     * fetch or an ad is in flight.
     */
    public boolean loadMore() {
        boolean result = false;
        if (!isLoading()) {
            mPage++;
            fillItems();
            result = pendingArticles.size() > 0;
        }
        return result;
    }

    public boolean hasPendingArticles() {
        return pendingArticles.size() > 0;
    }

    public boolean isLoading() {
        // && binds tighter than ||, so any pending ad counts as loading whatever state the fetch
        // is in.
        return pendingAds.size() > 0
                || fetchTask != null
                && (fetchTask.getStatus() == AsyncTask.Status.PENDING || fetchTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    public void applyAdConfiguration(AdConfiguration configuration) {
        adFrequency = configuration.getAdFrequency();
        adTypes = configuration.getAdType();
        placementId = configuration.getPlacementId();
    }

    /**
     * One per ad request, implementing both networks' listener interfaces; a retry creates a new
     * one for the same item.
     */
    private class AdListenerImpl implements AdListener, FlurryAdNativeListener {

        private FeedItem feedItem;

        public AdListenerImpl(FeedItem feedItem) {
            this.feedItem = feedItem;
        }

        @Override
        public void onFetched(FlurryAdNative flurryAdNative) {
            onAdReady(feedItem);
        }

        @Override
        public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
            Logger.w(TAG, "Flurry Ad load fail, error code" + i);
            onAdFailed(feedItem);
        }

        @Override
        public void onShowFullscreen(FlurryAdNative flurryAdNative) {
        }

        @Override
        public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
        }

        @Override
        public void onAppExit(FlurryAdNative flurryAdNative) {
        }

        @Override
        public void onClicked(FlurryAdNative flurryAdNative) {
            // Clicking either network's ad reopens this plugin with state restore and reports the
            // click with the item's title.
            plugin.setRestoreState(true);
            String pluginId = plugin.getPluginId();
            LockerActivity.getCurrentActivity().openPlugin(
                    pluginId, 0, true);
            GA.getInstance(Application.getInstance()).reportFeedClick(pluginId, AdTypes.YAHOO.getValue(), feedItem.getTitle(),
                    Feed.FeedType.AD);
        }

        @Override
        public void onImpressionLogged(FlurryAdNative flurryAdNative) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.w(TAG, "Facebook Ad load fail, error code " + adError.getErrorMessage() + " error code = " + adError
                    .getErrorCode());
            onAdFailed(feedItem);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            onAdReady(feedItem);
        }

        @Override
        public void onAdClicked(Ad ad) {
            plugin.setRestoreState(true);
            String pluginId = plugin.getPluginId();
            LockerActivity.getCurrentActivity().openPlugin(
                    pluginId, 0, true);
            GA.getInstance(Application.getInstance()).reportFeedClick(pluginId, AdTypes.FACEBOOK.getValue(), feedItem.getTitle(),
                    Feed.FeedType.AD);
        }
    }

    /**
     * Counts only the current page, from slot mPage*10 to the end; e.g. page 1 with 20 items
     * including 2 Facebook ads reports 20 - 10 - 0 - 2 = 8 articles.
     */
    private void reportStats() {
        int itemsFrom = mPage * 10;
        int yahooItems = 0;
        int facebookItems = 0;
        for (int i = itemsFrom; i < mItems.size(); i++) {
            if (mItems.get(i).getType() == FeedItem.TYPE_YAHOO_AD) {
                yahooItems++;
            } else if (mItems.get(i).getType() == FeedItem.TYPE_FACEBOOK_AD) {
                facebookItems++;
            }
        }

        GA.getInstance(Application.getInstance()).reportFeedImpression(plugin.getPluginId(), NotificationDAO.Source.YAHOO.getValue(),
                mItems.size() - mPage * 10 - yahooItems - facebookItems, Feed.FeedType.ARTICLE);
        if (yahooItems != 0 && adTypes != null) {
            GA.getInstance(Application.getInstance()).reportFeedImpression(plugin.getPluginId(), AdTypes.YAHOO.getValue(), yahooItems, Feed
                    .FeedType.AD);
        }

        if (facebookItems != 0 && adTypes != null) {
            GA.getInstance(Application.getInstance()).reportFeedImpression(plugin.getPluginId(), AdTypes.FACEBOOK.getValue(),
                    facebookItems, Feed.FeedType.AD);
        }
    }

    /**
     * Lets reportStats run on the queue executor whenever a list is published.
     */
    private class ReportStatsTask implements Runnable {

        @Override
        public void run() {
            reportStats();
        }
    }
}
