/*
 * Backs a lockscreen notification with the first recommendation returned by a recommendations data
 * source, built from the DAO's sourceParam plus a widget id and index taken from resources.
 * parseSourceParams starts the fetch, and the listener callbacks either load the icon or report
 * failure through onLoadFailed. The recommendation persists through saveState and restoreDetails
 * under one fixed key and is dropped by clearDetails. Opening sends the user to custom tabs, an
 * in-app reader or the in-app browser activity, depending on the recommendation and the plugin
 * type.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.rss.engine.outbrain.OutbrainDataSource;
import com.evririo.lockscreen.plugins.rss.engine.outbrain.OutbrainHelper;
import com.evririo.lockscreen.plugins.rss.engine.outbrain.OutbrainReader;
import com.evririo.lockscreen.plugins.rss.engine.outbrain.OutbrainRssPlugin;
import com.evririo.lockscreen.plugins.rss.engine.outbrain.OutbrainUrlOpener;
import com.google.common.base.Preconditions;
import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;

import java.util.ArrayList;

public class OutbrainNotification extends AbstractNotification implements RecommendationsListener {
    private OutbrainDataSource recommendationsFetcher;
    private OBRecommendation recommendation;
    /**
     * The DAO's sourceParam, reused as the reader's data source URL.
     */
    private String mUrl;

    /**
     * Initialize Outbrain setter
     */
    OutbrainNotification(Context context, NotificationDAO notificationDao, NotificationController controller) {
        super(context, notificationDao, controller);
        this.mUrl = notificationDao.sourceParam;
        recommendationsFetcher = new OutbrainDataSource(context, mUrl,
                context.getString(R.string.outbrain_notification_widget_id),
                context.getResources().getInteger(R.integer.outbrain_notification_widget_index));
        // Makes this object the target of the success and failure callbacks below.
        recommendationsFetcher.setRequestCallback(this);
    }

    @Override
    public void parseSourceParams() {
        // Requests only the first page; its first item becomes the notification.
        recommendationsFetcher.requestFirstPage();
    }

    @Override
    public void onOutbrainRecommendationsFailure(Exception e) {
        onLoadFailed(e);
    }

    @Override
    public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response) {
        // Valid only with a non-null response, a non-empty list and a non-null first item that has
        // a thumbnail; any further items are ignored.
        if (isValidResponse(response)) {
            recommendation = response.get(0);
            // Passes true here, while expire re-renders the same recommendation with false.
            loadIcon(new OutbrainTemplateData(recommendation), true);
        } else {
            onLoadFailed(new Exception("Server returned empty response"));
        }
    }

    private boolean isValidResponse(OBRecommendationsResponse response) {
        boolean isValid = false;
        if (response != null) {
            ArrayList<OBRecommendation> recommendations = response.getAll();
            if (recommendations != null && !recommendations.isEmpty()) {
                OBRecommendation recommendation = response.get(0);
                if (recommendation != null && recommendation.getThumbnail() != null)   {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    @Override
    protected void openPlugin(@NonNull final ILockScreenPlugin plugin) {
        // Needs both a stored recommendation and a current LockerActivity.
        final LockerActivity activity = LockerActivity.getCurrentActivity();

        Uri uri = Uri.parse(OutbrainHelper.getOriginalContentUrl(recommendation));
        OutbrainUrlOpener urlOpener = new OutbrainUrlOpener(activity);
        // Custom tabs open the plugin on page 0 and then the URL; a reader plugin gets a reader
        // starting at the original content URL; any other plugin falls back to the browser
        // activity.
        if (OutbrainHelper.shouldOpenInCustomTabs(recommendation)) {
            activity.openPlugin(plugin.getPluginId(), 0, false);
            urlOpener.openItem(uri);
        } else if (plugin instanceof OutbrainRssPlugin) {
            BaseReaderController readerController = new OutbrainReader(activity, (OutbrainRssPlugin) plugin, mUrl, plugin.getPluginId());
            readerController.setReaderStartUrl(uri.toString());
            ((OutbrainRssPlugin) plugin).loadNotification(readerController);
        }else {
            openInBrowser();
        }
    }

    @Override
    protected void openInBrowser() {
        String originalContentUrl = OutbrainHelper.getOriginalContentUrl(recommendation);
        Intent intent = new Intent(mContext, NotificationInAppBrowser.class);
        // Passes the source URL, start URL, source type, notification name and plugin id as
        // extras.
        intent.putExtra("data_source_url_bundle_key", notificationDao.sourceParam);
        intent.putExtra("start_url_bundle_key", originalContentUrl);
        intent.putExtra("notification_source_bundle_key", NotificationDAO.Source.OUTBRAIN);
        intent.putExtra("notification_name_bundle_key", getName());
        intent.putExtra("plugin_id_bundle_key", notificationDao.targetStarter);
        mContext.startActivity(intent);
    }

    @CallSuper
    @Override
    public void saveState(Bundle saveState) {
        super.saveState(saveState);
        if (recommendation != null) {
            // Stored only when present; restoreDetails reads the same key literal.
            saveState.putSerializable("outbrain_recommendation_key", recommendation);
        }
    }

    @Override
    protected void clearDetails() {
        recommendation = null;
    }

    @Override
    protected boolean restoreDetails(Bundle bundle) {
        final String RECOMMENDATION_KEY = "outbrain_recommendation_key";
        if (bundle.containsKey(RECOMMENDATION_KEY)) {
            recommendation = (OBRecommendation) bundle.getSerializable(RECOMMENDATION_KEY);
        }
        // Returns false when the key is missing or holds null, which tells the caller the restore
        // failed.
        return recommendation != null;
    }

    @Override
    public void expire() {
        // Re-renders from the stored recommendation and does nothing when none is held.
        if (recommendation != null) {
            loadIcon(new OutbrainTemplateData(recommendation), false);
        }
    }

    /**
     * Exposes a recommendation to TemplateBuilder: the content becomes the title, the description
     * is always empty, and the icon comes from the thumbnail URL.
     */
    public static class OutbrainTemplateData implements NotificationDetails {

        private final OBRecommendation recommendationData;

        public OutbrainTemplateData(OBRecommendation recommendationData) {
            // Preconditions.checkNotNull throws NullPointerException when given null.
            this.recommendationData = Preconditions.checkNotNull(recommendationData);
        }

        @Override
        public String getTitle() {
            return recommendationData.getContent();
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public String getIconUrl() {
            return recommendationData.getThumbnail().getUrl();
        }

        public boolean isPaid() {
            return recommendationData.isPaid();
        }

        public String getSourceName() {
            return OutbrainHelper.getSourceText(recommendationData);
        }

        @Override
        public View bindAndCreateView(TemplateBuilder builder) {
            // Dispatches to the builder overload for this type.
            return builder.bindView(this);
        }
    }
}
