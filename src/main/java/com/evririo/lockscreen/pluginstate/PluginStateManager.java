package com.evririo.lockscreen.pluginstate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.customtabs.UrlOpener;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.rss.AbstractRssPlugin;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.base.Preconditions;

/**
 * Plugin saved/restore state manager
 */
public class PluginStateManager {

	private static final String TAG = PluginStateManager.class.getSimpleName();

	private final LockerActivity lockerActivity;
	private final SharedPreferences preferences;
	private final SliderPanel sliderPanel;

	public PluginStateManager(@NonNull final LockerActivity lockerActivity, @NonNull final SharedPreferences preferences,
			@NonNull final SliderPanel sliderPanel) {
		this.lockerActivity = lockerActivity;
		this.preferences = Preconditions.checkNotNull(preferences);
		this.sliderPanel = Preconditions.checkNotNull(sliderPanel);
	}

	/**
	 * The extra names must match the ones handleLaunchIntent reads. NEW_TASK allows starting from
	 * a non-activity context. CLEAR_TOP reuses an existing LockerActivity instead of stacking
	 * another one.
	 */
	@NonNull
	public static Intent createLaunchIntent(@NonNull final Context context, final String itemId,
			final boolean isLaunchNotification) {
		final Intent intent = new Intent(context, LockerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_is_launch_from_notification", isLaunchNotification);
        intent.putExtra("extra_plugin_id", itemId);
        return intent;
	}

	/**
	 * Responds to the launch intent. Opens the plugin named in the intent extras and reports a click if the launch came from a notification.
	 *
	 * @param launchIntent
	 *            the intent the activity was launched with
	 */
	public void handleLaunchIntent(final Intent launchIntent) {

		if (launchIntent != null && launchIntent.getExtras() != null) {
			final String itemId = launchIntent.getExtras().getString("extra_plugin_id");

			if (!TextUtils.isEmpty(itemId)) {
				boolean isLaunchFromNotification = launchIntent.getExtras().getBoolean("extra_is_launch_from_notification");
				launchIntent.removeExtra("extra_plugin_id"); // do restore only once

				// Let's open the plugin by the item id
				final ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginById(itemId);
				if (plugin != null) {
					lockerActivity.openPluginById(plugin.getPluginId());
				}

				// The click is still reported when no plugin matches the id, with an empty plugin
				// id.
				if (isLaunchFromNotification) {
					String notText = preferences.getString("notificationFromServer_SERVER_NOTIFICATION_TEXT", null);
					GA.getInstance(lockerActivity).reportNotificationAction(plugin != null ? plugin.getPluginId() : "", "Click bar", notText);
				}
			}
		}
	}

	/**
	 * Saves a plugin state
	 *
	 * @param pluginName
	 *            name of the launched plugin
	 * @param screenNumber
	 *            a screen number to load
	 * @param clearAfterScreenOff
	 *            <code>true</code> if should clear a states after the screen gets turned off. <code>false</code> otherwise
	 */
    public void savePluginState(final String pluginName, final int screenNumber, final boolean clearAfterScreenOff) {
		// Setting isToLoadState is what makes restoreState act. loadBrowserUri is not removed
		// here, so a browser state that hasn't been cleared still wins over this plugin state.
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isToLoadState", true);
		editor.putBoolean("clearStateAfterScreenOff", clearAfterScreenOff);
		editor.putString("loadPluginName", pluginName);
		editor.putInt("loadPluginScreenNumber", screenNumber);
		editor.apply();
	}

	/**
	 * Saves a browser state
	 *
	 * @param uri
	 *            the url to restore
	 * @param clearAfterScreenOff
	 *            <code>true</code> if should clear a states after the screen gets turned off. <code>false</code> otherwise
	 */
	public void saveBrowserState(final Uri uri, final boolean clearAfterScreenOff) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isToLoadState", true);
		editor.putBoolean("clearStateAfterScreenOff", clearAfterScreenOff);
		editor.putString("loadBrowserUri", uri.toString());
		editor.apply();
	}

	/**
	 * Restores the saved browser or plugin state, if there is one to load.
	 *
	 */
	public void restoreState() {
		final boolean isToLoadState = preferences.getBoolean("isToLoadState", false);

		if (isToLoadState) {

			// Whenever the browser URI key is present, it takes precedence over the plugin state.
			if (preferences.contains("loadBrowserUri")) {
				loadBrowserState(Uri.parse(preferences.getString("loadBrowserUri", "")));
			} else {
				loadPluginState(preferences.getString("loadPluginName", ""));
			}
		}
	}

	/**
	 * Opens the uri the way a saved browser state is opened.
	 */
	public void openUri(final Uri uri, final boolean isNoLockscreenMode) {
		new UrlOpener(lockerActivity, isNoLockscreenMode).openItem(uri);
	}

	private void loadBrowserState(final Uri uri) {
		final UrlOpener urlOpener = new UrlOpener(lockerActivity, true);
		urlOpener.openItem(uri);
		clearState(false);
	}

	/**
	 * Focuses the plugin's slider and selects the saved screen. State is cleared even when no
	 * slider matches, so a missing plugin is not retried.
	 */
	public void loadPluginState(final String pluginAttachedToState) {
		Logger.debug(TAG, "loadState() called with: " + "pluginId = [" + pluginAttachedToState + "]");
		final SharedPreferences sharedPreferences = preferences;
		final SliderPanel sliderPanel = this.sliderPanel;

		final SliderChild slider = sliderPanel.findChildByPluginId(pluginAttachedToState);
		if (slider != null) {

			sliderPanel.focusChild(slider);

			// set select screen
			final int defValue = 0;
			final int numScreen = sharedPreferences.getInt("loadPluginScreenNumber", defValue);

			// Screen 0 counts as "no screen chosen", so it is never set explicitly.
			if (numScreen != defValue) {
				slider.getPluginController().setScreen(numScreen);
			}
		}

		clearState(false);
	}

	/**
	 * Actually clears the saved state
	 *
	 * @param isScreenOff
	 *            <code>true</code> if came from the ACTION_SCREEN_OFF, should check if to clear a state by a flag. <code>false</code> , clear without
	 *            any checks
	 */
    public void clearState(final boolean isScreenOff) {

		// Only the screen-off path reads clearStateAfterScreenOff, and it uses it just to reset an
		// RSS plugin. Both paths reset the flags below.
		if (isScreenOff) {
			// Check if to clear the state

			final boolean clearState = preferences.getBoolean("clearStateAfterScreenOff", false);

			if (clearState) {
				final SliderChild slider = sliderPanel.findChildByPluginId(preferences.getString("loadPluginName", ""));
				if ((slider != null) && (slider.getPlugin() instanceof AbstractRssPlugin)) {
					((AbstractRssPlugin) slider.getPlugin()).onResetPluginState();
				}
			}
		}

		// Clear
		final SharedPreferences.Editor editor = preferences.edit();
		// Resetting isToLoadState is what stops restoreState; loadPluginName and
		// loadPluginScreenNumber stay stored.
		editor.putBoolean("isToLoadState", false);
		editor.putBoolean("clearStateAfterScreenOff", false);
		editor.remove("loadBrowserUri");
		editor.apply();
	}
}
