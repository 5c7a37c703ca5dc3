/*
 * Builds a notification from a URL held in its source parameter. The loader fetches response
 * entities; the first one supplies the icon and click URL. Opening either hands a web-view plugin
 * a reader that starts at that URL or launches the in-app browser activity. The entity is the
 * shared state: saveState and restoreDetails carry it across a bundle and clearDetails drops it,
 * and it must be loaded or restored before opening, since both open paths read its click URL.
 */
package com.evririo.lockscreen.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.notifications.playbuzz.PlaybuzzLoader;
import com.evririo.lockscreen.notifications.playbuzz.PlaybuzzResponseEntity;
import com.evririo.lockscreen.notifications.playbuzz.PlaybuzzTask;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.webview.WebViewPlugin;

import java.util.List;

public class PlaybuzzNotification extends AbstractNotification implements PlaybuzzTask.Listener {

    private String                          mUrl;
    private PlaybuzzResponseEntity          playbuzzResponse;
    private PlaybuzzLoader                  playbuzzLoader;

    protected PlaybuzzNotification(Context context, NotificationDAO notificationDao, NotificationController controller) {
        super(context, notificationDao, controller);
        // The raw source parameter is used as the URL to load.
        mUrl = notificationDao.sourceParam;
        playbuzzLoader = new PlaybuzzLoader(this);
    }

    @Override
    protected void parseSourceParams() {
        // Results come back through this object's onLoaded and error methods.
        playbuzzLoader.load(mUrl);
    }

    @Override
    public void onLoaded(List<PlaybuzzResponseEntity> result) {
        // Only the first entity is used; a null or empty result fails the notification.
        if (result != null && result.size() > 0) {
            this.playbuzzResponse = result.get(0);
            loadIcon(playbuzzResponse, true);
        } else {
            onLoadFailed(new Exception("Server returned empty response"));
        }
    }

    @Override
    public void error(Exception ex) {
        // Loader errors take the same failure path and message as an empty result.
        onLoadFailed(new Exception("Server returned empty response"));
    }

    @Override
    protected void openPlugin(@NonNull ILockScreenPlugin plugin) {
        // Web-view plugins get a reader starting at the click URL; any other plugin falls back to
        // the browser activity.
        if (plugin instanceof WebViewPlugin) {
            WebViewPlugin webViewPlugin = (WebViewPlugin) plugin;
            BaseReaderController readerController = new GenericReader(LockerActivity.getCurrentActivity(), webViewPlugin, webViewPlugin.getPluginId(), NotificationDAO.Source.PLAYBUZZ);
            readerController.setReaderStartUrl(playbuzzResponse.getClickUrl());
            webViewPlugin.loadNotification(readerController);
        } else {
            openInBrowser();
        }
    }

    @Override
    protected void openInBrowser() {
        Intent intent = new Intent(mContext, NotificationInAppBrowser.class);
        // The extras carry the source URL, start URL, source type, notification name and the
        // target starter as the plugin id.
        intent.putExtra("data_source_url_bundle_key", notificationDao.sourceParam);
        intent.putExtra("start_url_bundle_key", playbuzzResponse.getClickUrl());
        intent.putExtra("notification_source_bundle_key", NotificationDAO.Source.PLAYBUZZ);
        intent.putExtra("notification_name_bundle_key", getName());
        intent.putExtra("plugin_id_bundle_key", notificationDao.targetStarter);
        mContext.startActivity(intent);
    }

    @Override
    @CallSuper
    public void saveState(Bundle bundle) {
        super.saveState(bundle);

        // Stored only when present, so the containsKey check in restoreDetails shows whether an
        // entity was held.
        if (playbuzzResponse != null) {
            bundle.putSerializable("playbuzz_response_entity_key", playbuzzResponse);
        }
    }

    @Override
    protected void clearDetails() {
        playbuzzResponse = null;
    }

    @Override
    protected boolean restoreDetails(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("playbuzz_response_entity_key")) {
            playbuzzResponse = (PlaybuzzResponseEntity) savedInstanceState.getSerializable("playbuzz_response_entity_key");
        }
        // Succeeds when an entity was restored or was already held.
        return playbuzzResponse != null;
    }

    @Override
    public void expire() {
        // Reloads the icon with false rather than the true used in onLoaded, and only when an
        // entity has been loaded or restored.
        if (playbuzzResponse != null) {
            loadIcon(playbuzzResponse, false);
        }
    }
}
