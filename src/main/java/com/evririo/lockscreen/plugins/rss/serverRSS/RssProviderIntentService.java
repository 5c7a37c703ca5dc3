/*
 * Handles intents on the IntentService worker thread and passes new feeds to a FeedManager: either
 * a list of RssServerData from the server or a feed read from an installed package. The saving
 * happens later on FeedManager's own executor, so each intent returns before the store is updated.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.utils.Logger;

import java.util.List;

public class RssProviderIntentService extends IntentService {

    public RssProviderIntentService() {
        super("RssProviderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 means no plugin filter; building a manager may also queue the one-time startup
        // reload.
        FeedManager manager = new FeedManager(this, -1);
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("insert_feeds_from_server")) {
                List<RssServerData> serverFeeds = intent.getParcelableArrayListExtra("feeds");

                if ((serverFeeds != null) && (serverFeeds.size() != 0)) {
                    manager.addServerFeeds(serverFeeds);
                }
            } else if (action.equals("insert_feed_from_apk")) {
                String packageName = intent.getStringExtra("package_name");
                RssFeed feed = new RssFeed(this, packageName);
                // A package whose feed does not load is ignored without logging.
                if (feed.isLoaded()) {
                    manager.addApkFeed(feed);
                }
            }
        } else {
            Logger.w("RssProviderIntentService", "Got intent without action. Aborting...");
        }
    }
}
