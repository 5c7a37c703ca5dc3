/*
 * Drives the lock-screen quick-settings tiles for airplane mode, flashlight, selfie camera,
 * Bluetooth, Wi-Fi, search and ring mode. Taps reach onClick, which changes the system setting
 * and, for most tiles, reports an analytics event. The inner StatesReceiver then updates the tiles
 * from system broadcasts, and delayed work runs through a main-looper Handler whose callback is
 * this object. The constructor posts panel building and receiver registration to the UI thread, so
 * currentState and the animations stay null until that runnable runs. unregisterStatesReceiver
 * undoes the registration.
 */
package com.evririo.lockscreen.plugins.quicksettings;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.CameraActivity;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.quicksettings.flashlight.FlashlightHandler;
import com.evririo.lockscreen.plugins.search.SearchPlugin;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;

public class QuickSettings implements Handler.Callback, ClickListener<View> {


	private static final String TAG = QuickSettings.class.getSimpleName();

	/**
	 * Message codes handled by handleMessage. Before each is sent, any pending message with the
	 * same code is removed, so at most one of each kind waits at a time.
	 */
	private static final int MESSAGE_WIFI_STOP = 10;
    private static final int MESSAGE_BLUETOOTH_STOP = 11;
	private static final int MESSAGE_SHIFT_SILENT_MODE = 12;
	private static final int MESSAGE_UPDATE_RINGER_MODE = 13;

    /**
     * Shortest time the busy animation is kept after a tap that enables Wi-Fi or Bluetooth, before
     * the tile may show the radio as on.
     */
    private static final int DELAY_TOGGLING = 40 * 60; // 2400 ms

	private Context                 mContext;
	private final NotificationManager mNotificationManager;
	private FlashlightHandler quickSettingsController;
	private Handler                   mHandler;
	private ILockScreenPlugin         mPlugin;
	private BroadcastReceiver 		statesReceiver;
	private QuickSettingsBuilder quickSettingsPanel;
	/**
	 * Cleared by the applySilentMode follow-up when the device does not keep RINGER_MODE_SILENT.
	 * After that, toggleSoundMode steps from vibrate to normal for as long as this object lives.
	 */
	private boolean silentModeSupported = true;
	private QuickSettingsContainer currentState;

	private AnimationDrawable wifiAnimation;
	private AnimationDrawable bluetoothAnimation;

	/**
	 * -1 means no enable tap is waiting to settle. The value is set to the tap time only when a
	 * tap turns the radio on.
	 */
	private long lastWifiToggleTime = -1;
	private long lastBluetoothToggleTime = -1;

    /**
     * Set by every Wi-Fi or Bluetooth tap and cleared once a broadcast or a STOP message settles
     * the tile. While set, further taps on that tile are ignored.
     */
    private boolean wifiToggling = false;
    private boolean bluetoothToggling = false;

	/**
	 * Written only on the UI thread, so unregistering does nothing before registration has run or
	 * after it has already been undone.
	 */
	private boolean receiverRegistered = false;

	public QuickSettings(final Context context, ILockScreenPlugin plugin) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper(), this);
		statesReceiver = new StatesReceiver();
		quickSettingsPanel = new QuickSettingsBuilder(this);
		mPlugin = plugin;

		// Posted to the front of the UI queue, so even on the UI thread this runs after the
		// constructor returns.
		ExecutorsController.INSTANCE.UI_THREAD.postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				IntentFilter stateChangeFilter = new IntentFilter();
				stateChangeFilter.addAction("android.intent.action.AIRPLANE_MODE");
				stateChangeFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
				stateChangeFilter.addAction("android.media.RINGER_MODE_CHANGED");
				stateChangeFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
				stateChangeFilter.addAction(Intent.ACTION_SCREEN_OFF);
				// The panel is built before registering, so broadcasts delivered at registration,
				// such as the sticky Wi-Fi state, find tiles to update.
				currentState = quickSettingsPanel.buildSettings(context);
				context.registerReceiver(statesReceiver, stateChangeFilter);
				receiverRegistered = true;

				initWifiAnimation(context);
				initBluetoothAnimation(context);
			}
		});
		// Runs before the posted runnable, so the controller is taken from the panel before
		// buildSettings has been called.
		quickSettingsController = quickSettingsPanel.getController();
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Three busy frames and then the normal Wi-Fi icon, 300 ms each. One 1200 ms cycle plays twice
	 * within the 2400 ms DELAY_TOGGLING.
	 */
	private void initWifiAnimation(Context context){
		wifiAnimation = new AnimationDrawable();
		Drawable busy1 = AppUtils.loadPreloadDrawableDefault(context.getString(R.string.drawable_icon_qs_wifi_busy1));
		Drawable busy2 = AppUtils.loadPreloadDrawableDefault(context.getString(R.string.drawable_icon_qs_wifi_busy2));
		Drawable busy3 = AppUtils.loadPreloadDrawableDefault(context.getString(R.string.drawable_icon_qs_wifi_busy3));
		Drawable wifi = AppUtils.loadPreloadDrawableDefault(context.getString(R.string.drawable_icon_qs_wifi));
		wifiAnimation.addFrame(busy1, 300);
		wifiAnimation.addFrame(busy2, 300);
		wifiAnimation.addFrame(busy3, 300);
		wifiAnimation.addFrame(wifi, 300);
	}

	/**
	 * Normal and blink icons alternate at 600 ms each, a 1200 ms cycle.
	 */
	private void initBluetoothAnimation(Context context){
		bluetoothAnimation = new AnimationDrawable();
		Drawable bluetooth = AppUtils.loadPreloadDrawableDefault(context.getString(R.string.drawable_icon_qs_bluetooth));
		Drawable bluetoothBlink = AppUtils.loadPreloadDrawableDefault(context.getString(R.string.drawable_icon_qs_bluetooth_blink));
		bluetoothAnimation.addFrame(bluetooth, 600);
		bluetoothAnimation.addFrame(bluetoothBlink, 600);
	}

	void setPanelVisible(boolean visible) {
		quickSettingsPanel.setLoadingVisible(visible);
	}
	
	public QuickSettingsContainer getState() {
		return currentState;
	}

	/**
	 * Runs on the main looper. A STOP message ends a busy animation by showing the tile as on and
	 * resetting its timestamp and toggling flag. SHIFT_SILENT_MODE re-applies silent mode, and
	 * UPDATE_RINGER_MODE shows the ring mode carried in arg1. Unknown codes return false, so the
	 * Handler falls back to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(final Message msg) {
		boolean result = false;
		switch (msg.what) {
			case MESSAGE_WIFI_STOP:
				quickSettingsPanel.updateTile(R.id.wifi_quick_setting, true, 0);
                lastWifiToggleTime = -1;
                wifiToggling = false;
				result = true;
				break;
			case MESSAGE_BLUETOOTH_STOP:
				quickSettingsPanel.updateTile(R.id.bluetooth_quick_setting, true, 0);
                lastBluetoothToggleTime = -1;
                bluetoothToggling = false;
				result = true;
				break;
			case MESSAGE_SHIFT_SILENT_MODE:
				((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
				result = true;
				break;
			case MESSAGE_UPDATE_RINGER_MODE:
				int ringerMode = msg.arg1;
				quickSettingsPanel.updateTile(R.id.sound_mode_quick_setting, false, ringerMode);
				result =  true;
				break;
		}
		return result;
	}



	@TargetApi(17)
	@Override
	public void onClick(View view) {
		PermissionRequester permissionRequester = PermissionRequester.getInstance();

		switch(view.getId()) {
			case R.id.airplane_mode_quick_setting: {
				boolean airplaneModeOn = isAirplaneModeOn();
				ContentResolver cr = mContext.getContentResolver();
				try {
					// The Global key is a compile-time string constant, so it is inlined and can
					// be used below API 17. There the value is written to Settings.System instead.
					if (Build.VERSION.SDK_INT < 17) {
						Settings.System.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, airplaneModeOn ? 0 : 1);
					} else {
						Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, airplaneModeOn ? 0 : 1);
					}
					// The broadcast's boolean state extra is what StatesReceiver reads to update
					// the airplane tile.
					Intent airplaneIntent = new Intent("android.intent.action.AIRPLANE_MODE");
					airplaneIntent.putExtra("state", !airplaneModeOn);
					mContext.sendBroadcast(airplaneIntent);
				} catch (SecurityException e) {
					Logger.i(TAG, "airplane mode cannot be changed by this app");
					break;
				}
				GA.getInstance(mContext)
					.reportNotificationGroup(mPlugin.getPluginId(), "Airplane mode",
							airplaneModeOn ? "Disable" : "Enable");
				break;
			}

			case R.id.flashlight_quick_setting:
				// Without the flash permission group, the tap only requests permission and opens
				// the plugin. setFlashlightEnabled later applies the result.
				if (!permissionRequester.areGroupGranted(PermissionsGroup.FLASH)) {
					permissionRequester.requestPermissions(PermissionRequestReason.USE_FEATURE, PermissionsGroup.FLASH);
					showPluginActivity();
					return;
				}
				if (quickSettingsPanel.getController().isComplete()) {
					if(quickSettingsPanel.queryFlashlight())
						updateFlashlight();
				}
				break;

			case R.id.selfie_quick_setting:
                if (!permissionRequester.areGroupGranted(PermissionsGroup.SELFIE)) {
                    permissionRequester.requestPermissions(PermissionRequestReason.USE_FEATURE, PermissionsGroup.SELFIE);
                    return;
                }
				// The flashlight's camera is released first, then CameraActivity is started.
				// NEW_TASK lets it start from a non-Activity context, and SINGLE_TOP reuses an
				// instance already on top.
				if (quickSettingsPanel.getController().isComplete() && quickSettingsPanel.isFlashlightEnabled()) {
					releaseCamera();
					Intent intent = new Intent(mContext, CameraActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
					showPluginActivity();
				}
				break;

			case R.id.bluetooth_quick_setting:
                // Taps are ignored until a state broadcast or MESSAGE_BLUETOOTH_STOP clears
                // bluetoothToggling.
                if (bluetoothToggling) {
                    return;
                }

				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				final boolean isEnabled = isBluetoothEnabled();

				if (isEnabled) {
					bluetoothAdapter.disable();
				} else {
					bluetoothAdapter.enable();
				}

				// Only enabling starts the blink animation and records the tap time. A disable
				// just waits for STATE_OFF, which clears the flag and turns the tile off.
				if (!isEnabled){
					quickSettingsPanel.startAnimation(view, bluetoothAnimation);
					lastBluetoothToggleTime = System.currentTimeMillis();
				}
				GA.getInstance(mContext)
					.reportNotificationGroup(mPlugin.getPluginId(), "Bluetooth",
							isEnabled ? "Disable" : "Enable");
                bluetoothToggling = true;
				break;

			case R.id.wifi_quick_setting:

                if (wifiToggling) {
                    return;
                }

				WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				final boolean enable = !wifiManager.isWifiEnabled();

				wifiManager.setWifiEnabled(enable);

				// As with Bluetooth, only an enable tap animates and records its time. The
				// receiver uses that time to hold the animation for DELAY_TOGGLING.
				if (enable){
					quickSettingsPanel.startAnimation(view, wifiAnimation);
					lastWifiToggleTime = System.currentTimeMillis();
				}
				GA.getInstance(mContext)
					.reportNotificationGroup(mPlugin.getPluginId(), "Wi-Fi",
							enable ? "Enable" : "Disable");

                wifiToggling = true;
				break;

            case R.id.search_quick_setting:
				SearchPlugin searchPlugin = (SearchPlugin) PluginsController.getDefaultInstance().getSearchPlugin();
				searchPlugin.openStarterFromEntry("QS_Starter");
				break;

			case R.id.sound_mode_quick_setting:
				toggleSoundMode();
				break;

            default:

				break;
		}
	}

    /**
     * Cycles normal to vibrate to silent to normal. From vibrate it returns to normal when silent
     * has proven unsupported or, on API 24+, notification-policy access is missing. An
     * unrecognised mode is kept. Leaving silent on API 24+ without policy access opens the access
     * settings screen instead of changing the mode. Otherwise the new mode is set, checked by
     * applySilentMode and reported with analyticsText.
     */
    private void toggleSoundMode() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currentRingerMode = audioManager.getRingerMode();
        int newRingerMode;
        String analyticsText;

		switch (currentRingerMode) {
			case AudioManager.RINGER_MODE_SILENT:
				analyticsText = "RINGER_MODE_NORMAL";
				newRingerMode = AudioManager.RINGER_MODE_NORMAL;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				boolean isNotificationPolicyAccessGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? mNotificationManager.isNotificationPolicyAccessGranted() : true;
				if (!silentModeSupported || !isNotificationPolicyAccessGranted) {
					analyticsText = "RINGER_MODE_NORMAL";
					newRingerMode = AudioManager.RINGER_MODE_NORMAL;
				} else {
					analyticsText = "RINGER_MODE_SILENT";
					newRingerMode = AudioManager.RINGER_MODE_SILENT;
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				analyticsText = "RINGER_MODE_VIBRATE";
				newRingerMode = AudioManager.RINGER_MODE_VIBRATE;
				break;
			default:
				analyticsText = "RINGER_MODE_NORMAL";
				newRingerMode = currentRingerMode;

		}

		if ((newRingerMode == AudioManager.RINGER_MODE_SILENT) && (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)) {
			// on Android 5.0 silent mode is set once more after a short delay
			Message msg = Message.obtain(mHandler);
			msg.what = QuickSettings.MESSAGE_SHIFT_SILENT_MODE;
			// Removing an earlier pending copy keeps a single re-apply scheduled, 100 ms after the
			// latest tap.
			mHandler.removeMessages(QuickSettings.MESSAGE_SHIFT_SILENT_MODE);
			mHandler.sendMessageDelayed(msg, 100);
		}

		if (currentRingerMode == AudioManager.RINGER_MODE_SILENT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !mNotificationManager.isNotificationPolicyAccessGranted()) {
			Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
			mContext.startActivity(intent);
			showPluginActivity();
		} else {
			audioManager.setRingerMode(newRingerMode);
			applySilentMode(audioManager, newRingerMode);
			GA.getInstance(mContext)
					.reportNotificationGroup(mPlugin.getPluginId(), "Sound mode",
							analyticsText);
		}
    }

	/**
	 * When silent was requested and is still believed supported, one follow-up check is posted at
	 * 50, 150 and 300 ms, with this object as the token. Each run compares the current mode with
	 * the requested one. On the first mismatch it clears silentModeSupported, cancels the rest and
	 * calls toggleSoundMode again. For example, if vibrate is read at 50 ms, the later checks are
	 * dropped and toggleSoundMode moves vibrate to normal.
	 */
	private void applySilentMode(final AudioManager audioManager, final int finalMode) {
		// drop follow-up checks that are still pending
		mHandler.removeCallbacksAndMessages(this);
		if(finalMode == AudioManager.RINGER_MODE_SILENT && silentModeSupported) {
			final QuickSettings self = this;
			Runnable followup = new Runnable() {
				@Override
				public void run() {
					int after = audioManager.getRingerMode();
					silentModeSupported = (finalMode == after);
					Logger.debugFormat(TAG, "audioManager.ringerMode (followup): finalMode=%s after=%s isSilentSupported=%s",
							finalMode, after, silentModeSupported);
					if (!silentModeSupported){
						// function can be called twice times or more
						mHandler.removeCallbacksAndMessages(self);
						Logger.i(TAG, "seems like RINGER_MODE_SILENT is not supported, will not try that again");
						toggleSoundMode();
					}
				}
			};
			// uptimeMillis is the clock that postAtTime schedules against.
			long at = SystemClock.uptimeMillis();
			mHandler.postAtTime(followup, self, 50+at);
			mHandler.postAtTime(followup, self,150+at);
			mHandler.postAtTime(followup, self,300+at);
		}
	}

	public void stopFlashlightService() {
		quickSettingsPanel.getController().reset();
	}

	/**
	 * turnOnFlashlight's result is the state that both the tile and the analytics event show.
	 */
	protected void updateFlashlight() {
	    final boolean flashlightOn = quickSettingsController.turnOnFlashlight(mContext);

	    quickSettingsPanel.updateTile(R.id.flashlight_quick_setting, flashlightOn, 0);

		GA.getInstance(mContext)
			.reportNotificationGroup(mPlugin.getPluginId(), "Flashlight",
					flashlightOn ? "Enable" : "Disable");
	}

	public void onFlashlightReleased() {
		quickSettingsController.unregisterCallbacks();
	}

	private void showPluginActivity() {
		ILockScreenPlugin settingsPlugin = mPlugin;
		LockerActivity.getCurrentActivity().openPlugin(settingsPlugin.getPluginId(), 0, false);
	}

	/**
	 * Reads the same setting onClick writes, from the same table for the API level; a missing key
	 * counts as 0, meaning off.
	 */
	@TargetApi(17)
	boolean isAirplaneModeOn() {

		ContentResolver cr = mContext.getContentResolver();
		return Build.VERSION.SDK_INT < 17 ?
				android.provider.Settings.System.getInt(cr, android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 1 :
				android.provider.Settings.Global.getInt(cr, android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * The tile is shown off and the panel notified before the controller frees the camera.
	 */
	public void releaseCamera() {
		quickSettingsPanel.updateTile(R.id.flashlight_quick_setting, false, 0);
		quickSettingsPanel.onTurnedOff(mContext);
		quickSettingsController.releaseCamera();
	}

	public void pauseController() {
		quickSettingsController.reInitOnPluginExpand();
	}

	public void resumeController() {
		quickSettingsController.onPluginCollapsed();
	}

	private boolean isBluetoothEnabled() {
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	protected void onPanelShown() {
		quickSettingsPanel.resetBluetooth();
	}

	protected void onPanelHidden() {
		quickSettingsPanel.resetSelfie();
	}

	protected void onPanelResumed() {
		quickSettingsPanel.resetWifi();
	}

	/**
	 * Keeps the tiles in step with system broadcasts. Intents with no extras are ignored.
	 * Intermediate states such as Wi-Fi enabling or Bluetooth turning on are also ignored, so the
	 * toggling flags stay set until a final state arrives.
	 */
	private class StatesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (intent.getAction().equals("android.intent.action.AIRPLANE_MODE")) {
					boolean airplaneModeOn = extras.getBoolean("state", false);
					quickSettingsPanel.updateTile(R.id.airplane_mode_quick_setting, airplaneModeOn, 0);
				} else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
					int wifiState = extras.getInt("wifi_state", WifiManager.WIFI_STATE_DISABLED);
					if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
						long currentTime = System.currentTimeMillis();
						// Example: an enable tap at t=0 and WIFI_STATE_ENABLED at t=900 give delta
						// 900 < 2400. MESSAGE_WIFI_STOP is then posted 1500 ms later, and the tile
						// turns on at 2400 ms. With no recorded tap (-1), or delta of 2400 or
						// more, the tile turns on at once.
						long delta = currentTime - lastWifiToggleTime;
						if ((lastWifiToggleTime == -1) || (delta >= DELAY_TOGGLING)) {
							quickSettingsPanel.updateTile(R.id.wifi_quick_setting, true, 0);
							wifiToggling = false;
						} else {
							Message msg = Message.obtain(mHandler);
							msg.what = QuickSettings.MESSAGE_WIFI_STOP;
							mHandler.removeMessages(QuickSettings.MESSAGE_WIFI_STOP);
							mHandler.sendMessageDelayed(msg, DELAY_TOGGLING - delta);
						}
					} else if (WifiManager.WIFI_STATE_DISABLED == wifiState || WifiManager.WIFI_STATE_UNKNOWN == wifiState) {
						// A pending stop is cancelled so a late MESSAGE_WIFI_STOP cannot turn the
						// tile back on after Wi-Fi went off.
						mHandler.removeMessages(QuickSettings.MESSAGE_WIFI_STOP);
						lastWifiToggleTime = -1;
						quickSettingsPanel.updateTile(R.id.wifi_quick_setting, false, 0);
						wifiToggling = false;
					}
				} else if (intent.getAction().equals("android.media.RINGER_MODE_CHANGED")) {
					int ringerMode = extras.getInt(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);

					// On API 21 each update is delayed 150 ms and replaces any pending one, so
					// only the latest mode in that window reaches the tile.
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
						Message msg = Message.obtain(mHandler);
						msg.what = QuickSettings.MESSAGE_UPDATE_RINGER_MODE;
						msg.arg1 = ringerMode;
						mHandler.removeMessages(QuickSettings.MESSAGE_UPDATE_RINGER_MODE);
						mHandler.sendMessageDelayed(msg, 150);
					} else
					{
						quickSettingsPanel.updateTile(R.id.sound_mode_quick_setting, false, ringerMode);
					}
				} else if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
					int bluetoothState = extras.getInt(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
					if (bluetoothState == BluetoothAdapter.STATE_ON) {
						long currentTime = System.currentTimeMillis();
						long delta = currentTime - lastBluetoothToggleTime;
						// Same timing rule as Wi-Fi, using lastBluetoothToggleTime and
						// MESSAGE_BLUETOOTH_STOP.
						if ((lastBluetoothToggleTime == -1) || (delta >= DELAY_TOGGLING)) {
							quickSettingsPanel.updateTile(R.id.bluetooth_quick_setting, true, 0);
							bluetoothToggling = false;
						} else {
							Message msg = Message.obtain(mHandler);
							msg.what = QuickSettings.MESSAGE_BLUETOOTH_STOP;
							mHandler.removeMessages(QuickSettings.MESSAGE_BLUETOOTH_STOP);
							mHandler.sendMessageDelayed(msg, DELAY_TOGGLING - delta);
						}
					} else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
						mHandler.removeMessages(QuickSettings.MESSAGE_BLUETOOTH_STOP);
						lastBluetoothToggleTime = -1;
						quickSettingsPanel.updateTile(R.id.bluetooth_quick_setting, false, 0);
						bluetoothToggling = false;
					}
				}
			}
		}
	}

	/**
	 * Reads the current mode directly instead of waiting for a RINGER_MODE_CHANGED broadcast.
	 */
	public void refreshSoundMode() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			quickSettingsPanel.updateTile(R.id.sound_mode_quick_setting, true, audioManager.getRingerMode());
		}
	}

	public void update() {
		quickSettingsPanel.update();
	}

	/**
	 * Posted to the UI thread like the registration, and the flag check there means the receiver
	 * is never unregistered twice.
	 */
	public void unregisterStatesReceiver(){
		ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
			@Override
			public void run() {
				if(receiverRegistered) {
					mContext.unregisterReceiver(statesReceiver);
					receiverRegistered = false;
				}
			}
		});
	}

    /**
     * Passes the permission result to the controller. When it is granted, the flashlight is
     * updated at once, without the isComplete and queryFlashlight checks that onClick applies.
     */
    protected void setFlashlightEnabled(final boolean enabled) {
        quickSettingsController.onPermissionStateChanged(enabled);
        if (enabled) {
        	updateFlashlight();
        }
    }

	public Handler getHandler() {
		return mHandler;
	}


}
