package com.evririo.magazinesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.evririo.magazinesdk.Magazine;
import com.evririo.magazinesdk.storage.ShortcutPrefs;
import com.evririo.magazinesdk.config.ShortcutConfig;
import com.evririo.magazinesdk.notifications.NotificationsService;
import com.evririo.magazinesdk.reporting.ReportingManager;
import com.evririo.magazinesdk.utils.KeepClass;

/**
 * Settings bridge exposed to the magazine page under JAVASCRIPT_BRIDGE_NAME.
 */
final class MagazineSettingsBridge implements KeepClass {

    public static final String JAVASCRIPT_BRIDGE_NAME = "MagazineSettings";

    private Context mContext;

    public MagazineSettingsBridge(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void setShortcutEnabled(boolean isEnabled) {
        // Saving preference state
        NotificationsService.setShortcutEnabled(mContext, isEnabled);
        // Notify others
        if (!isEnabled) {
            // A report is sent only when the shortcut is turned off.
            ReportingManager.startEvent(mContext, "disableMagazineFromMagazineSetting").send();
        }
        Intent event = new Intent("com.evririo.magazinesdk.shortcut.MAGAZINE_SHORTCUT_STATE_ACTION");
        // setPackage limits the broadcast to receivers in this app.
        event.setPackage(mContext.getPackageName());
        event.putExtra("com.evririo.magazinesdk.shortcut.EXTRA_MAGAZINE_SHORTCUT_ENABLED", isEnabled);
        mContext.sendBroadcast(event);
    }

    @JavascriptInterface
    public void setNotificationsEnabled(boolean isEnabled) {
        String action = isEnabled ? "Enabled" : "Disabled";
        // The status report is sent before the new state is saved.
        ReportingManager.startEvent(mContext, "notificationStatusChanged").put("action", action).send();

        NotificationsService.setNotificationsEnabled(mContext, isEnabled);
        // Notify others
        Intent event = new Intent("com.evririo.magazinesdk.notifications.ACTION_MAGAZINE_NOTIFICATIONS_STATE");
        event.setPackage(mContext.getPackageName());
        event.putExtra("com.evririo.magazinesdk.notifications.EXTRA_MAGAZINE_NOTIFICATIONS_ENABLED", isEnabled);
        mContext.sendBroadcast(event);
    }

    @JavascriptInterface
    public boolean isShortcutAvailable() {
        ShortcutConfig sc = ShortcutConfig.load(mContext);
        return sc.shortcutAvailable;
    }

    @JavascriptInterface
    public boolean isShortcutEnabled() {
        return ShortcutPrefs.isShortcutEnabled(mContext);
    }

    @JavascriptInterface
    public boolean isNotificationEnabled() {
        return ShortcutPrefs.areNotificationsEnabled(mContext);
    }

    @JavascriptInterface
    public boolean isNotificationsAvailable() {
        SharedPreferences sp = mContext.getSharedPreferences(
                "com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE", Context.MODE_PRIVATE);
        // Returns false when the key has never been written.
        return sp.getBoolean("notifications_available_state_key", false);
    }

    @JavascriptInterface
    public String getSdkVersion() {
        return Magazine.getVersion();
    }
}
