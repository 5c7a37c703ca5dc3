package com.evririo.lockscreen.plugins.startergallery;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.startergallery.model.GalleryItem;
import com.evririo.lockscreen.utils.BitmapResolver;

/**
 * An entry of the starter gallery: an installed plugin, or a starter the gallery server offers.
 */
public class Plugin {

    @Nullable
    private final ILockScreenPlugin plugin;
    @Nullable
    private final GalleryItem item;

    Plugin(@NonNull ILockScreenPlugin plugin) {
        this.plugin = plugin;
        this.item = null;
    }

    Plugin(@NonNull GalleryItem item) {
        this.plugin = null;
        this.item = item;
    }

    @Nullable
    ILockScreenPlugin getPlugin() {
        return plugin;
    }

    @Nullable
    GalleryItem getItem() {
        return item;
    }

    public String getTitle() {
        return plugin != null ? plugin.getName() : item.getTitle();
    }

    public String getDescription() {
        return plugin != null ? plugin.getDescription() : item.getDesc();
    }

    public String getStarterName() {
        return plugin != null ? plugin.getPluginId() : item.getStarterName();
    }

    public boolean isInstalled() {
        return plugin != null;
    }

    public boolean isEnabled() {
        return plugin != null && plugin.isEnabled();
    }

    public boolean isNotificationsEnabled() {
        return plugin != null && plugin.isNotificationEnabled();
    }

    @Nullable
    public Intent getSettingsIntent() {
        return plugin != null ? plugin.getSettingsIntent() : null;
    }

    @Nullable
    public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
        return plugin != null
                ? plugin.getIcon(callback)
                : BitmapResolver.getInstance().loadUrl(item.getIconUrl()).getDrawable(callback);
    }

    @Override
    public String toString() {
        return "Plugin{" + getStarterName() + ", installed=" + isInstalled() + "}";
    }
}
