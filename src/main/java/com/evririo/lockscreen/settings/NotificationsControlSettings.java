/*
 * Shows the plugins as a list of notification setting rows, each with a checkbox that turns that
 * plugin's notifications on or off. onCreate stores two default-value preferences if either is
 * missing, choosing tutorial or normal defaults, and then inflates the layout. Each onResume may
 * first re-enable the gallery plugin, then rebuilds the list. loadPluginList takes the sorted,
 * visible plugins from getVisiblePlugins, wraps each as a NOTIFICATION PluginInterface, appends
 * one ExternalSitesItem, and hands the list to PluginAdapter. PluginAdapter draws the rows and
 * tags each checkbox with its item, so onCheckedChanged can pass a toggle straight to that item's
 * setEnabled; any state held in pluginStates overrides the stored state when a row is drawn.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.DimmableActivity;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.ImageViewTarget;
import com.brilerex.plugin.util.PluginKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A {@link android.app.Activity} shows the list of all momentum and notification plugins
 * so that a user is able to manage them.
 */
public class NotificationsControlSettings extends DimmableActivity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Read from the launching intent's extras in onCreate. It picks which default values are
     * stored and whether open and close analytics events are reported.
     */
    private boolean fromTutorial = false;

    /**
     * Represents widget that used to view plugin's name, description etc.
     */
    private class ViewHolder {
        /**
         * Each row's child views are looked up once when the row is inflated and kept on the row's
         * tag, so recycled rows in getView skip findViewById.
         */
        TextView nameText;
        TextView descriptionText;
        CheckBox enableCheckBox;
        ImageView iconView;
        View separatorView;
        View arrowView;
    }

    /**
     * Represents adapter of {@link NotificationsControlSettings#pluginListView}.
     */
    class PluginAdapter extends ArrayAdapter<SettingItem> {
        /*
         * used to change text color dependently on plugin state (enabled or not)
         */
        private final ColorStateList nameTextColors = new ColorStateList(new int[][] {
                new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled } }, new int[] {
                Color.parseColor("#34495e"), Color.parseColor("#dadbdb") });

        /*
         * used to change description text color dependently on plugin state (enabled or not)
         */
        private final ColorStateList descriptionTextColors = new ColorStateList(new int[][] {
                new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled } }, new int[] {
                Color.parseColor("#6d7a87"), Color.parseColor("#dadbdb") });

        // View resource that will be used for drawing an item
        private int layoutResId;

        /**
         * The caller's list is given to ArrayAdapter, which keeps it as its backing list, so
         * hidden items are removed from the caller's own list in place. Resource 0 is enough
         * because getView inflates layoutResId itself.
         */
        public PluginAdapter(final Context context, final List<SettingItem> objects, final int layoutResId) {
            super(context, 0, objects);
            this.layoutResId = layoutResId;

            // remove plugins marked as hidden
            List<SettingItem> markedAsHiddenPlugins = new ArrayList<SettingItem>();

            for (SettingItem ci : objects) {
                // The app entry skips the visibility check and is never removed here. Other items
                // use their stored visibility flag, falling back to the plugin's default when no
                // value is stored.
                if (!isAppEntry(ci)) {
                    // We allow Settings item to be hidden
                    boolean isVisible = PluginPreferences.isVisibleByKey(context, PluginKeys.getVisibilityKey(ci),
                            ci.getPlugin().isVisibleInSettingsByDefault());

                    if (!isVisible) {
                        markedAsHiddenPlugins.add(ci);
                    }
                }
            }

            // Hidden items are collected first and removed after the loop, because removing from
            // objects while iterating it would throw ConcurrentModificationException.
            if (!markedAsHiddenPlugins.isEmpty()) {
                objects.removeAll(markedAsHiddenPlugins);
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            SettingItem settingItem = getItem(position);

            ViewHolder holder;

            // A non-null convertView is a recycled row whose holder is reused. A null one means a
            // new row has to be inflated.
            View targetView = convertView;

            if (targetView == null) {
                targetView = View.inflate(getContext(), layoutResId, null);

                holder = new ViewHolder();

                holder.enableCheckBox = (CheckBox) targetView.findViewById(R.id.plugin_enable);

                holder.nameText = (TextView) targetView.findViewById(R.id.plugin_name);
                holder.nameText.setTextColor(nameTextColors);

                holder.descriptionText = (TextView) targetView.findViewById(R.id.plugin_description);
                holder.descriptionText.setTextColor(descriptionTextColors);

                holder.iconView = (ImageView) targetView.findViewById(R.id.plugin_icon);

                holder.separatorView = targetView.findViewById(R.id.plugin_separator);

                holder.arrowView = targetView.findViewById(R.id.arrow);
                // The holder is stored on the row so the else branch can get it back when the row
                // is recycled.
                targetView.setTag(holder);
            } else {
                holder = (ViewHolder) targetView.getTag();
            }

            // Rows are reused across positions, so every text, state and visibility below is reset
            // on each call. Skipping one would leave the previous item's value showing.
            holder.nameText.setText(settingItem.getName());
            holder.descriptionText.setText(settingItem.getDescription());

            // The icon is requested with a target that wraps this row's ImageView, and the
            // drawable it returns is shown right away.
            final ImageViewTarget imgTarget = new ImageViewTarget(holder.iconView);
            holder.iconView.setImageDrawable(settingItem.getIcon(imgTarget));

            // The tag links the checkbox to its item, and onCheckedChanged reads it back to know
            // which item was toggled.
            holder.enableCheckBox.setTag(settingItem);

            final boolean isAppEntry = isAppEntry(settingItem);

            // The app entry always counts as enabled and visible. Every other item reads both
            // flags from PluginPreferences.
            final boolean isItemEnabled = isAppEntry || PluginPreferences.isItemEnabled(getContext(), settingItem);

            final String visibilityKey = PluginKeys.getVisibilityKey(settingItem);
            final boolean isVisible = isAppEntry || PluginPreferences.isVisibleByKey(getContext(), visibilityKey,
                    settingItem.getPlugin().isVisibleInSettingsByDefault());

            // an unsaved state takes precedence over the stored one
            final Boolean pluginState = NotificationsControlSettings.this.getPluginState(settingItem);
            // Example: if pluginStates holds false for an item whose stored state is true, the box
            // shows unchecked. If the map has no entry, the result is null and
            // settingItem.isEnabled() decides.
            final boolean isChecked = pluginState != null ? pluginState : settingItem.isEnabled();

            // The listener is removed before setChecked so that restoring a row's state while
            // binding does not call onCheckedChanged. That call would write the value back through
            // setEnabled, and the old listener could also fire for a recycled row's former item.
            holder.enableCheckBox.setOnCheckedChangeListener(null);
            holder.enableCheckBox.setChecked(isChecked);
            holder.enableCheckBox.setOnCheckedChangeListener(NotificationsControlSettings.this);

            // These are only starting values; the checkbox and arrow visibility are set again
            // below from isVisible and isDrawerWithChildren.
            holder.enableCheckBox.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);

            final boolean isDrawerWithChildren = settingItem.isDrawerWithChildren();

            // The enabled state selects the colour in each ColorStateList: enabled views get the
            // first colour and disabled views get the second.
            holder.nameText.setEnabled(isItemEnabled);
            holder.descriptionText.setEnabled(isItemEnabled);
            holder.iconView.setEnabled(isItemEnabled);
            holder.enableCheckBox.setEnabled(isItemEnabled);

            holder.separatorView.setEnabled(isItemEnabled);

            holder.arrowView.setEnabled(isItemEnabled);
            targetView.setEnabled(isItemEnabled);

            holder.nameText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            holder.descriptionText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            holder.iconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            int cbVisibility = getCheckBoxVisibility(isVisible, isDrawerWithChildren);
            holder.enableCheckBox.setVisibility(cbVisibility);

            // The separator shows only for visible items that are not drawers with children.
            holder.separatorView.setVisibility(isVisible ?
                    (isDrawerWithChildren ? View.GONE : View.VISIBLE) : View.GONE);

            int arrowVisibility = getArrowVisibility(isVisible, isDrawerWithChildren);
            holder.arrowView.setVisibility(arrowVisibility);

            // A hidden item stays in the adapter but its row is collapsed with GONE. This covers
            // items whose visibility changes after the constructor has filtered the list.
            targetView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            return targetView;
        }

        private int getArrowVisibility(final boolean isVisible, final boolean isDrawerWithChildren) {
            return View.GONE;
        }

        private int getCheckBoxVisibility(final boolean isVisible, final boolean isDrawerWithChildren) {
            return isVisible ? View.VISIBLE : View.GONE;
        }

        /**
         * ExternalSitesItem is the type createAppEntry builds, so this recognises the single app
         * entry that loadPluginList appends.
         */
        private boolean isAppEntry(SettingItem ci) {
            return ci instanceof ExternalSitesItem;
        }
    }

    /**
     * The {@link android.view.View} that shows the list of all momentum and notification plugins.
     */
    protected ListView pluginListView = null;

    /**
     * This {@link ViewGroup} is an ancestor for {@link NotificationsControlSettings#pluginListView}.
     */
    private ViewGroup settingsContainer;

    /**
     * Contains current on/off state for every momentum and notification plugin that will be saved as soon
     * as "SAVE" button is clicked.
     */
    protected HashMap<SettingItem, Boolean> pluginStates = new HashMap<SettingItem, Boolean>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Extras are null when the activity is started without any, and fromTutorial then stays
        // false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromTutorial = bundle.getBoolean("launched_from_tutorial_bundle_key", false);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application
                .getInstance());
        // Both defaults are written when either key is missing, so the first opening fixes them.
        // Later launches, including ones from the tutorial, keep the stored values.
        if (!preferences.contains(getString(R.string.notifications_enabled_default_value_key))
                || !preferences.contains(getString(R.string.external_sites_enabled_default_value_key))) {
            SharedPreferences.Editor editor = preferences.edit();
            boolean notificationsEnabledDefaultValue;
            boolean externalSitesEnabledDefaultValue;
            if (fromTutorial) {
                notificationsEnabledDefaultValue = getResources().getBoolean(
                        R.bool.notifications_enabled_from_tutorial_default_value);
                externalSitesEnabledDefaultValue = getResources().getBoolean(
                        R.bool.external_sites_from_tutorial_default_value);
            } else {
                notificationsEnabledDefaultValue = getResources().getBoolean(
                        R.bool.notifications_enabled_default_value);
                externalSitesEnabledDefaultValue = getResources().getBoolean(
                        R.bool.external_sites_default_value);
            }
            editor.putBoolean(getString(R.string.notifications_enabled_default_value_key),
                    notificationsEnabledDefaultValue);
            editor.putBoolean(getString(R.string.external_sites_enabled_default_value_key),
                    externalSitesEnabledDefaultValue);
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so reads later in this process see the new values.
            editor.apply();
        }
        super.onCreate(savedInstanceState);

        // An event is reported only when the screen was launched from the tutorial. finish reports
        // the matching close event.
        trackSettingOpen();
        setContentView(R.layout.setting_plugin_layout);
        AppUtils.unlockOrientationIfBigScreen(this);

        setTitle(getSettingTitle());

        settingsContainer = (ViewGroup) findViewById(R.id.setting_plugin_main);

        pluginListView = (ListView) settingsContainer
                .findViewById(R.id.settings_plugin_list);
        pluginListView.setItemsCanFocus(false);
    }


    /**
     * This runs each time the activity comes to the foreground, so the list is rebuilt and picks
     * up changes made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        final Application application = (Application) getApplicationContext();
        // The gallery plugin is wrapped as NORMAL, so isEnabled and setEnabled use its main
        // enabled preference rather than its notification one.
        PluginInterface galleryPlugin = new PluginInterface(application, PluginsController.getDefaultInstance()
                .getGalleryPlugin(), PluginInterface.PluginInterfaceType.NORMAL);

        // Because of short-circuit evaluation, the gallery change flag is consumed only when the
        // plugin is disabled. In that case the plugin is enabled and the flag is cleared.
        if (!galleryPlugin.isEnabled() && GalleryActivity.consumeGalleryChanged(application)) {
            galleryPlugin.setEnabled(true);
            GalleryActivity.clearGalleryChanged(application);
        }
        loadPluginList();
    }

    /**
     * Loads the list of momentum and notification plugins into {@link NotificationsControlSettings#pluginListView}.
     */
    protected void loadPluginList() {

        // getVisiblePlugins returns a new ArrayList, so appending here and the adapter's removal
        // in place touch no list shared with other code.
        List<SettingItem> items = getVisiblePlugins((Application) getApplicationContext());
        // The app entry is appended last, after the sorted plugins.
        items.add(createAppEntry());

        PluginAdapter pluginAdapter = new PluginAdapter(
                this, items,
                R.layout.setting_plugin_notification_item
        );

        // A new adapter replaces the previous one on each resume, which drops any row state held
        // by the old adapter.
        this.pluginListView.setAdapter(pluginAdapter);
    }

    /**
     * Creates the app related settings item.
     *
     * @return {@link ExternalSitesItem}
     */
    private SettingItem createAppEntry() {
        // create app area item
        SettingItem ci = new ExternalSitesItem(getApplicationContext());

        return ci;
    }

    /**
     * @return the title for "Notifications Control" setting
     */
    private String getSettingTitle() {
        return getString(R.string.setting_notification_control);
    }

    /**
     * Returns the list of plugins (lock screen and notification) that are visible.
     */
    public static List<SettingItem> getVisiblePlugins(final Application application) {
        // Plugins whose stored visibility flag is false are left out. When no flag is stored, the
        // plugin's default visibility decides.
        List<SettingItem> items = new ArrayList<SettingItem>();
        for (SettingItem ci : getNotificationPlugins(application)) {
            // We allow Settings item to be hidden
            boolean isVisible = PluginPreferences.isVisibleByKey(application,
                    PluginKeys.getVisibilityKey(ci), ci.getPlugin()
                            .isVisibleInSettingsByDefault()
            );

            if (isVisible) {
                items.add(ci);
            }
        }
        return items;
    }

    protected void trackSettingOpen() {
        if (fromTutorial) {
            GA.getInstance(getApplicationContext()).reportSettingValue("Open", "Content bites setting");
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (fromTutorial) {
            GA.getInstance(getApplicationContext()).reportSettingValue("Close", "Content bites setting");
        }
    }

    /**
     * @return list of available notification plugins with proper enable state
     */
    private static List<SettingItem> getNotificationPlugins(final Application application) {
        // Collections.sort orders the list returned by the controller in place, using the plugins'
        // own comparison, so the rows follow the plugins' order.
        List<SettingItem> list = new ArrayList<SettingItem>();
        List<ILockScreenPlugin> freshList = PluginsController.getDefaultInstance().getPlugins();
        Collections.sort(freshList);

        for (ILockScreenPlugin plugin : freshList) {
            PluginInterface ci = new PluginInterface(application, plugin,
                    PluginInterface.PluginInterfaceType.NOTIFICATION);
            // Each plugin's notification flag is synced from the stored preference while it is
            // wrapped, so the plugin objects match the saved state whenever the list is built.
            plugin.setNotificationEnabled(ci.isEnabled());
            list.add(ci);
        }
        return list;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonCheck, final boolean isChecked) {
        // The tag was set in getView. For a NOTIFICATION PluginInterface, setEnabled writes the
        // preference at once, so a toggle is saved without any save step.
        SettingItem pi = (SettingItem) buttonCheck.getTag();
        pi.setEnabled(isChecked);
    }

    /**
     * Saves all changes (in case "SAVE" button is clicked) and finishes {@link android.app.Activity}.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Each state held in pluginStates is applied through setEnabled, then a click event is
            // reported and the activity closes.
            for (SettingItem si : pluginStates.keySet()) {
                si.setEnabled(pluginStates.get(si));
            }
            GA.getInstance(getApplicationContext()).reportContentBites("Click", "Save");
            NotificationsControlSettings.this.finish();
        }
    };

    /**
     * Returns the state (whether is on/off) for a specific momentum or notification plugin.
     */
    protected Boolean getPluginState(final SettingItem plugin) {
        // Returns null when no state is held for the item, and getView then falls back to the
        // item's stored state.
        return pluginStates.get(plugin);
    }
}
