package com.evririo.lockscreen.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.controller.banner.SliderChildFactory;
import com.evririo.lockscreen.plugins.interstitials.AdWrapper;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChildListener;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.start.server.recommender.model.EnrichedDrawerData;

import java.util.Map;

/**
 * Interface representing a lockscreen interface plugin
 *
 */
public interface ILockScreenPlugin extends PluginLifecycle, AdWrapper.IInterstitialsStateListener, SliderPanel.VisibilityListener, SliderChildListener, Comparable<ILockScreenPlugin> {

    /**
     * Only enabled plugins have icon impressions reported by SliderIconState.sendStatistics.
     */
    public boolean isEnabled();

    String getName();

    public String getDescription();

    public String getPackageName();

    /**
     * The id is the key for ad configuration matching, for opening the plugin from a notification,
     * and for icon statistics.
     */
    public String getPluginId();

    public String getScreenInfo(int screenNumber);

    public String getScreenDescription(int screenNumber);

    public SpannableString getSpannableScreenDescription(int screenNumber);

    public int getDescriptionFontColor();

    public int getTitleBackColor();

    public int getTitleFontColor();

    /**
     * Get the number of valid screens for this plugin.
     *
     * @return number of valid screens
     */
    public int getScreenCount(LockerActivity.PluginViewType viewType);

    public void unlock(int screenNumber);

    /**
     * params may be null. The one-argument overload passes no extra parameters.
     */
    public void unlock(int screenNumber, @Nullable Map<String, String> params);

    public Intent getSettingsIntent();

    public SliderChild getSliderChild(Context context, int width, int height);

    /**
     * ReaderPlugin ignores both arguments and returns the same child for every screen and view
     * type.
     */
    public AbstractAnimatedChild getChild(int screenNumber, LockerActivity.PluginViewType viewType);

    public void update(int screenNumber, boolean shouldRefresh);

    /**
     * Returns the index that this plugin would like to have (index in the list of plugins).
     */
    public Integer getPluginIndex();

    /**
     * Get the enabled shared preference key corresponding to this plugin.
     *
     * @return a string representing the key of the enabled preference
     */
    public String getPluginEnabledKey();

    /**
     * @return a string representing the key of NotificationEnabled preference
     */
    public String getPluginNotificationEnabledKey();

    /**
     * Get a string representing the key of this plugin in the enabled
     * preference for this package.
     */
    public String getPluginEnabledKeyByPackage();

    /**
     * Soft pauses the plugin's activity.
     *
     * @return whether the activity was paused
     */
    public boolean softPauseActivity();

    /**
     * The activity must not be null. ReaderPlugin also asserts that it implements
     * SliderViewController.
     */
    public void registerActivity(@NonNull final Activity activity);

    /**
     * Notifies that plugin's screen display status has changed.
     */
    public void onScreenDisplayStatusChange(int screenNumber, boolean isDisplayed);

    /**
     * Notifies if orientation of the screen was changed. Takes screen rotation shift
     * in degrees.
     */
    public void screenOrienationChange(int screenOrientationDegrees);

    public void setVisible(boolean visible);

    public boolean isTrashable();

    public int getDrawingOrder();

    /**
     * Is the plugin allowed by default.
     */
    public boolean isAllowedByDefault();

    /**
     * Is the plugin visible in settings by default.
     */
    public boolean isVisibleInSettingsByDefault();

    /**
     * The listener is told through onFinished when an update ends.
     */
    public void registerUpdateStateListener(UpdateStateListener updateStateListener);

    public boolean isDrawerWithChildren();

    public void setDrawingOrder(int drawingOrder);

    public int getCurrentScreen();

    public Drawable getIcon(BitmapResolver.BitmapCallback iconCallback);

    /**
     * Set the drawable provider of the plugin icon
     * @param icon drawable provider of the plugin icon
     */
    public void setIcon(final BitmapResolver.DrawableProvider icon);

    /**
     * Set enriched information data from starter
     *
     * @param enrichedInfoData - data from starter server
     */
    void setEnrichedInformation(EnrichedDrawerData enrichedInfoData);

    /**
     * Gets the enriched information of the plugin
     *
     * @return enriched information
     */
    EnrichedInformation getEnrichedInformation();

    public boolean setEnabled(boolean enabled);

    public boolean isNotificationEnabled();

    public boolean setNotificationEnabled(final boolean isEnabled);

    /**
     * This method receives set of icons to display in slider for this plugin
     * @param icons icons for plugin
     */
    void setSliderIcon(SliderIcons icons);

    public void setDefaultSliderIconCollapsed(Drawable collapsedIcon);

    public void setDefaultSliderIconExpanded(Drawable expandedIcon);

    /**
     * Mark changed icon as set
     * @param icon changed icon
     */
    void markChangedIconSet(Drawable icon);

    /**
     * In SliderIconState this is true only for the exact drawable last given to setIcon, and only
     * after markChangedIconSet was called for that change.
     */
    boolean isChangedIconSet(Drawable currentSliderIcon);

    /**
     * Mark changed icon as consumed
     * @param icon changed icon
     */
    public void markChangedIconConsumed(Drawable icon);

    /**
     * In SliderIconState a consumed icon is always also a set icon. A newer setIcon clears both
     * marks.
     */
    boolean isChangedIconConsumed(Drawable currentSliderIcon);

    /**
     * Set changed icon to collapsed icon
     *
     * @param bitmap bitmap to set
     * @param setter setter source of icon(used for statistics)
     */
    public void setCollapsedChangeIcon(Bitmap bitmap, String setter);

    /**
     * Checks whether the given ad event should be skipped once.
     *
     * @param adEvent - an ad-event, that has just occurred
     * @return result
     */
    boolean shouldSkipAdEventOnce(@NonNull String adEvent);

    /**
     * Method to set marker to skip the given ad-event once
     *
     * @param adEvent - an ad-event to set marker for
     */
    void skipAdEventOnce(String adEvent);

    void attachBanners(SliderChildFactory sliderChildFactory);

    INotification getNotification(int screen);

    /**
     * This redeclares Comparable's method. The ordering must stay consistent with the Comparable
     * contract wherever plugins are sorted.
     */
    int compareTo(ILockScreenPlugin another);

    void initializeFromSettings();

    /**
     * ReaderPlugin tears down its view only when this activity is the one it registered. Other
     * activities are passed straight to super.
     */
    void onDestroy(Activity activity);

    void updatePluginState();
}
