/*
 * Loads a list of articles from the URL held in the DAO's sourceParam on a shared queue executor,
 * keeps the first article as the current one and passes it to loadIcon; a null, empty or failed
 * load goes to onLoadFailed instead. When the notification is opened, a YahooRssPlugin target gets
 * a reader over the loaded list, and any other target gets an in-app browser activity carrying the
 * list and the current link as extras. saveState and restoreDetails write the current article and
 * the list to a Bundle under fixed keys and read them back.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.YahooArticleLoadTask;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.YahooReader;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.YahooRssPlugin;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.model.Article;

import java.util.ArrayList;

public class YahooNotification extends AbstractNotification implements YahooArticleLoadTask.ArticlesCallback {
    /**
     * Read once at construction; it is the only argument given to each load task.
     */
    private final String mUrl;
    private Article currentArticle;
    private ArrayList<Article> articles;
    private YahooArticleLoadTask articleLoader;

    public YahooNotification(Context context, NotificationDAO notificationDao,
                             NotificationController repository) {
        super(context, notificationDao, repository);
        mUrl = notificationDao.sourceParam;
    }

    @Override
    protected void parseSourceParams() {
        // A new task starts only when none exists or the last one has FINISHED, so calls made
        // while a load is pending or running do nothing. An AsyncTask instance cannot be executed
        // twice, which is why a fresh one is built each time.
        if (articleLoader == null || articleLoader.getStatus() == AsyncTask.Status.FINISHED) {
            articleLoader = new YahooArticleLoadTask(this);
            articleLoader.executeOnExecutor(ExecutorsController.INSTANCE.QUEUE_EXECUTOR,
                    new String[] { mUrl });
        }
    }

    @Override
    public void onArticlesLoaded (ArrayList<Article> dataSet) {
        // The current article is always element 0 of a successful load.
        if ((dataSet != null) && (dataSet.size() > 0)) {
            articles = dataSet;
            currentArticle = articles.get(0);
            loadIcon(currentArticle, true);
        } else {
            onLoadFailed(new Exception("Server returned empty response"));
        }
    }

    @Override
    public void onArticlesLoadFail (final Exception error) {
        onLoadFailed(error);
    }

    @Override
    protected void openPlugin(@NonNull ILockScreenPlugin plugin) {
        if (plugin instanceof YahooRssPlugin) {
            final YahooRssPlugin rssPlugin = (YahooRssPlugin) plugin;
            // The reader gets the whole list starting at index 0, but opens at the current
            // article's link; currentArticle must already be set by a load or a restore.
            final BaseReaderController data = new YahooReader(LockerActivity.getCurrentActivity(), rssPlugin,
                    rssPlugin.getPluginId(), articles, 0);
            data.setReaderStartUrl(currentArticle.link);
            rssPlugin.loadNotification(data);
        } else {
            // fallback when the target plugin is not a Yahoo RSS plugin
            openInBrowser();
        }
    }

    @Override
    protected void openInBrowser() {
        // in-app url-loader
        final String link = currentArticle.link;
        final Intent intent = new Intent(mContext, NotificationInAppBrowser.class);
        // The receiving activity has to read these exact string keys.
        intent.putExtra("data_source_url_bundle_key", notificationDao.sourceParam);
        intent.putExtra("start_url_bundle_key", link);
        intent.putExtra("notification_source_bundle_key", NotificationDAO.Source.YAHOO);
        intent.putExtra("notification_name_bundle_key", getName());
        intent.putExtra("plugin_id_bundle_key", notificationDao.targetStarter);
        // This can be null after clearDetails, which drops only the list.
        intent.putExtra("articles", articles);
        mContext.startActivity(intent);
    }

    @Override
    @CallSuper
    public void saveState(Bundle outState) {
        super.saveState(outState);
        // Null values are skipped, so restoreDetails can rely on containsKey to detect a missing
        // value.
        if (currentArticle != null) {
            outState.putSerializable(CURRENT_ARTICLE_BUNDLE_KEY, currentArticle);
        }
        if (articles != null) {
            outState.putSerializable(DATA_SET_BUNDLE_KEY, articles);
        }
    }

    @Override
    protected void clearDetails() {
        // currentArticle is kept, so expire still has an article to pass to loadIcon.
        articles = null;
    }

    @Override
    protected boolean restoreDetails(Bundle savedData) {
        if (savedData.containsKey(CURRENT_ARTICLE_BUNDLE_KEY)) {
            currentArticle = (Article) savedData.getSerializable(CURRENT_ARTICLE_BUNDLE_KEY);
        }
        if (savedData.containsKey(DATA_SET_BUNDLE_KEY)) {
            articles = (ArrayList<Article>) savedData.getSerializable(DATA_SET_BUNDLE_KEY);
        }
        // Success depends only on the article; a bundle holding just the list returns false. A
        // missing key leaves the field's earlier value in place.
        return currentArticle != null;
    }

    @Override
    public void expire() {
        // Does nothing before the first successful load or restore.
        if (currentArticle != null) {
            loadIcon(currentArticle, false);
        }
    }

    private static final String CURRENT_ARTICLE_BUNDLE_KEY = "yahoo_article_key";
    private static final String DATA_SET_BUNDLE_KEY        = "yahoo_dataset_key";
}
