package com.evririo.lockscreen.plugins.controller;

import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.plugins.rss.RSSPlugin;
import com.evririo.lockscreen.plugins.rss.SettingsActivity;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.google.common.base.Preconditions;

/**
 * {@link RSSPlugin Plugin} builder pattern implementation.
 */
public class RssPluginBuilder {
    /**
     * All fields are boxed so that null means "not set yet". build() rejects any null field, so
     * every setter below, including each disable or hide method, has to be called once before
     * building.
     */
    private Integer drawerId;
    private Boolean showLoadButton;
    private Integer pluginNameResId;
    private Integer pluginDescriptionResId;
    private Integer iconResId;
    private Integer expandedIconResId;
    private Integer collapsedIconResId;
    private Boolean isAddMoreEnabled;
    private Boolean isAllowByDefault;
    private Boolean isVisibleInSettings;

    /**
     * Assign an unique id for a plugin.
     */
    public RssPluginBuilder setDrawerId(final RssPluginId id) {
        drawerId = id.getId();
        return this;
    }

    /**
     * Use this method to hide load button in the settings screen.
     */
    public RssPluginBuilder withoutLoadButton() {
        showLoadButton = false;
        return this;
    }

    /**
     * Plugin title.
     * @param id resource id for title.
     */
    public RssPluginBuilder setPluginNameResId(final int id) {
        pluginNameResId = id;
        return this;
    }

    /**
     * Plugin description.
     * @param id resource id for description.
     */
    public RssPluginBuilder setPluginDescriptionResId(final int id) {
        pluginDescriptionResId = id;
        return this;
    }

    /**
     * Plugin icon.
     * @param id resource id for plugin icon.
     */
    public RssPluginBuilder setIconResId(final int id) {
        iconResId = id;
        return this;
    }

    /**
     * Icon that will be used on slider.
     * @param collapsedId resource id for collapsed icon variant.
     * @param expandedId resource id for expanded icon variant.
     */
    public RssPluginBuilder setSliderIconResIds(final int collapsedId, final int expandedId) {
        expandedIconResId = expandedId;
        collapsedIconResId = collapsedId;
        return this;
    }

    /**
     * Use this method to hide 'add more' button.
     */
    public RssPluginBuilder disableAddMore() {
        isAddMoreEnabled = false;
        return this;
    }

    /**
     * Plugin is not allowed by default.
     */
    public RssPluginBuilder disableAllowByDefault() {
        isAllowByDefault = false;
        return this;
    }

    /**
     * Plugin is not visible in settings.
     */
    public RssPluginBuilder hideInSettings() {
        isVisibleInSettings = false;
        return this;
    }

    /**
     * Force all parameters to be set (use a debugger to see which one is not set
     * if NPE was occurred).
     * @param context application context.
     * @return new instance of {@link RSSPlugin}.
     */
    public RSSPlugin build(final Context context) {
        // this trick help to see missing field when running under debugger
        final Object[] all = new Object[]{drawerId, showLoadButton, pluginNameResId, pluginDescriptionResId,
                                          iconResId, isAddMoreEnabled, isAllowByDefault,
                                          isVisibleInSettings, expandedIconResId, collapsedIconResId};
        // If any field is still null, this fails with a NullPointerException whose message is this
        // builder's toString().
        for (Object obj : all) {
            Preconditions.checkNotNull(obj, toString());
        }

        // The settings screen reads these two extras to know which drawer it edits and whether to
        // show the load button.
        final Intent settingsIntent = new Intent(context, SettingsActivity.class);
        settingsIntent.putExtra("drawer_id", drawerId);
        settingsIntent.putExtra("show_load_button", showLoadButton);

        final RSSPlugin plugin = new RSSPlugin(context, drawerId, pluginNameResId, pluginDescriptionResId,
                                               collapsedIconResId, expandedIconResId, iconResId,
                                               settingsIntent, isAddMoreEnabled, isAllowByDefault,
                                               isVisibleInSettings);

        plugin.setDefaultSliderIconCollapsed(context.getResources().getDrawable(collapsedIconResId));
        plugin.setDefaultSliderIconExpanded(context.getResources().getDrawable(expandedIconResId));
        plugin.setIcon(BitmapResolver.getInstance().loadResource(iconResId));
        // Every build marks the plugin enabled in PluginPreferences when it is not already
        // enabled.
        if (!PluginPreferences.isPluginEnabled(context, plugin)) {
            PluginPreferences.setPluginEnabledWithInteraction(context, plugin, true, false);
        }
        return plugin;
    }

    @Override
    public String toString() {
        return "[drawerId=" + drawerId + ", showLoadButton=" + showLoadButton + ", pluginNameResId=" + pluginNameResId
                + ", pluginDescriptionResId=" + pluginDescriptionResId
                + ", iconResId=" + iconResId
                + ", isAddMoreEnabled=" + isAddMoreEnabled + ", isAllowByDefault=" + isAllowByDefault
                + ", isVisibleInSettings=" + isVisibleInSettings + "]";
    }
}
