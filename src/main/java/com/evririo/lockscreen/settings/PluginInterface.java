/*
 * Wraps one plugin-like object as a SettingItem: a lock screen plugin, an RSS feed, a dynamic RSS
 * plugin or a theme. A type tag records which kind it is, and every getter switches on that tag to
 * read the matching field or, for APP, the context. One constructor infers the tag with instanceof
 * checks; the other takes the tag explicitly and casts the object to fit it. NORMAL and
 * NOTIFICATION share the same plugin field but read and write different preferences. onOpen
 * decides whether to start the system uninstall screen at once or to ask before removing an RSS
 * feed.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.dynamic.DynamicRSSPlugin;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.theme.ThemeStyle;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;

/**
 * Manages the information about plugin and is able to call its methods. The plugin
 * can be of following types:
 * <ul>
 *     <li>{@link com.evririo.lockscreen.plugins.ILockScreenPlugin}
 *     <li>{@link com.evririo.lockscreen.theme.ThemeStyle}
 *     <li>{@link com.evririo.lockscreen.plugins.dynamic.DynamicRSSPlugin}
 *     <li>{@link com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed}
 * </ul>
 * <p/>
 * Use constructor with both parameters (i.e. includes {@link PluginInterface.PluginInterfaceType} to new objects.
 */
public class PluginInterface implements SettingItem {

    /**
     * The three-argument constructor stores any type except NONE as given. APP and YOUTUBE set no
     * wrapped object, so only branches that use mContext give them real values.
     */
    public enum PluginInterfaceType {
        NORMAL, RSS, YOUTUBE, THEME, NONE, APP, DYNAMIC_RSS, NOTIFICATION
    }

    /**
     * The type of plugin that current {@link PluginInterface} keeps.
     */
    private PluginInterfaceType type = PluginInterfaceType.NONE;

    /**
     * Field which is not null in case this plugin is of {@link com.evririo.lockscreen.plugins.ILockScreenPlugin} type.
     */
    private ILockScreenPlugin plugin;

    /**
     * Set by both constructors and used for preferences, resources, the app's package name and GA.
     */
    private Context mContext;

    /**
     * Field which is not null in case this plugin is of {@link RssFeed} type.
     */
    private RssFeed rssFeed;

    /**
     * Field which is not null in case this plugin is of {@link ThemeStyle} type.
     */
    private ThemeStyle theme;

    /**
     * Set only for DYNAMIC_RSS; getName and toString are the only methods here that read it.
     */
    private DynamicRSSPlugin dynamicRssPlugin;

    @Override
    public int compareTo(final SettingItem another) {
        return compareToEntry(another);
    }

    /**
     * When both items wrap an ILockScreenPlugin, the plugins' own ordering decides. Otherwise the
     * names are compared; for example, an RSS item against a NORMAL one is ordered by title
     * against plugin name.
     */
    public int compareToEntry(final SettingItem another) {
        ILockScreenPlugin thisl = getPlugin();
        ILockScreenPlugin otherl = another.getPlugin();
        if (thisl != null && otherl != null) {
            return thisl.compareTo(otherl);
        } else {
            return getName().compareTo(another.getName());
        }
    }

    /**
     * Creates object and determines type of passed plugin.
     *
     * @param context
     * @param plugin  must implement {@link ILockScreenPlugin} or
     *                {@link RssFeed} or {@link ThemeStyle}
     */
    public PluginInterface(Context context, final Object plugin) {
        this.mContext = context;

        // DynamicRSSPlugin is tested before ILockScreenPlugin, so an object that is both is tagged
        // DYNAMIC_RSS rather than NORMAL.
        if (plugin instanceof DynamicRSSPlugin) {
            dynamicRssPlugin = (DynamicRSSPlugin) plugin;
            type = PluginInterfaceType.DYNAMIC_RSS;
        } else if (plugin instanceof ILockScreenPlugin) {
            this.plugin = (ILockScreenPlugin) plugin;
            type = PluginInterfaceType.NORMAL;
        } else if (plugin instanceof RssFeed) {
            this.rssFeed = (RssFeed) plugin;
            type = PluginInterfaceType.RSS;
        } else if (plugin instanceof ThemeStyle) {
            this.theme = (ThemeStyle) plugin;
            type = PluginInterfaceType.THEME;
        } else {
            // Any other object, including null, reaches this branch and is rejected.
            throw new IllegalArgumentException(
                    "Argument \"plugin\" must be RSSFeed, YouTubeConfigurationInfo or implement ILockScreenPlugin!");
        }
    }

    /**
     * Creates object and uses the {@code pluginType} to determine type of {@code plugin}.
     *
     * @param context
     * @param plugin     should implement {@link ILockScreenPlugin} or or {@link RssFeed} or {@link ThemeStyle}. This implementation should
     *                   be related to {@code pluginType}
     * @param pluginType
     * @throws IllegalArgumentException in case {@code pluginType} is not related to {@code plugin}
     */
    public PluginInterface(Context context, Object plugin, PluginInterfaceType pluginType) {
        // NONE is rejected before any field is set, so a stored type is never NONE after this
        // constructor.
        if (pluginType == PluginInterfaceType.NONE) {
            throw new IllegalArgumentException("PluginInterfaceType can't be NONE in PluginInterface constructor!");
        }

        this.mContext = context;
        type = pluginType;

        // A plugin of the wrong class makes the cast throw ClassCastException, a RuntimeException,
        // which is rethrown as IllegalArgumentException. A null plugin casts without error and
        // leaves the field null. APP and YOUTUBE have no case and set no field.
        try {
            switch (type) {
                case NOTIFICATION:
                    this.plugin = (ILockScreenPlugin) plugin;
                    break;

                case NORMAL:
                    this.plugin = (ILockScreenPlugin) plugin;
                    break;

                case RSS:
                    this.rssFeed = (RssFeed) plugin;
                    break;

                case THEME:
                    this.theme = (ThemeStyle) plugin;
                    break;
                case DYNAMIC_RSS:
                    this.dynamicRssPlugin = (DynamicRSSPlugin) plugin;
                    break;
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Argument \"plugin\" in PluginInterface dose not match \"type\"!");
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public ILockScreenPlugin getPlugin() {
        return plugin;
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public String getName() {
        // APP reads the application name from resources; every other listed type asks its wrapped
        // object.
        String name = null;
        switch (type) {
            case RSS:
                name = rssFeed.getTitle();
                break;
            case NORMAL:
            case NOTIFICATION:
                name = plugin.getName();
                break;
            case DYNAMIC_RSS:
                name = dynamicRssPlugin.getName();
                break;
            case APP:
                name = mContext.getString(R.string.application_name);
                break;
            case THEME:
                name = theme.getName();
                break;
        }

        return name;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getDescription() {
        // THEME and APP get an empty string. DYNAMIC_RSS and YOUTUBE have no case and return null.
        String description = null;
        switch (type) {
            case RSS:
                description = rssFeed.getDescription();
                break;
            case THEME:
                description = "";
                break;
            case NORMAL:
            case NOTIFICATION:
                description = plugin.getDescription();
                break;
            case APP:
                description = "";
        }
        return description;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Drawable getIcon(BitmapResolver.BitmapCallback target) {
        // APP uses the bundled app icon and ignores target; the other listed types pass target on
        // to their wrapped object.
        Drawable ic = null;
        switch (type) {
            case RSS:
                ic = rssFeed.getIcon(target);
                break;
            case THEME:
                ic = theme.getIcon(target);
                break;
            case NORMAL:
            case NOTIFICATION:
                ic = plugin.getIcon(target);
                break;
            case APP:
                ic = mContext.getResources().getDrawable(
                        R.drawable.app_icon);
        }
        return ic;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isEnabled() {
        // NORMAL and NOTIFICATION read different preferences for the same plugin. APP reports
        // whether the locker is enabled, THEME always returns true, and types without a case
        // return false.
        boolean enabled = false;

        switch (type) {
            case NORMAL:
                enabled = PluginPreferences.isPluginEnabledWithDefaults(mContext, plugin);
                break;
            case NOTIFICATION:
                enabled = PluginPreferences.isPluginNotificationEnabled(mContext, plugin);
                break;
            case APP:
                enabled = Application.getInstance().isLockerEnabled();
                break;
            case RSS:
                enabled = rssFeed.isEnabled();
                break;
            case THEME:
                // themes don't have any enabled status
                return true;
        }

        return enabled;
    }

    /**
     * Sets a specified state ({@code enabled}) for a momentum plugin and records {@link GA} statistics.
     *
     * @param enabled Whether or not to set as enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {

        // Only NORMAL, NOTIFICATION and RSS have a state to write. The true passed to both
        // preference setters matches the javadoc's recording of the change as a user action.
        switch (type) {
            case NORMAL:
                PluginPreferences.setPluginEnabledWithInteraction(mContext, plugin, enabled, true);
                break;
            case NOTIFICATION:
                PluginPreferences.setPluginNotificationEnabled(mContext, plugin, enabled, true);
                break;
            case RSS:
                rssFeed.setEnabled(enabled);
                break;
        }

        GA ga = GA.getInstance(mContext);
        // Notification toggles are not reported; any other type reports the wrapped plugin's id
        // together with the new state.
        if (ga != null && !isNotificationType()) {
            ga.reportPluginActive(getPlugin().getPluginId(), enabled);
        }
    }

    private boolean isNotificationType() {
        return (type == PluginInterfaceType.NOTIFICATION);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getPackageName() {
        // APP returns this app's own package; DYNAMIC_RSS and YOUTUBE return null.
        String packageName = null;
        switch (type) {
            case NORMAL:
            case NOTIFICATION:
                packageName = plugin.getPackageName();
                break;
            case RSS:
                packageName = rssFeed.getPackageName();
                break;
            case THEME:
                packageName = theme.getPackageName();
                break;
            case APP:
                packageName = mContext.getPackageName();
                break;

        }
        return packageName;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer getSortOrder() {
        // RSS feeds sort by their plugin id and lock screen plugins by their index; other types
        // return null.
        Integer sortOrder = null;
        switch (type) {
            case RSS:
                sortOrder = rssFeed.getPluginId();
                break;
            case NORMAL:
            case NOTIFICATION:
                sortOrder = plugin.getPluginIndex();
                break;
        }
        return sortOrder;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isAllowedByDefault() {
        // Only NORMAL asks the plugin. Every other type, listed or not, keeps the default of true.
        boolean default_allowed = true;
        switch (type) {
            case NORMAL:
                default_allowed = plugin.isAllowedByDefault();
                break;
            case RSS:
            case NOTIFICATION:
            case THEME:
                default_allowed = true;
                break;
        }
        return default_allowed;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onOpen(Activity activity) {
        // Example: an RSS feed with no data available gets silentUninstall false and shows the
        // confirmation dialog. An RSS feed with data, and any non-RSS type, starts the uninstall
        // screen directly.
        boolean silentUninstall = false;
        if (type == PluginInterfaceType.RSS) {
            silentUninstall = rssFeed.isDataAvailable();
        } else {
            silentUninstall = true;
        }
        performUninstall(activity, silentUninstall);
    }

    /**
     * Starts uninstalling the plugin's package, or asks the user before removing an RSS feed.
     */
    private void performUninstall(final Activity activity, boolean silentUninstall) {
        // The "package:" scheme URI names the package for the system's ACTION_DELETE uninstall
        // screen.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        if (silentUninstall) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // so the uninstall screen opens only for installed packages and the missing case
                // is logged.
                if (activity.getPackageManager().getPackageInfo(getPackageName(), 0) != null) {
                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_DELETE, packageURI);
                    Bundle args = new Bundle();
                    args.putString("package_name", getPackageName());
                    // Request code 8 comes back to the activity's onActivityResult when the
                    // uninstall screen closes.
                    activity.startActivityForResult(uninstallIntent, 8);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.i("PluginInterface", "No APK was found for package: " + getPackageName(), ex);
            }
        } else {
            // The dialog is titled with the package name. Cancel only dismisses it, while OK
            // removes the feed when this item is RSS.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getPackageName());
            builder.setMessage(R.string.plugin_settings_uninstall_dialog_message);
            builder.setNegativeButton(
                    R.string.plugin_settings_uninstall_dialog_btn_cancel,
                    null);

            builder.setPositiveButton(
                    R.string.plugin_settings_uninstall_dialog_btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (type == PluginInterfaceType.RSS) {
                                rssFeed.removeFeed();
                            } else if (type == PluginInterfaceType.YOUTUBE) {
                            }
                        }
                    });
            // The dialog is shown through AppUtils.showDialogSafely rather than with
            // builder.show().
            AppUtils.showDialogSafely(builder);
        }
    }

    @Override
    public boolean isDrawerWithChildren() {
        // Only items that hold an ILockScreenPlugin can answer; any other item throws.
        // PluginAdapter.getView calls this for each row.
        if (plugin != null) {
            return plugin.isDrawerWithChildren();
        }
        throw new IllegalArgumentException("No Default Plugin!");
    }

    @Override
    public String toString() {
        // Every field is printed, so the fields that do not match the type appear as null.
        final StringBuilder sb = new StringBuilder("PluginInterface{");
        sb.append("mDefaultPlugin=").append(plugin);
        sb.append(", mRSSPlugin=").append(rssFeed);
        sb.append(", mTheme=").append(theme);
        sb.append(", mDynamicRSSPlugin=").append(dynamicRssPlugin);
        sb.append(", mType=").append(type);
        sb.append('}');
        return sb.toString();
    }

}
