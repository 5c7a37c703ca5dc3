/*
 * Fetches the details for one notification and keeps them as an entity parsed from a JSON reply.
 * parseSourceParams queues a request for the URL from the DAO's source parameter, with this object
 * as the listener. onEntityLoaded parses the reply with Gson, stores the entity and asks the base
 * class to load its icon. Both ways of opening use the entity's click URL: a web view plugin gets
 * a reader controller, and any other plugin falls back to the in-app browser activity. The entity
 * is saved to and restored from a Bundle, and clearDetails drops it.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.notifications.vserv.VServNotificationEntity;
import com.evririo.lockscreen.notifications.vserv.VServRequestTask;
import com.evririo.lockscreen.notifications.vserv.VServResponseListener;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.webview.WebViewPlugin;
import com.evririo.lockscreen.utils.RequestQueueHolder;

public class VServNotification extends AbstractNotification implements VServResponseListener {
    private static final String TAG = VServNotification.class.getCanonicalName();

    private RequestQueueHolder mPreferences;
    private VServNotificationEntity mEntity;
    private com.google.gson.Gson mGson;
    private String mUrl;

    protected VServNotification(final Context context, final NotificationDAO notificationDao, final NotificationController notificationController) {
        super(context, notificationDao, notificationController);
        // The URL is captured once here, so parseSourceParams always requests the value the DAO
        // held at construction.
        mUrl = notificationDao.sourceParam;
        mPreferences = RequestQueueHolder.getInstance();
        mGson = new com.google.gson.Gson();
    }

    @Override
    protected void parseSourceParams() {
        // The request runs off the calling thread, and its outcome comes back through
        // onEntityLoaded or onEntityLoadFailed.
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new VServRequestTask(mUrl, this, mPreferences));
    }

    @Override
    protected void openPlugin(@NonNull final ILockScreenPlugin plugin) {
        if (plugin instanceof WebViewPlugin) {
            final WebViewPlugin webViewPlugin = (WebViewPlugin) plugin;
            final BaseReaderController readerController = new GenericReader(LockerActivity.getCurrentActivity(), webViewPlugin, webViewPlugin.getPluginId(), NotificationDAO.Source.VSERV);
            // This relies on mEntity having been set by onEntityLoaded or restoreDetails before
            // the notification is opened.
            readerController.setReaderStartUrl(mEntity.getClickUrl());
            webViewPlugin.loadNotification(readerController);
        } else {
            openInBrowser();
        }
    }

    @Override
    protected void openInBrowser() {
        final Intent intent = new Intent(mContext, NotificationInAppBrowser.class);
        intent.putExtra("data_source_url_bundle_key", notificationDao.sourceParam);
        // The browser starts at the entity's click URL, and the DAO's source URL travels alongside
        // as a separate extra.
        intent.putExtra("start_url_bundle_key", mEntity.getClickUrl());
        intent.putExtra("notification_source_bundle_key", NotificationDAO.Source.VSERV);
        intent.putExtra("notification_name_bundle_key", getName());
        intent.putExtra("plugin_id_bundle_key", notificationDao.targetStarter);
        mContext.startActivity(intent);
    }

    @Override
    @CallSuper
    public void saveState(final Bundle outState) {
        super.saveState(outState);
        if (mEntity != null) {
            // A null entity is not written, so a later restoreDetails finds no key and reports
            // failure.
            outState.putSerializable("vserv_entity_key", mEntity);
        }
    }

    @Override
    protected void clearDetails() {
        mEntity = null;
    }

    @Override
    protected boolean restoreDetails(final Bundle inState) {
        // A missing key leaves any entity already held in place, so the result reflects that
        // earlier value.
        if (inState.containsKey("vserv_entity_key")) {
            mEntity = (VServNotificationEntity) inState.getSerializable("vserv_entity_key");
        }

        return mEntity != null;
    }

    @Override
    public void expire() {
        if (mEntity != null) {
            // The icon is reloaded from the kept entity with the flag false, where a fresh load in
            // onEntityLoaded passes true.
            loadIcon(mEntity, false);
        }
    }

    @Override
    public void onEntityLoaded(final String response) {
        final VServNotificationEntity entity;
        try {
            // Malformed JSON throws JsonParseException and is reported as a load failure instead
            // of propagating to the request task.
            entity = mGson.fromJson(response, VServNotificationEntity.class);
        } catch (final com.google.gson.JsonParseException e) {
            onLoadFailed(e);
            return;
        }
        // fromJson can return null without throwing, so that case is also treated as a failure.
        if (entity == null) {
            onLoadFailed(new Exception("Empty response"));
            return;
        }
        mEntity = entity;
        loadIcon(mEntity, true);
    }

    @Override
    public void onEntityLoadFailed(final String error) {
        onLoadFailed(new Exception(error));
    }
}
