/*
 * Builds a notification from the user's MyChannel feeds. parseSourceParams asks the shared
 * FeedUpdater to load the channels of the MyChannel plugin, and onArticles keeps the article list
 * and makes its first article the notification's content. The awaitingFeed flag ties feed
 * callbacks to a pending request, because the FeedUpdater singleton notifies every registered
 * listener. A click opens a MyChannelReader over the whole list when the plugin is a
 * MyChannelPlugin, and NotificationInAppBrowser otherwise. The list and the current article are
 * saved to and restored from a Bundle.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.rss.MyChannelPlugin;
import com.evririo.lockscreen.plugins.rss.MyChannelReader;
import com.evririo.lockscreen.plugins.rss.engine.LightWeightFeedArticle;
import com.evririo.lockscreen.plugins.rss.feedAbstract.FeedUpdater;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;

import java.util.ArrayList;
import java.util.List;

public class MyChannelNotification extends AbstractNotification implements FeedUpdater.FeedUpdateListener {
    /**
     * Replaced on every onArticles call, even when no request is pending, so it holds the latest
     * feed results.
     */
    private ArrayList<LightWeightFeedArticle>   articles;
    /**
     * True from a loadFeeds request until the first non-empty result; only while it is set do
     * onArticles and error act on the notification.
     */
    private boolean                     awaitingFeed = false;
    private FeedUpdater feedManager;
    private LightWeightFeedArticle currentArticle;

    public MyChannelNotification(final Context context, final NotificationDAO dao, final NotificationController
            pluginRepository) {
        super(context, dao, pluginRepository);
        feedManager = FeedUpdater.getInstance();
        // Registers with the singleton, so this object receives feed results requested by any
        // caller.
        FeedUpdater.getInstance().addListener(this);
    }

    @Override
    protected void parseSourceParams() {
        final List<RssFeed> channels = PluginsController.getDefaultInstance().getMyChannelPlugin()
                .getChannels();
        // With no channels, nothing is requested and the load fails at once.
        if (channels.size() != 0) {
            feedManager.loadFeeds(channels);
            awaitingFeed = true;
        } else {
            onLoadFailed(new Exception("No channels configured"));
        }

    }


    @Override
    protected void openPlugin(@NonNull final ILockScreenPlugin plugin) {

        if (plugin instanceof MyChannelPlugin) {
            final MyChannelPlugin myChannelPlugin = (MyChannelPlugin) plugin;
            final MyChannelReader reader = new MyChannelReader(LockerActivity.getCurrentActivity(),
                    myChannelPlugin, myChannelPlugin
                    .getPluginId(), articles, true, 0);
            // The reader gets the full article list and starts at the current article's click URL.
            reader.setReaderStartUrl(currentArticle.getClickUrl());
            // The current article's channel name is passed along for reporting.
            reader.setSourceForReporting(currentArticle.getChannelName());

            myChannelPlugin.loadNotification(reader);

        } else {
            openInBrowser();
        }
    }

    @Override
    protected void openInBrowser() {
        final Intent dataIntent = new Intent(mContext, NotificationInAppBrowser.class);
        // An empty data source URL is passed; the start URL is the article's click URL, and the
        // full article list travels under mychannel_articles.
        dataIntent.putExtra("data_source_url_bundle_key", "");
        dataIntent.putExtra("start_url_bundle_key", currentArticle.getClickUrl());
        dataIntent.putExtra("notification_source_bundle_key", NotificationDAO.Source.MYCHANNEL);
        dataIntent.putExtra("notification_name_bundle_key", getName());
        dataIntent.putExtra("plugin_id_bundle_key", notificationDao.targetStarter);
        dataIntent.putExtra("mychannel_articles", articles);

        mContext.startActivity(dataIntent);

    }

    @Override
    @CallSuper
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        if (articles != null) {
            bundle.putSerializable("mychannel_dataset_key", articles);
        }
        if (currentArticle != null) {
            bundle.putSerializable("mychannel_article_key", currentArticle);
        }
    }

    @Override
    protected void clearDetails() {
        currentArticle = null;
        articles = null;
    }

    @Override
    protected boolean restoreDetails(Bundle data) {

        if (data.containsKey("mychannel_dataset_key")) {
            articles = (ArrayList<LightWeightFeedArticle>) data.getSerializable("mychannel_dataset_key");
        }

        if (data.containsKey("mychannel_article_key")) {
            currentArticle = (LightWeightFeedArticle) data.getSerializable("mychannel_article_key");
        }

        // The restore succeeds only when a current article came back; a list alone is not enough.
        return currentArticle != null;
    }

    @Override
    public void expire() {
        // Reloads the icon for the current article with the flag set to false; with no article
        // this does nothing.
        if (currentArticle != null) {
            loadIcon(currentArticle, false);
        }
    }

    @Override
    public void onArticles(List<LightWeightFeedArticle> list) {
        articles = (ArrayList<LightWeightFeedArticle>) list;
        // Results that arrive while no request is pending only refresh the list.
        if (awaitingFeed) {
            if (list.size() != 0) {
                // Example: three articles arrive while awaiting. The first becomes currentArticle,
                // its icon loads, and awaitingFeed is cleared, so later broadcasts do not replace
                // it.
                currentArticle = articles.get(0);
                loadIcon(currentArticle, true);
                awaitingFeed = false;
            } else {
                // An empty result while awaiting is treated as a feed error.
                error();
            }
        }
    }

    @Override
    public void error() {
        // Errors outside a pending request are ignored.
        if (awaitingFeed) {
            onLoadFailed(new Exception("Error parsing MyChannel feed"));
        }
    }
}
