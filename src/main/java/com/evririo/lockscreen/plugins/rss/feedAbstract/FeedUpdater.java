/*
 * Runs one batch refresh over several RSS feeds and hands the merged result to every registered
 * listener. loadFeeds copies the list and gives a background task to the shared executor. That
 * task starts each feed's load with one shared CountDownLatch and waits until every feed has
 * counted it down. It then gathers the articles, sorts them and converts them to lightweight
 * articles. On the main thread it calls error or onArticles on each listener, then resets the
 * loading flag and lastLoadTime, which isLoading and isRefreshDue read.
 */
package com.evririo.lockscreen.plugins.rss.feedAbstract;

import android.os.AsyncTask;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.rss.engine.LightWeightFeedArticle;
import com.evririo.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FeedUpdater {
    private static final String TAG = FeedUpdater.class.getName();

    /**
     * A finished task that was not cancelled calls exactly one of these methods on each listener.
     */
    public interface FeedUpdateListener {
        void onArticles(List<LightWeightFeedArticle> articles);

        void error();
    }

    private static FeedUpdater instance;
    /**
     * Stays 0 until the first task finishes, so isRefreshDue returns true before any load.
     */
    private long lastLoadTime = 0;
    private boolean loading = false;
    private FeedLoadTask loadTask;
    
    private List<FeedUpdateListener> listeners = 
            new ArrayList<FeedUpdateListener>();
    
    public static FeedUpdater getInstance() {
        if (instance == null) {
            instance = new FeedUpdater();
        }
        return instance;
    }

    private FeedUpdater() {
    }

    private class FeedLoadTask extends AsyncTask<List<RssFeed>, Integer, List<LightWeightFeedArticle>> {
        /**
         * Set when any feed ends in ERROR or NO_NETWORK, or when the wait is interrupted.
         */
        private boolean hadErrors = false;

        @Override
        protected List<LightWeightFeedArticle> doInBackground(final List<RssFeed>... params) {
            if (params.length == 0 || isCancelled()) {
                return null;
            }
            List<RssFeed> feeds = params[0];
            // The count equals the number of feeds, because each RssFeed.load counts down once.
            // For example, with 3 feeds where 1 is already loading, the count drops to 2 at once
            // and the other 2 follow from their callbacks. With zero feeds, await returns at once.
            final CountDownLatch latch = new CountDownLatch(feeds.size());
            List<FeedArticle> articles = new ArrayList<FeedArticle>();
            List<LightWeightFeedArticle> res = new ArrayList<LightWeightFeedArticle>();

            try {
                for (RssFeed f: feeds) {
                    f.load(latch);
                }
                // Wait for all feeds to finish loading
                latch.await();
                // A feed that was already loading counted down without waiting, so what it returns
                // here is its previously stored list or null.
                for (RssFeed f: feeds) {
                    List<FeedArticle> loadedArticles = f.getArticles();
                    if (loadedArticles != null) {
                        articles.addAll(loadedArticles);
                    }
                    ConnectionState state = f.getConnectionState().getValue();
                    if ((state == ConnectionState.ERROR) || (state == ConnectionState.NO_NETWORK)) {
                        hadErrors = true;
                    }
                }
                Collections.sort(articles, Collections.reverseOrder());
                res = toArticles(articles);
            } catch (InterruptedException e) {
                Logger.w(TAG, e.getMessage());
                hadErrors = true;
            }
            return res;
        }

        private ArrayList<LightWeightFeedArticle> toArticles(List<FeedArticle> articles) {
            ArrayList<LightWeightFeedArticle> res = new ArrayList<LightWeightFeedArticle>(articles.size());
            for (FeedArticle a: articles) {
                LightWeightFeedArticle lw = new LightWeightFeedArticle()
                .title(a.getTitle())
                .description(a.getDesc())
                .clickUrl(a.getClickUrl())
                .createdDate(a.getCreated())
                .channelName(a.getChannelName());
                lw.iconUrl(a.getImageUrl());
                res.add(lw);
            }
            return res;
        }
        
        @Override
        protected void onPostExecute(List<LightWeightFeedArticle> result) {
            // Errors alone do not trigger error. If one feed fails with NO_NETWORK and another
            // yields 10 articles, listeners still get the 10. If there are no errors and no
            // articles, they get an empty list.
            if (hadErrors && result.size() == 0) {
                // Loading failed, display network error
                for (FeedUpdateListener l: listeners) {
                    l.error();
                }
            } else {
                for (FeedUpdateListener l: listeners) {
                    l.onArticles(result);
                }
            }
            onFinished();
        }

        /**
         * A cancelled task notifies no listener but still clears loading and stamps the time.
         */
        @Override
        protected void onCancelled() {
            onFinished();
        }

        private void onFinished() {
            loading = false;
            lastLoadTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Each call replaces loadTask with a fresh task. The copy keeps later changes to the caller's
     * list out of the background loop.
     */
    public void loadFeeds(final List<RssFeed> loadedFeeds) {
        loading = true;
        loadTask = new FeedLoadTask();
        List<RssFeed> feedCopy = new ArrayList<RssFeed>(loadedFeeds);
        
        ExecutorsController.INSTANCE.executeTask(loadTask, feedCopy);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 300000 ms is five minutes. With lastLoadTime 1000000, this returns false at 1299999 and true
     * from 1300000 on.
     */
    public boolean isRefreshDue() {
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastLoadTime) >= 300000L;
    }

    public void addListener(FeedUpdateListener listener) {
        listeners.add(listener);
    }

}
