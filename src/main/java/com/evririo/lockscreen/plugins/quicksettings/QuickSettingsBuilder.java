/*
 * Builds the quick-settings panel, keeps its tiles matched to device state, and shows or cancels
 * the flashlight notification. buildSettings inflates the container and fills a grid with tiles
 * for Wi-Fi, search, sound mode, Bluetooth, selfie and flashlight, depending on which services,
 * preferences and storage conditions are present. Each tile is registered in the tiles map by its
 * view id, and updateTile and update skip ids that have no entry there. The wifiActive and
 * bluetoothActive flags record which tiles are playing an animation, and together with loading
 * they set the container's animated flag. onFinished and onFlashlightState apply their tile
 * changes on the UI thread through ExecutorsController.
 */
package com.evririo.lockscreen.plugins.quicksettings;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.quicksettings.flashlight.BaseFlashlightHandler;
import com.evririo.lockscreen.plugins.quicksettings.flashlight.BaseFlashlightHandler.FlashlightListener;
import com.evririo.lockscreen.plugins.quicksettings.flashlight.FlashlightHandler;
import com.evririo.lockscreen.plugins.search.persistent.SearchEntryPrefs;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.sliderPlugin.DotsLoadingView;
import com.evririo.lockscreen.ui.viewWithTouch.ChildGridLayout;
import com.evririo.lockscreen.ui.viewWithTouch.ChildRelativeLayout;
import com.evririo.lockscreen.ui.viewWithTouch.ImageViewExtened;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;

import java.util.Hashtable;
import java.util.Map;

/**
 * Builds settings for QuickSettings plugin.
 */
public class QuickSettingsBuilder implements FlashlightListener, FlashlightController.FlashStateListener {


    private ChildGridLayout gridLayout;
    private QuickSettingsContainer container;
    private DotsLoadingView loadingView;
    /**
     * Built once in buildSettings; after an animation ends, updateTile or resetWifi puts a fresh
     * enabledSelector on the tile instead of reusing this one.
     */
    private StateListDrawable wifiSelector;
    private StateListDrawable bluetoothSelector;
    private BitmapDrawable wifiIcon;
    private BitmapDrawable wifiDisabledIcon;
    private BitmapDrawable bluetoothIcon;
    private BitmapDrawable bluetoothDisabledIcon;
    private BitmapDrawable soundNormalIcon;
    private BitmapDrawable soundVibrateIcon;
    private BitmapDrawable soundMuteIcon;
    private BitmapDrawable flashlightIcon;
    private BitmapDrawable flashlightDisabledIcon;
    private BitmapDrawable selfieIcon;
    private BitmapDrawable selfieDisabledIcon;
    private BitmapDrawable searchIcon;
    private BitmapDrawable searchDisabledIcon;
    private FrameLayout mLayout;

    /**
     * Set by startAnimation and cleared when updateTile, resetWifi or resetBluetooth restores the
     * selector; read with the loading flag to decide whether the container reports itself
     * animated.
     */
    private boolean wifiActive = false;
    private boolean bluetoothActive = false;

    /**
     * Tiles keyed by view id. Hashtable synchronizes each get and put, and buildSettings also
     * locks on it for the flashlight check. An id added twice replaces the map entry, but both
     * views stay in the grid.
     */
    private final Map<Integer, ChildRelativeLayout> tiles = new Hashtable<>();

    private final Typefaces typeface;
    private final Resources res;

    /**
     * Receives this builder, which implements the flashlight listener callbacks further down.
     */
    private final FlashlightHandler controller;

    private QuickSettings mQuickSettings;

    /**
     * Stores references and creates the flashlight handler only; no views exist until
     * buildSettings runs.
     */
    public QuickSettingsBuilder(final QuickSettings quickSettings) {
        mQuickSettings = quickSettings;
        typeface = Typefaces.WhitneyBook;
        res = Application.getInstance().getResources();
        controller = BaseFlashlightHandler.create(this, Application.getInstance());
    }

    public FlashlightHandler getController() {
        return controller;
    }

    /**
     * Must run before the other tile methods have any effect, because it fills tiles and sets
     * container. Each tile is added and then passed straight to updateTile so its icon matches the
     * current state. A conditional tile is left out when its service is null or its option is off,
     * and the grid order follows the order of these calls.
     */
    QuickSettingsContainer buildSettings(final Context context) {

        mLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.quick_settings_container_layout, null, false);
        loadingView = (DotsLoadingView) mLayout.findViewById(R.id.dots_loading_view);

        gridLayout = new ChildGridLayout(context);
        gridLayout.setMinRowNumber(3);
        gridLayout.setColumnNumber(3);
        gridLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int padding = (int) context.getResources().getDimension(R.dimen.quick_settings_container_padding);
        gridLayout.setPadding(0, padding, padding, 0);

        // Each icon is looked up by a resource-string name and cast to BitmapDrawable, so a loader
        // result of any other Drawable type throws ClassCastException here.
        wifiIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_wifi));
        wifiDisabledIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_wifi_disabled));
        bluetoothIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_bluetooth));
        bluetoothDisabledIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_bluetooth_disabled));
        soundNormalIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_normal));
        soundMuteIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_mute));
        soundVibrateIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_vibrate));
        flashlightIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_flashlight));
        flashlightDisabledIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_flashlight_disabled));
        searchIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_search_on));
        searchDisabledIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_search_off));
        selfieIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_selfiey_on));
        selfieDisabledIcon = (BitmapDrawable) AppUtils.loadPreloadDrawableDefault(res.getString(R.string.drawable_icon_qs_selfiey_off));

        wifiSelector = new StateListDrawable();
        // The icon depends only on enabled state: the disabled icon shows when not enabled and the
        // active icon while enabled.
        wifiSelector.addState(new int[] {-android.R.attr.state_enabled}, wifiDisabledIcon);
        wifiSelector.addState(new int[] {android.R.attr.state_enabled}, wifiIcon);

        bluetoothSelector = new StateListDrawable();
        bluetoothSelector.addState(new int[] {-android.R.attr.state_enabled}, bluetoothDisabledIcon);
        bluetoothSelector.addState(new int[] {android.R.attr.state_enabled}, bluetoothIcon);

        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            addTileWithDrawable(context, R.id.wifi_quick_setting, wifiSelector, R.string.wifi_title, gridLayout);
            // Non-sound tiles pass 0 as the ringer mode, because updateTile reads that value only
            // for the sound tile.
            updateTile(R.id.wifi_quick_setting, wifiManager.isWifiEnabled(), 0);
        }

        if (SearchEntryPrefs.isQuickSettingsEntryEnabled(context)) {
            addTileWithImageRes(context, R.id.search_quick_setting, R.drawable.drawable_qs_search, R.string.search_title_default_value, gridLayout);
            // updateTile puts the search selector on this tile but never calls setEnabled for it,
            // so the false passed here does not change the view.
            updateTile(R.id.search_quick_setting, false, 0);
        }

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            addTileWithImageRes(context, R.id.sound_mode_quick_setting, R.drawable.drawable_qs_sound_mode, R.string.normal_mode_title, gridLayout);
            // The final setEnabled in updateTile runs after the ringer branch, so the image view
            // ends up with the enabled value passed here, true, whatever the ringer mode.
            updateTile(R.id.sound_mode_quick_setting, true, audioManager.getRingerMode());
        }

        // getDefaultAdapter returns null on devices without Bluetooth, so the tile is left out
        // there.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            addTileWithDrawable(context, R.id.bluetooth_quick_setting, bluetoothSelector, R.string.bluetooth_title, gridLayout);
            updateTile(R.id.bluetooth_quick_setting, bluetoothAdapter.isEnabled(), 0);
        }

        addTileWithImageRes(context, R.id.selfie_quick_setting, R.drawable.drawable_qs_selfie, R.string.selfie_title, gridLayout);
        updateTile(R.id.selfie_quick_setting, false, 0);

        // The flashlight tile is added only when preloaded resources are not on external storage.
        // The containsKey check, made while holding the tiles lock, skips it if an entry for its
        // id already exists.
        if (!AppUtils.isPreloadOnExternalStorage()) {
            synchronized (tiles) {
                if (!tiles.containsKey(R.id.flashlight_quick_setting)) {
                    addTileWithImageRes(mLayout.getContext(), R.id.flashlight_quick_setting, R.drawable.drawable_qs_flashlight, R.string.flashlight_title, gridLayout);
                    updateTile(R.id.flashlight_quick_setting, false, 0);
                }
            }
        } else {
            Logger.debug("QuickSettingsBuilder", "initializeSettings: hasFlash=%s");
        }

        // FrameLayout draws children in order, so index 0 places the grid beneath the loading view
        // from the inflated layout.
        mLayout.addView(gridLayout, 0);
        // Kept so that setLoadingVisible, startAnimation and updateTile can switch its animated
        // flag.
        container = new QuickSettingsContainer(context, mLayout);
        return container;
    }

    /**
     * Does nothing until buildSettings has set loadingView. The container stays animated while a
     * Wi-Fi or Bluetooth animation runs: with wifiActive true and isLoading false, setAnimated
     * still receives true. INVISIBLE keeps the view's layout space.
     */
    void setLoadingVisible(boolean isLoading) {
        if (loadingView != null) {
            container.setAnimated(wifiActive || bluetoothActive || isLoading);
            if (isLoading) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation();
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                loadingView.stopAnimation();
            }
            final SurfaceView surface = SurfaceView.getInstance();
            if (surface != null) {
                surface.invalidateView();
            }
        }
    }

    /**
     * Passes this builder to the handler's applyFlashMode and returns its result unchanged.
     */
    @WorkerThread
    public boolean queryFlashlight() {
        return controller.applyFlashMode(this);
    }

    /**
     * Reports whether the handler supports a flash, not whether the light is on; controller.isOn
     * gives that.
     */
    public boolean isFlashlightEnabled() {
        return controller.isSupported();
    }

    private boolean hasFlashPermission() {
        return PermissionRequester.getInstance().areGroupGranted(PermissionsGroup.FLASH);
    }

    private boolean hasCameraPermission() {
        return PermissionRequester.getInstance().isPermissionGranted(Manifest.permission.CAMERA);
    }

    /**
     * A null drawable makes createTile fall back to the resource id.
     */
    private ChildRelativeLayout addTileWithImageRes(final Context context, final int id, final int resDrawable, final int resText, final ViewGroup root) {
        return createTile(context, id, null, resDrawable, resText, root);
    }

    /**
     * The -1 resource id is never used, because createTile takes the non-null drawable.
     */
    private void addTileWithDrawable(final Context context,final int id, final Drawable drawable, final int resText, final ViewGroup root) {
        createTile(context, id, drawable, -1, resText, root);
    }

    /**
     * Inflates one tile, with root supplying only the layout params since attach is false. The
     * tile is registered in tiles and then added to root. The label's string resource id goes into
     * the TextView tag so update can resolve the text again later. The TileHolder tag gives later
     * methods the image and text views without a second lookup. Clicks go to the QuickSettings
     * instance passed to the constructor.
     */
    private ChildRelativeLayout createTile(Context context, int id, Drawable drawable,
                                           int res, int resText, ViewGroup root) {
        ChildRelativeLayout item = (ChildRelativeLayout) LayoutInflater.from(context).inflate(R.layout.quick_settings_layout, root, false);
        item.setId(id);

        ImageViewExtened image = (ImageViewExtened) item.findViewById(R.id.quick_settings_image_view);
        if (null == drawable) {
            image.setImageResource(res);
        } else {
            image.setImageDrawable(drawable);
        }

        TextView text = (TextView) item.findViewById(R.id.quick_settings_text_view);
        text.setTypeface(typeface.getInstance(context));
        text.setText(resText);
        // update expects this Integer tag and throws AssertionError for a label tag of any other
        // type.
        text.setTag(resText);

        TileHolder holder = new TileHolder();
        holder.imageView = image;
        holder.textView = text;
        item.setTag(holder);

        item.getGestureController().setClickListener(mQuickSettings);

        tiles.put(id, item);
        root.addView(item);

        return item;
    }

    /**
     * Replaces the tile's icon with the animation and starts it. Marking Wi-Fi or Bluetooth as
     * active lets updateTile restore the selector when the new state arrives. The tile must carry
     * a TileHolder tag, as every tile from createTile does.
     */
    void startAnimation(final View tile, final AnimationDrawable animation) {
        ImageViewExtened imageView = ((TileHolder) tile.getTag()).getImageView();
        imageView.setImageDrawable(animation);
        ((AnimationDrawable) imageView.getDrawable()).start();
        final int id = tile.getId();
        if (id == R.id.wifi_quick_setting) {
            wifiActive = true;
        } else if (id == R.id.bluetooth_quick_setting) {
            bluetoothActive = true;
        }
        if (container != null) {
            container.setAnimated(true);
        }
    }

    /**
     * StateListDrawable uses the first matching entry, and the empty state set matches every
     * state. The pressed entry must therefore come first, or the pressed icon would never show.
     */
    private StateListDrawable pressedSelector(BitmapDrawable pressedState, BitmapDrawable normalState) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressedState);
        drawable.addState(new int[] {}, normalState);

        return drawable;
    }

    /**
     * Enabled and not-enabled exclude each other, so the order of these entries does not change
     * which one is chosen.
     */
    private StateListDrawable enabledSelector(BitmapDrawable enabledState, BitmapDrawable disabledState) {
        StateListDrawable enabledSelector = new StateListDrawable();
        enabledSelector.addState(new int[] {android.R.attr.state_enabled}, enabledState);
        enabledSelector.addState(new int[] {-android.R.attr.state_enabled}, disabledState);

        return enabledSelector;
    }

    /**
     * Matches one tile's icon, label and enabled state to the values passed in; ids without a tile
     * are ignored. The steps run in order: stop any running animation and restore the selector,
     * apply the sound mode, swap in fixed selectors for flashlight, selfie or search, then set
     * enabled on every tile except search. A ringerMode outside the three AudioManager modes
     * leaves the sound icon and text unchanged.
     */
    public void updateTile(int id, boolean enabled, final int ringerMode) {

        final ChildRelativeLayout tile = tiles.get(id);
        if (tile != null) {
            final TileHolder wifiTileHolder = (TileHolder) tile.getTag();

            // An AnimationDrawable here comes from startAnimation. For Wi-Fi or Bluetooth, a new
            // enabled selector replaces it and the active flag clears, and the container stays
            // animated only while the other one is still active.
            if (wifiTileHolder.getImageView().getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) wifiTileHolder.getImageView().getDrawable()).stop();
                final int tileId = id;
                if (tileId == R.id.wifi_quick_setting) {
                    wifiTileHolder.getImageView().setImageDrawable(enabledSelector(wifiIcon, wifiDisabledIcon));
                    wifiActive = false;
                } else if (tileId == R.id.bluetooth_quick_setting) {
                    wifiTileHolder.getImageView().setImageDrawable(enabledSelector(bluetoothIcon, bluetoothDisabledIcon));
                    bluetoothActive = false;
                }
                if (container != null) {
                    container.setAnimated(wifiActive || bluetoothActive);
                }
            }

            // Each ringer mode sets the icon, the selected state and the label. It also stores the
            // label resource in the text tag, so update restores the same text. Only normal mode
            // is marked selected.
            if (id == R.id.sound_mode_quick_setting) {
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    wifiTileHolder.getImageView().setImageDrawable(soundNormalIcon);
                    wifiTileHolder.getImageView().setEnabled(true);
                    wifiTileHolder.getImageView().setSelected(true);
                    wifiTileHolder.getTextView().setText(R.string.normal_mode_title);
                    wifiTileHolder.getTextView().setTag(R.string.normal_mode_title);
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    wifiTileHolder.getImageView().setImageDrawable(soundMuteIcon);
                    wifiTileHolder.getImageView().setEnabled(false);
                    wifiTileHolder.getImageView().setSelected(false);
                    wifiTileHolder.getTextView().setText(R.string.mute_sound_title);
                    wifiTileHolder.getTextView().setTag(R.string.mute_sound_title);
                } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    wifiTileHolder.getImageView().setImageDrawable(soundVibrateIcon);
                    wifiTileHolder.getImageView().setEnabled(true);
                    wifiTileHolder.getImageView().setSelected(false);
                    wifiTileHolder.getTextView().setText(R.string.vibrate_mode_title);
                    wifiTileHolder.getTextView().setTag(R.string.vibrate_mode_title);
                }
            }

            if (id == R.id.flashlight_quick_setting) {
                wifiTileHolder.getImageView().setImageDrawable(enabledSelector(flashlightIcon, flashlightDisabledIcon));
            } else if (id == R.id.selfie_quick_setting) {
                // The same bitmap serves both states, so the selfie icon does not change when
                // pressed.
                wifiTileHolder.getImageView().setImageDrawable(pressedSelector(selfieIcon, selfieIcon));
            }

            // The enabled argument has no effect on the search tile, because this branch only
            // replaces its drawable.
            if (id == R.id.search_quick_setting) {
                wifiTileHolder.getImageView().setImageDrawable(enabledSelector(searchIcon, searchDisabledIcon));
            } else {
                wifiTileHolder.getImageView().setEnabled(enabled);
            }

            // Redraws the shared surface so the tile change shows; this is skipped when no
            // instance exists.
            final SurfaceView surface = SurfaceView.getInstance();
            if (surface != null) {
                surface.invalidateView();
            }
        }
    }

    /**
     * Restores the Bluetooth selector and clears the active flag, but unlike updateTile it leaves
     * the container's animated flag unchanged.
     */
    protected void resetBluetooth() {
        final TileHolder tile = findTile(R.id.bluetooth_quick_setting);
        if (tile != null) {
            tile.getImageView().setImageDrawable(enabledSelector(bluetoothIcon, bluetoothDisabledIcon));
            bluetoothActive = false;
        }
    }

    /**
     * Puts back a selector that shows the selfie icon for both enabled and disabled.
     */
    protected void resetSelfie() {
        final TileHolder tile = findTile(R.id.selfie_quick_setting);
        tile.getImageView().setImageDrawable(enabledSelector(selfieIcon, selfieIcon));
    }

    protected void resetWifi() {
        final TileHolder tile = findTile(R.id.wifi_quick_setting);
        if (tile != null) {
            tile.getImageView().setImageDrawable(enabledSelector(wifiIcon, wifiDisabledIcon));
            wifiActive = false;
        }
    }

    /**
     * Returns null when no tile has that id; otherwise it casts the tag to TileHolder, which
     * createTile always sets.
     */
    private TileHolder findTile(int id) {
        final ChildRelativeLayout tile = tiles.get(id);
        return tile == null ? null : (TileHolder) tile.getTag();
    }

    /**
     * View holder stored as each tile's tag; createTile fills its fields directly.
     */
    static class TileHolder {

        private ImageViewExtened imageView;
        private TextView textView;

        public ImageViewExtened getImageView() {
            return imageView;
        }

        public TextView getTextView() {
            return textView;
        }
    }

    /**
     * Ignores state and current and refreshes the flashlight tile with isActive as its enabled
     * state. It runs on the calling thread, unlike updateFlashlightTile.
     */
    @Override
    public void onStateChanged(int state, boolean isActive, final int current) {
        updateTile(R.id.flashlight_quick_setting, isActive, 0);
    }

    /**
     * Posts a notification that tapping does not dismiss, since auto-cancel is off. Its content
     * intent brings LockerActivity forward, reordering an existing instance to the front. Its
     * action sends a broadcast with the turn-off action string to FlashLightNotificationReciever.
     * Both PendingIntents are immutable.
     */
    @Override
    public void onTurnedOn(final Context context) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(context, LockerActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pIntent = PendingIntent.getActivity(context, 1073741824, mIntent, PendingIntent.FLAG_IMMUTABLE);
        final Intent switchOffIntent = new Intent(context, FlashLightNotificationReciever.class);
        switchOffIntent.setAction(context.getString(R.string.action_turn_off_flashlight));
        final PendingIntent flashOffIntent = PendingIntent.getBroadcast(context, 1073741824, switchOffIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context);
        notificationCompatBuilder
            .setSmallIcon(R.drawable.icon_flashlight_statusbar)
            .setContentTitle(context.getString(R.string.flashlight_notification_title))
            .setContentText(context.getString(R.string.flashlight_notification_text))
            .setContentIntent(pIntent)
            .setAutoCancel(false)
            .addAction(R.drawable.icon_poweroff_statusbar, context.getString(R.string.flashlight_notification_turn_off), flashOffIntent);

        // onTurnedOff cancels by this same id, and a repeated call replaces the notification
        // instead of adding a second one.
        notificationManager.notify(R.id.qs_flashlight_notification, notificationCompatBuilder.build());
    }

    /**
     * An exception from cancel is logged and swallowed so it does not reach the caller.
     */
    @Override
    public void onTurnedOff(final Context context) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancel(R.id.qs_flashlight_notification);
        } catch (Exception e) {
            Logger.debug("QuickSettingsBuilder", "hideFlashlightNotification try to cancel not active notification");
        }
    }

    /**
     * Takes no action; tile visibility is set in onFinished and onFlashlightState.
     */
    @Override
    public void setFlashSupported(final boolean hasFlash) {

    }

    /**
     * Sets each tile's label again from the string resource id in its text tag and reloads the
     * typeface, so the text is resolved against the current resources. Ids without a tile, or
     * whose tag is not a TileHolder, are skipped. A label tag that is not an Integer throws
     * AssertionError.
     */
    public void update() {
        final int[] ids = {
            R.id.wifi_quick_setting,
            R.id.sound_mode_quick_setting,
            R.id.bluetooth_quick_setting,
            R.id.airplane_mode_quick_setting,
            R.id.flashlight_quick_setting,
            R.id.selfie_quick_setting,
            R.id.search_quick_setting
        };
        for (int id : ids) {
            final ChildRelativeLayout tile = tiles.get(id);
            if (tile != null) {
                final Object tag = tile.getTag();
                if (tag instanceof TileHolder) {
                    final TileHolder holder = (TileHolder) tag;
                    final TextView textView = holder.textView;
                    final Object textTag = textView.getTag();
                    if (textTag instanceof Integer) {
                        textView.setText((int) textTag);
                        textView.setTypeface(typeface.getInstance(textView.getContext()));
                    } else {
                        throw new AssertionError();
                    }
                }
            }
        }
    }

    /**
     * Acts only with camera permission, and shows or hides the selfie tile according to whether
     * the handler reports flash support.
     */
    @Override
    public void onFinished() {
        if (hasCameraPermission()) {
            updateSelfieTile(isFlashlightEnabled());
        }
    }

    /**
     * mode decides whether the flashlight tile is visible, provided the FLASH permission group is
     * granted.
     */
    @Override
    public void onFlashlightState(boolean mode) {
        if (hasFlashPermission()) {
            updateFlashlightTile(mode);
        }
    }

    /**
     * View changes are posted to the UI thread, while queryFlashlight is marked for a worker
     * thread. INVISIBLE keeps the tile's grid cell. The tile is then refreshed with
     * controller.isOn as its enabled state.
     */
    private void updateFlashlightTile(final boolean visible) {
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ChildRelativeLayout tile = tiles.get(R.id.flashlight_quick_setting);
                if (tile != null) {
                    tile.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    updateTile(R.id.flashlight_quick_setting, controller.isOn(), 0);
                }
            }
        });
    }

    /**
     * Follows the same pattern for the selfie tile, whose enabled state is always set back to
     * false.
     */
    private void updateSelfieTile(final boolean visible) {
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ChildRelativeLayout tile = tiles.get(R.id.selfie_quick_setting);
                if (tile != null) {
                    tile.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    updateTile(R.id.selfie_quick_setting, false, 0);
                }
            }
        });
    }
}
