/*
 * Loads a video notification. The source URL is rewritten once through updateMcc at construction,
 * and a load task then fetches that URI on the queue executor. The first article of the main
 * playlist becomes the notification's article, and the whole response is kept for the plugin.
 * Opening passes the URI and response to a matching RSS plugin, or otherwise starts the in-app
 * browser at the article's video URL. The article and response survive in a Bundle, but a restore
 * counts as successful only when the article comes back.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.rss.engine.wibbitz.ApiResponse;
import com.evririo.lockscreen.plugins.rss.engine.wibbitz.VideoArticle;
import com.evririo.lockscreen.plugins.rss.engine.wibbitz.WibbitzArticlesLoadTask;
import com.evririo.lockscreen.plugins.rss.engine.wibbitz.WibbitzRssPlugin;

import java.util.List;

public class WibbitzNotification extends AbstractNotification implements WibbitzArticlesLoadTask.ArticlesLoadListener {

    private final String mSourceUrl;
    private final Uri mUri;

    private WibbitzArticlesLoadTask mLoadTask;
    private VideoArticle mArticle;
    private ApiResponse mApiResponse;

    public WibbitzNotification(final Context context, final NotificationDAO notificationDao, final NotificationController notificationController) {
        super(context, notificationDao, notificationController);
        mSourceUrl = notificationDao.sourceParam;
        mUri = WibbitzRssPlugin.updateMcc(mContext, mSourceUrl, mSourceUrl);
    }

    @Override
    protected void parseSourceParams() {
        // A new task is created only when none exists or the last one finished, so calls while a
        // load is pending or running are ignored. A finished AsyncTask cannot run again, so each
        // load needs a new instance.
        if (mLoadTask == null || mLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
            mLoadTask = new WibbitzArticlesLoadTask(this);
            mLoadTask.executeOnExecutor(ExecutorsController.INSTANCE.QUEUE_EXECUTOR, mUri.toString());
        }
    }

    @Override
    protected void openPlugin(@NonNull final ILockScreenPlugin plugin) {
        if (plugin instanceof WibbitzRssPlugin) {
            final WibbitzRssPlugin wibbitzPlugin = (WibbitzRssPlugin) plugin;
            // The stored response is passed as it is, which is null if nothing was loaded or
            // restored.
            wibbitzPlugin.loadNotification(mUri, mApiResponse);
        } else {
            openInBrowser();
        }
    }

    @Override
    protected void openInBrowser() {
        final Intent intent = new Intent(mContext, NotificationInAppBrowser.class);
        intent.putExtra("data_source_url_bundle_key", notificationDao.sourceParam);
        // This requires mArticle to be set by onArticlesLoaded or restoreDetails before opening.
        intent.putExtra("start_url_bundle_key", mArticle.getVideoUrl(mContext));
        intent.putExtra("notification_source_bundle_key", NotificationDAO.Source.WIBBITZ);
        intent.putExtra("notification_name_bundle_key", getName());
        intent.putExtra("plugin_id_bundle_key", notificationDao.targetStarter);
        mContext.startActivity(intent);
    }

    @Override
    @CallSuper
    public void saveState(final Bundle outState) {
        super.saveState(outState);
        if (mArticle != null) {
            // The article and the response are stored under separate keys, so either one can be
            // missing on restore.
            outState.putSerializable("wibbitz_article_key", mArticle);
        }
        if (mApiResponse != null) {
            outState.putSerializable("wibbitz_dataset_key", mApiResponse);
        }
    }

    @Override
    protected void clearDetails() {
        mArticle = null;
        mApiResponse = null;
    }

    @Override
    protected boolean restoreDetails(final Bundle inState) {
        if (inState.containsKey("wibbitz_article_key")) {
            mArticle = (VideoArticle) inState.getSerializable("wibbitz_article_key");
        }
        if (inState.containsKey("wibbitz_dataset_key")) {
            mApiResponse = (ApiResponse) inState.getSerializable("wibbitz_dataset_key");
        }

        // Only the article decides success, and a restored response without an article still
        // reports false.
        return mArticle != null;
    }

    @Override
    public void expire() {
        if (mArticle != null) {
            loadIcon(mArticle, false);
        }
    }

    @Override
    public void onArticlesLoaded(final ApiResponse apiResponse) {
        final List<VideoArticle> mainPlayList = apiResponse.getWibbitzMainPlayList();
        // A null or empty playlist counts as a failure. Otherwise only the first item is used, so
        // with three articles the first one becomes the notification.
        if (mainPlayList != null && mainPlayList.size() > 0) {
            mArticle = mainPlayList.get(0);
            mApiResponse = apiResponse;
            loadIcon(mArticle, true);
        } else {
            onLoadFailed(new Exception("Server returned empty response"));
        }
    }

    @Override
    public void onArticlesLoadFail(final Exception ex) {
        // Load errors go to the same base-class failure path as an empty playlist.
        onLoadFailed(ex);
    }
}
