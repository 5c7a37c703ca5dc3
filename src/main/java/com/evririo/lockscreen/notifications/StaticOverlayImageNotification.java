/*
 * Notification whose content is a JSON source parameter, parsed with Gson into an image url,
 * action uri, title and description. Parsing hands the details to the base class's loadIcon. A
 * click loads the action uri in a WebView plugin reader when the target plugin is one and the uri
 * matches a web url pattern; otherwise an external activity handles it. Details are saved whole in
 * the state bundle, and expire re-binds them without a new retrieval notice.
 */
package com.evririo.lockscreen.notifications;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.webview.WebViewPlugin;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;
import com.google.gson.Gson;

import java.io.Serializable;

public class StaticOverlayImageNotification extends AbstractNotification {

    private static final String TAG = StaticOverlayImageNotification.class.getName();
    private StaticOverlayImageDetails details;

    public StaticOverlayImageNotification(Context context, NotificationDAO notificationDAO, NotificationController manager) {
        super(context, notificationDAO, manager);
    }

    @Override
    protected void parseSourceParams() {
        try {
            // An empty sourceParam parses as {}, which yields details without an image url and so
            // fails like bad JSON.
            details = new Gson().fromJson(
                    TextUtils.isEmpty(notificationDao.sourceParam) ? "{}" : notificationDao.sourceParam,
                    StaticOverlayImageDetails.class);
            if (details == null || TextUtils.isEmpty(details.getIconUrl())) {
                throw new Exception("invalid source params");
            }
            loadIcon(details, true);
        } catch (Exception e) {
            // Any parse or validation error is reported through onLoadFailed, which tells the
            // manager.
            onLoadFailed(e);
        }
    }

    @Override
    protected void openPlugin(@NonNull ILockScreenPlugin pluginToOpen) {
        // With no action url, the plugin is opened by id. Otherwise only a WebViewPlugin with a
        // url matching Patterns.WEB_URL loads it in a GenericReader, and every other case goes to
        // openInBrowser.
        String url = getActionUrl();
        if (TextUtils.isEmpty(url)) {
            LockerActivity.getCurrentActivity().openPluginById(pluginToOpen.getPluginId());
        } else {
            if (pluginToOpen instanceof WebViewPlugin) {
                if (!isHttpUrl(url)) {
                    openInBrowser();
                } else {
                    WebViewPlugin webViewPlugin = (WebViewPlugin) pluginToOpen;
                    BaseReaderController reader = new GenericReader(LockerActivity.getCurrentActivity(),
                            webViewPlugin, pluginToOpen.getPluginId(), NotificationDAO.Source.STATIC_OVERLAY_IMAGE);
                    reader.setReaderStartUrl(url);
                    webViewPlugin.loadNotification(reader);
                }
            } else {
                openInBrowser();
            }
        }
    }

    @Nullable
    private String getActionUrl() {
        return details == null ? null : details.getActionUri();
    }

    private boolean isHttpUrl(String actionUrl) {
        boolean isHttpScheme = Patterns.WEB_URL.matcher(actionUrl).matches();
        Logger.debug(TAG, "isHttpScheme() - return: " + isHttpScheme + " for actionUrl = " + actionUrl);
        return isHttpScheme;
    }

    @Override
    protected void openInBrowser() {
        String actionUri = getActionUrl();

        if (TextUtils.isEmpty(actionUri)) {
            Logger.debug(TAG, "openInappBrowser() - mActionUri is null!");
        } else {
            Uri uri = Uri.parse(actionUri);
            // The launch.dynamictheme scheme carries a package name as its authority; the market
            // page opens only when that package is not already a theme package.
            if ("launch.dynamictheme".equals(uri.getScheme())) {
                String packageName = uri.getAuthority();
                if (packageName != null && !Application.getInstance().getThemeManager().isThemePackage(packageName)) {
                    Intent marketIntent = AppUtils.getMarketIntentForced(mContext, packageName, true);
                    // setFlags replaces any flags the market intent already had with CLEAR_TASK
                    // and NEW_TASK.
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(marketIntent);
                }
            } else {
                try {
                    // Any other uri goes to whatever handles ACTION_VIEW, and a missing handler is
                    // only logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.debug(TAG, "openInappBrowser() - Activity did NOT found!");
                }
            }
        }
    }
    @Override
    @CallSuper
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        // The key name mentions the icon url, but the whole details object is stored and read back
        // by restoreDetails.
        bundle.putSerializable("icon_url_key", details);
    }

    @Override
    protected void clearDetails() {
        details = null;
    }

    @Override
    protected boolean restoreDetails(Bundle savedInstanceState) {
        // A missing key leaves the current details untouched, so the result then reflects the
        // existing field.
        if (savedInstanceState.containsKey("icon_url_key")) {
            details = (StaticOverlayImageDetails) savedInstanceState.getSerializable("icon_url_key");
        }
        return details != null;
    }

    @Override
    public void expire() {
        // Re-binds the existing details with isNewDetails false, so the manager hears loaded but
        // not retrieved; without details, nothing happens.
        if (details != null) {
            loadIcon(details, false);
        }
    }

    /**
     * Gson fills these private fields by name from the source JSON, so the field names are the
     * JSON keys; Serializable lets saveState store the object in a bundle.
     */
    private static class StaticOverlayImageDetails implements NotificationDetails, KeepClass, Serializable {

        private String imgUrl;
        private String actionUri;
        private String title;
        private String description;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getActionUri() {
            return actionUri;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getIconUrl() {
            // The icon the base class loads is the imgUrl field.
            return getImgUrl();
        }

        @Override
        public View bindAndCreateView(TemplateBuilder templateBuilder) {
            return templateBuilder.bindView(this);
        }
    }
}
