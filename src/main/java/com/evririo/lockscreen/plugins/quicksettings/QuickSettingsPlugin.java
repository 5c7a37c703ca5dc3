/*
 * Connects the quick settings panel to the lock screen plugin framework and forwards lifecycle
 * events to one QuickSettings instance that does the panel work. The constructor builds that
 * instance and turns the plugin on if preferences report it off. initQuickSettings can later
 * replace the instance, unregistering the old one's receiver first. Slider expand and collapse
 * drive the controller, sound mode, flashlight and panel calls. Interstitial ad state changes show
 * or hide the panel's loading state through the QuickSettings handler, and RemoveLoadingTask acts
 * as a timed fallback that hides the panel and cancels the ad.
 */
package com.evririo.lockscreen.plugins.quicksettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.interstitials.AdWrapper;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;

/**
 * Quick Settings Plugin
 */
public class QuickSettingsPlugin extends AbstractPlugin {

    /**
     * Instance of {@link QuickSettings} class that implements main logic of plugin
     */
    private QuickSettings mQuickSettings;

    /**
     * One reusable task, so that removeCallbacks can cancel a pending timeout before a new one is
     * posted, or when the ad is shown or fails.
     */
    private RemoveLoadingTask mRemoveLoadingAnimationTask = new RemoveLoadingTask();
    /**
     * Main constructor with context param
     *
     * @param context context of the application
     */
    public QuickSettingsPlugin(final Context context) {
        super(context);
        setAllowByDefault(true);
        // Runs after super(context), because initQuickSettings passes mContext to QuickSettings.
        initQuickSettings();
        // Each construction re-enables the plugin when preferences report it disabled.
        if (!PluginPreferences.isPluginEnabled(context, this)) {
            PluginPreferences.setPluginEnabledWithInteraction(context, this, true, false);
        }
    }

    /**
     * Initializes {@link QuickSettings} instance
     */
    public synchronized void initQuickSettings() {
        // The old instance's states receiver is unregistered before the instance is replaced, so
        // the discarded instance no longer receives state updates.
        if (mQuickSettings != null) {
            mQuickSettings.unregisterStatesReceiver();
        }
        mQuickSettings = new QuickSettings(mContext, this);
    }

    @Override
    public void update(int screen, boolean isUserAction) {
    }

    @Override
    public AbstractAnimatedChild getChild(int screen, LockerActivity.PluginViewType pluginViewType) {
        // There is only one screen, so the same state child is returned for any screen number and
        // view type.
        return mQuickSettings.getState();
    }

    @Override
    public SliderChild getSliderChild(Context context, int screenHeigth, int screenWidth) {
        final SliderChild sliderChild = super.getSliderChild(context, screenHeigth, screenWidth);

        // The existing plugin child is refreshed each time the slider child is requested, so the
        // panel shows current state.
        if (sliderChild.getPluginChild() != null) {
            sliderChild.getPluginChild().refresh();
        }

        return sliderChild;
    }

    @Override
    public INotification getNotification(int screen) {
        return null;
    }

    @Override
    public void unlock(int screen) {
    }

    @Override
    public int getScreenCount(LockerActivity.PluginViewType pluginViewType) {
        return 1;
    }

    @Override
    public void updatePluginState() {
        super.updatePluginState();
        mQuickSettings.update();
    }

    /**
     * Gets Quick Settings Plugin name
     *
     * @return name of this plug-in
     */
    @Override
    public String getName() {
        return getContext().getString(R.string.quick_settings_plugin_name);
    }

    /**
     * Gets description of Quick Settings Plugin
     *
     * @return description of plug-in
     */
    @Override
    public String getDescription() {
        return getContext().getString(R.string.quick_settings_plugin_description);
    }

    @Override
    public String getScreenInfo(int screen) {
        return getContext().getString(R.string.quick_settings_plugin_title);
    }

    @Override
    public Intent getSettingsIntent() {
        return null;
    }

    @Override
    public String getScreenDescription(int screen) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCollapse(SliderChild sc) {
        super.onCollapse(sc);
        // Collapsing ends flashlight use: the service is stopped first, and then
        // onFlashlightReleased is called.
        mQuickSettings.stopFlashlightService();
        mQuickSettings.onFlashlightReleased();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onExpand(SliderChild sc) {
        // Pausing and then resuming restarts the controller on every expand, even if it was
        // already running. All QuickSettings calls finish before super.onExpand runs.
        mQuickSettings.pauseController();
        mQuickSettings.resumeController();
        mQuickSettings.refreshSoundMode();
        mQuickSettings.onPanelShown();
        mQuickSettings.onPanelResumed();
        mQuickSettings.onPanelHidden();
        super.onExpand(sc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
        return getDefaultSettingsIcon();
    }

    @Override
    public Drawable getDefaultSettingsIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_settings_quicksettings_icon));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Drawable getDefaultExpandedIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_icon_quicksettings_color));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Drawable getDefaultCollapsedIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_icon_quicksettings));
    }

    public void releaseCamera() {
        mQuickSettings.releaseCamera();
    }

    @Override
    public String getPluginEnabledKeyByPackage() {
        return super.getPluginEnabledKeyByPackageFixed();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 turns the flashlight on whatever resultCode holds. Other request codes
        // are ignored here.
        switch (requestCode) {
            case 1:
                mQuickSettings.setFlashlightEnabled(true);
                break;
        }
    }

    @Override
    public void onInterstitialStateChange(@NonNull AdWrapper interstitial, @NonNull AdWrapper.IInterstitialsStateListener.AdState state) {
        super.onInterstitialStateChange(interstitial, state);
        switch (state) {
            case STARTED:
                // Cancels any timeout task already queued before scheduling a new one.
                mQuickSettings.getHandler().removeCallbacks(mRemoveLoadingAnimationTask);
                final int delaySeconds = interstitial.getTimeoutSeconds();
                // The delay is kept in the task to build the ad id. For example, a 5 s timeout
                // posts the task after 5100 ms, and the task then cancels the ad with id "5000".
                mRemoveLoadingAnimationTask.setDelaySeconds(delaySeconds);
                // Remove the loading animation shortly after the timeout has passed
                mQuickSettings.getHandler().postDelayed(mRemoveLoadingAnimationTask, delaySeconds * 1000L + 100L);
                // fall through
            case ABOUT_TO_SHOW:
                // STARTED falls through to this check, so a started ad shows the loading panel
                // only when shouldShowLoading is true.
                if(!interstitial.shouldShowLoading()) {
                    break;
                }
                mQuickSettings.setPanelVisible(true);
                break;
            case SHOWN:
            case FAILED:
                // A shown or failed ad cancels the timeout task and hides the panel 300 ms later,
                // using a new Runnable each time.
                mQuickSettings.getHandler().removeCallbacks(mRemoveLoadingAnimationTask);
                mQuickSettings.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mQuickSettings.setPanelVisible(false);
                    }
                }, 300L);
                break;
            default:
                break;
        }
    }
    /**
     * Timeout fallback posted on the QuickSettings handler when an interstitial starts.
     */
    private class RemoveLoadingTask implements Runnable {

        int delaySeconds;

        public void setDelaySeconds(int delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        @Override
        public void run() {
            /**
             * Removes the loading animation from Quick Settings and cancels the loading ad.
             */
            mQuickSettings.setPanelVisible(false);
            // The id is the delay in milliseconds as text: delaySeconds 5 gives "5000".
            // Multiplying by 1000L does the arithmetic in long.
            final String id = Long.toString(delaySeconds * 1000L);
            cancelLoadingAd(id);
        }
    }
}
