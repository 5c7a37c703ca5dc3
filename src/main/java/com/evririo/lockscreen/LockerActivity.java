package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ads.AdDisplayCounter;
import com.evririo.lockscreen.controller.PanelManager;
import com.evririo.lockscreen.delayedActivation.DelayedActivationBroadcastReceiver;
import com.evririo.lockscreen.dialog.DialogManager;
import com.evririo.lockscreen.highscore.HighScoreClient;
import com.evririo.lockscreen.notifications.NotificationController;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.evririo.lockscreen.notifications.NotificationSliderChild;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.webview.FullscreenVideoListener;
import com.evririo.lockscreen.pluginstate.PluginStateManager;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.services.DummyServiceConnection;
import com.evririo.lockscreen.services.StartScreenStatus;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.theme.ThemeStyle;
import com.evririo.lockscreen.theme.server.ServerThemeWithFiles;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.ui.RingUpdateListener;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.pluginadapter.PluginAdapter;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChildListener;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;
import com.evririo.lockscreen.ui.sliderPlugin.SliderViewController;
import com.evririo.lockscreen.ui.slidingmenu.SlidingMenu;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.reflection.DirectoryResourceResolver;
import com.evririo.lockscreen.utils.reflection.DownloadedDexClassLoader;
import com.evririo.lockscreen.viewbinding.BaseViewWrap;
import com.evririo.lockscreen.viewbinding.LockScreenDelegate;
import com.evririo.lockscreen.viewbinding.ResourceResolverInterface;
import com.evririo.lockscreen.viewbinding.ViewBindingClassLoader;

/**
 * The lock screen: the drawn surface (ring, slider of plugins, widgets) under the real views that
 * plugins place over it, and the sliding menu beside it. Unlocking from the ring finishes it.
 */
public class LockerActivity extends FragmentActivity implements SliderViewController, FullscreenVideoListener,
        PluginMarker, BaseChild.ActionListener, SlidingMenuListFragment.MenuListener, RingUpdateListener {

    private static final String TAG = LockerActivity.class.getSimpleName();

    public static final String UNLOCK_ACTION = "com.evririo.lockscreen.security.unlock";

    /** How a plugin's screens are shown. */
    public enum PluginViewType { Slider, Carousel }

    private static volatile LockerActivity currentActivity;
    private static volatile boolean showing;
    private static volatile boolean activityResumed;
    private static volatile boolean onResumeDone;

    private RelativeLayout rootLayout;
    private SurfaceView surfaceView;
    private DrawController drawController;
    private PanelManager shortcutController;
    private SliderPanel sliderPanel;
    private NotificationController notificationController;
    private PluginAdapter pluginAdapter;
    private SlidingMenu slidingMenu;
    private SlidingMenuListFragment menuFragment;
    private PluginStateManager pluginStateManager;
    private StickersLayer stickersLayer;
    private Drawable background;
    private View videoView;
    private View overlayView;
    /** The preferred dynamic theme's view behind the content, the theme it came from and its view. */
    private BaseViewWrap dynamicBackground;
    private String dynamicBackgroundName;
    private View dynamicBackgroundView;
    private final Rect systemInsets = new Rect();
    private boolean paused = true;
    private boolean pluginsEnabled = true;
    private Runnable onResumeCallback;

    private BatteryStateReceiver batteryStateReceiver;
    private TimeTickReceiver timeTickReceiver;
    private final DummyServiceConnection statusConnection = new DummyServiceConnection();

    /** Finishes the lock screen when another part (a ringing call, the security screen) unlocks. */
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unlock();
        }
    };

    public static LockerActivity getCurrentActivity() {
        return currentActivity;
    }

    public static LockerActivity getInstance() {
        return currentActivity;
    }

    public static void invalidateCurrentActivity() {
        final LockerActivity activity = currentActivity;
        if (activity != null) {
            activity.invalidate();
        }
    }

    /** Reads the plugins again into the current lock screen's slider, on the UI thread. */
    public static void scheduleRefresh() {
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LockerActivity activity = currentActivity;
                if (activity != null && !activity.isFinishing()) {
                    activity.setPlugins();
                }
            }
        });
    }

    public static void destroyCurrent() {
        final LockerActivity activity = currentActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void setShowing(boolean isShowing) {
        showing = isShowing;
    }

    public static boolean isActivityResumed() {
        return activityResumed;
    }

    public static boolean isOnResumeDone() {
        return onResumeDone;
    }

    /** Whether the app's own security screen (PIN, pattern, fingerprint) guards the lock screen. */
    public static boolean isNativeSecurityEnabled() {
        return SecurityService.isSecurityEnabled(Application.getInstance());
    }

    public static SliderPanel getCurrentSliderPanel() {
        final LockerActivity activity = currentActivity;
        return activity != null ? activity.sliderPanel : null;
    }

    public static SlidingMenu getCurrentSlidingMenu() {
        final LockerActivity activity = currentActivity;
        return activity != null ? activity.slidingMenu : null;
    }

    public static PanelManager getShortcutController() {
        final LockerActivity activity = currentActivity;
        return activity != null ? activity.shortcutController : null;
    }

    public static GA getStatistics() {
        return GA.getInstance(Application.getInstance());
    }

    public static StickersLayer getStickersLayer() {
        final LockerActivity activity = currentActivity;
        return activity != null ? activity.stickersLayer : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate() origin=" + getIntent().getStringExtra("origin"));
        currentActivity = this;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (preferences.getBoolean(getString(R.string.setting_hide_status_bar), false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final View lockerView = getLayoutInflater().inflate(R.layout.locker_activity, null);
        rootLayout = (RelativeLayout) lockerView.findViewById(R.id.locker_root);
        surfaceView = (SurfaceView) lockerView.findViewById(R.id.surface_view);
        drawController = surfaceView.getDrawController();
        drawController.getAnimatedIcon().setRingListener(this);
        // a theme's STARTLOCKER names the theme to apply
        Application.getInstance().getThemeManager().handleIntent(getIntent(), this);
        rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                systemInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                return insets;
            }
        });

        // The ring's shortcuts: the surface takes its panels from here on its first layout.
        shortcutController = new PanelManager(this, this, drawController, this, drawController.getLockerRing());
        shortcutController.reinitialize();
        shortcutController.registerDbObserver();

        sliderPanel = drawController.getSliderPanel();
        // Each plugin hears its own slider child open, close and start a drag.
        sliderPanel.setExternalListener(new SliderChildListener() {
            @Override
            public void onExpand(SliderChild child) {
                child.getPlugin().onExpand(child);
            }

            @Override
            public void onCollapse(SliderChild child) {
                child.getPlugin().onCollapse(child);
            }

            @Override
            public void onStartDrag(SliderChild child) {
                child.getPlugin().onStartDrag(child);
            }
        });
        // Content notifications: the controller picks a stored one on each resume and shows it in
        // the child that the surface draws above the slider.
        final NotificationSliderChild notificationChild = new NotificationSliderChild(this, 0, sliderPanel);
        sliderPanel.addLifecycleListener(notificationChild.getSliderStartEndListener());
        sliderPanel.addVisibilityListener(notificationChild.getVisibilityListener());
        drawController.setNotificationChild(notificationChild);
        notificationController = new NotificationController(this, drawController);
        notificationController.setHost(notificationChild);
        notificationController.loadNotifications();
        stickersLayer = new StickersLayer(this, drawController);
        stickersLayer.setVisibility(View.GONE);
        rootLayout.addView(stickersLayer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPlugins();

        final FrameLayout menuFrame = new FrameLayout(this);
        menuFrame.setId(R.id.sliding_menu_frame);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setContent(lockerView);
        slidingMenu.setMenu(menuFrame);
        setContentView(slidingMenu);
        menuFragment = new SlidingMenuListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.sliding_menu_frame, menuFragment).commit();
        slidingMenu.setOnOpenListener(menuFragment);
        slidingMenu.setOnOpenedListener(menuFragment);
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                menuFragment.onClosed();
            }
        });

        pluginStateManager = new PluginStateManager(this, preferences, sliderPanel);
        pluginStateManager.handleLaunchIntent(getIntent());
        // opened from the activation notification or the launcher icon while suspended: the user
        // takes the lock screen, so the locker goes on and the delayed activation hears of it
        if (ActivationMode.SUSPENDED.equals(Application.getInstance().getActivationMode())) {
            Application.getInstance().setLockerEnabled(ActivationMode.ACTIVE, Application.From.SUSPENDED_MODE, true);
            DelayedActivationBroadcastReceiver.sendUserPressedAppIcon(this);
        }

        // the interstitial image ad is fetched at the lock screen's first start; AdActivity fetches the next
        if (AdDisplayCounter.getInstance().getDisplayState() == null) {
            AdDisplayCounter.getInstance().requestAd(this);
        }

        final ReceiverRegistry receivers = ReceiverRegistry.getInstance();
        timeTickReceiver = new TimeTickReceiver(drawController.getWidgetManager());
        receivers.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK), timeTickReceiver);
        batteryStateReceiver = new BatteryStateReceiver(this);
        batteryStateReceiver.setWidgetManager(drawController.getWidgetManager());
        receivers.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), batteryStateReceiver);
        receivers.registerReceiver(this, new IntentFilter(UNLOCK_ACTION), unlockReceiver);

        bindService(new Intent(this, StartScreenStatus.class), statusConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Application.getInstance().getThemeManager().handleIntent(intent, this);
        pluginStateManager.handleLaunchIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        showing = true;
        activityResumed = true;
        paused = false;
        sliderPanel.onResume();
        drawController.getWidgetManager().onResume();
        pluginAdapter.onResume(this);
        pluginStateManager.restoreState();
        drawController.refresh();
        // the theme or its image may have changed while the lock screen was away
        background = Application.getInstance().getThemeManager().getCurrentTheme().getBackgroundDrawable();
        rootLayout.setBackground(background);
        showDynamicBackground();
        // listen for the fingerprint while the lock screen shows
        Application.getInstance().getSecurityManager().updateAuthentication(true);
        final Runnable callback = onResumeCallback;
        onResumeCallback = null;
        if (callback != null) {
            callback.run();
        }
        onResumeDone = true;
        ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
            @Override
            public void run() {
                notificationController.onTriggerOccurs(NotificationDAO.Trigger.ScreenON, false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        activityResumed = false;
        onResumeDone = false;
        sliderPanel.onPause();
        drawController.getWidgetManager().onPause();
        drawController.getTreasureBoxLayer().saveChanges();
        Application.getInstance().getSecurityManager().updateAuthentication(false);
    }

    @Override
    protected void onDestroy() {
        final ReceiverRegistry receivers = ReceiverRegistry.getInstance();
        receivers.unregisterReceiver(this, timeTickReceiver);
        receivers.unregisterReceiver(this, batteryStateReceiver);
        receivers.unregisterReceiver(this, unlockReceiver);
        timeTickReceiver.unregister();
        unbindService(statusConnection);
        shortcutController.unregisterDbObserver();
        shortcutController.cancelInitialization();
        for (ILockScreenPlugin plugin : pluginAdapter.getPlugins()) {
            plugin.onDestroy(this);
        }
        notificationController.destroy();
        removeDynamicBackgroundView();
        if (currentActivity == this) {
            currentActivity = null;
            showing = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginsController.getDefaultInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1792) {
            // back from a plugin's settings: its content may have changed
            setPlugins();
        }
    }

    @Override
    public void onBackPressed() {
        // The lock screen is left only by unlocking.
        if (dynamicBackground != null) {
            dynamicBackground.onBackPressed();
        }
    }

    @Override
    public void onRingUpdate(boolean pressed) {
        if (dynamicBackground != null) {
            dynamicBackground.onRingUpdate(pressed);
        }
    }

    /** The ring's unlock icon was released: the lock screen goes away. */
    @Override
    public void onChildActivated(BaseChild child) {
        unlock();
    }

    @Override
    public void onChildSelected(BaseChild child) {
    }

    @Override
    public void onChildDeselected(BaseChild child) {
    }

    private void unlock() {
        Logger.d(TAG, "unlock()");
        showing = false;
        new DialogManager(this).recheckDialogs(this);
        finish();
    }

    @Override
    public void onMenuStateChanged() {
        invalidate();
    }

    /** Binds the enabled plugins, in their order, to the slider; every built plugin gets this activity. */
    public void setPlugins() {
        final PluginsController controller = PluginsController.getDefaultInstance();
        pluginAdapter = new PluginAdapter(surfaceView);
        for (ILockScreenPlugin plugin : controller.sortPlugins(controller.getPlugins())) {
            pluginAdapter.addPlugin(plugin);
        }
        for (ILockScreenPlugin plugin : controller.getPlugins()) {
            plugin.registerActivity(this);
        }
        sliderPanel.bindPlugins(pluginAdapter);
        setPluginsEnabled(pluginsEnabled);
    }

    public void setPluginsEnabled(boolean enabled) {
        pluginsEnabled = enabled;
        sliderPanel.updateDrawState(enabled, false);
        invalidate();
    }

    /** Opens the plugin's slider at the given screen; with saveState it opens there again on return. */
    public void openPlugin(String pluginId, int screen, boolean saveState) {
        if (saveState) {
            pluginStateManager.savePluginState(pluginId, screen, true);
        }
        final SliderChild child = sliderPanel.findChildByPluginId(pluginId);
        if (child != null) {
            sliderPanel.focusChild(child);
            if (screen != 0) {
                child.getPluginController().setScreen(screen);
            }
        }
    }

    public void openPluginById(String pluginId) {
        openPlugin(pluginId, 0, false);
    }

    /** Shows the open plugin again from its start screen, or, with restore, where it was saved. */
    public void reloadCurrentPlugin(boolean restore) {
        final SliderChild child = sliderPanel.getActiveChild();
        if (child != null) {
            pluginStateManager.savePluginState(child.getPlugin().getPluginId(),
                    restore ? child.getPlugin().getCurrentScreen() : 0, true);
        }
    }

    public void resetToHome() {
        sliderPanel.collapseActive(false);
        if (slidingMenu != null) {
            slidingMenu.close();
        }
    }

    /** Keeps the plugins' state while another screen (an ad, a browser) covers the lock screen. */
    public void softPause(boolean pause) {
        paused = pause;
        if (pause) {
            sliderPanel.onPause();
        } else {
            sliderPanel.onResume();
        }
    }

    /** As softPause, remembering the open plugin so that it shows again when the lock screen returns. */
    public void softPause2(boolean pause) {
        if (pause) {
            reloadCurrentPlugin(true);
        }
        softPause(pause);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setOnResumeCallback(Runnable callback) {
        onResumeCallback = callback;
    }

    public DrawController getDrawController() {
        return drawController;
    }

    public PluginStateManager getPluginController() {
        return pluginStateManager;
    }

    public Rect getSystemInsets() {
        return systemInsets;
    }

    /** The lowest y, in screen pixels, that is not under the navigation bar. */
    public int getVisibleAreaBottom() {
        return getResources().getDisplayMetrics().heightPixels - systemInsets.bottom;
    }

    public boolean isStatusBarHidden() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The stickers' layer shows over the surface in sticker mode. */
    public void setStickerMode(boolean enabled) {
        stickersLayer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The ring's root page fades the theme's background as the shortcuts come out: 0 at rest shows
     * it whole, 255 with the shortcuts out hides it.
     */
    public void setBackgroundAlpha(int alpha) {
        if (background != null) {
            background.setAlpha(255 - alpha);
        }
    }

    public void invalidate() {
        if (surfaceView != null) {
            surfaceView.invalidateView();
        }
    }

    public void addView(View view) {
        rootLayout.addView(view, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeView(View view) {
        rootLayout.removeView(view);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void addSliderView(View sliderView, RelativeLayout.LayoutParams layoutParams, View content, boolean animate) {
        removeOverLayView();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        if (sliderView instanceof ViewGroup && sliderView != content) {
            ((ViewGroup) sliderView).addView(content);
        }
        overlayView = sliderView;
        rootLayout.addView(sliderView, layoutParams);
        if (animate) {
            sliderView.setAlpha(0f);
            sliderView.animate().alpha(1f);
        }
    }

    @Override
    public void removeSliderView(View sliderView) {
        rootLayout.removeView(sliderView);
        if (overlayView == sliderView) {
            overlayView = null;
        }
    }

    /** Takes away the view that the open plugin placed over the slider. */
    public void removeOverLayView() {
        if (overlayView != null) {
            removeSliderView(overlayView);
        }
    }

    @Override
    public void enterVideoLandscapeMode(View view) {
        lockLandscapeOrientation();
        videoView = view;
        addView(view);
    }

    @Override
    public void hideVideo() {
        if (videoView != null) {
            removeView(videoView);
            videoView = null;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void lockLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** The side menu's theme options follow the server's settings. */
    public void updateThemeList() {
        if (menuFragment != null && menuFragment.isAdded()) {
            menuFragment.refreshList();
        }
    }

    /** The preferred background goes back to the theme's own. */
    public void clearDynamicBackgroundName() {
        Application.getInstance().getThemeManager().savePreferredBackground(null);
    }

    /** Shows the current theme's own background instead of a dynamic theme's. */
    public void removeDynamicBackground() {
        clearDynamicBackgroundName();
        removeDynamicBackgroundView();
        background = Application.getInstance().getThemeManager().getCurrentTheme().getBackgroundDrawable();
        rootLayout.setBackground(background);
        invalidate();
    }

    /**
     * Shows the preferred dynamic theme's view behind the lock screen's content: its class
     * {@code <package>.xpb.ViewWrap} comes from the downloaded dex of a server theme, else from the
     * installed package's dex, and is built with a high-score client as its delegate.
     */
    private void showDynamicBackground() {
        final ThemeManager themeManager = Application.getInstance().getThemeManager();
        final String name = themeManager.getPreferredBackground();
        if (!ThemeManager.isDynamicThemePackage(name) || name.equals(dynamicBackgroundName)) {
            return;
        }
        removeDynamicBackgroundView();
        try {
            final ThemeStyle theme = themeManager.getCurrentTheme();
            final ClassLoader loader;
            ResourceResolverInterface resolver = null;
            if (theme instanceof ServerThemeWithFiles) {
                // the server theme's files: classes.dex and its res folder
                final ServerThemeWithFiles files = (ServerThemeWithFiles) theme;
                loader = new DownloadedDexClassLoader(this, files.getThemeDir().getPath());
                resolver = new DirectoryResourceResolver(this, files.getAssetsDir());
            } else {
                ViewBindingClassLoader.getInstance().init(this);
                loader = ViewBindingClassLoader.getInstance();
            }
            dynamicBackground = (BaseViewWrap) loader.loadClass(name + ".xpb.ViewWrap")
                    .getConstructor(Context.class, LockScreenDelegate.class, ResourceResolverInterface.class)
                    .newInstance(this, new HighScoreClient(this), resolver);
            dynamicBackgroundView = dynamicBackground.getView();
            rootLayout.addView(dynamicBackgroundView, 0, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dynamicBackgroundName = name;
        } catch (Exception e) {
            Logger.e(TAG, "showDynamicBackground() " + name, e);
        }
    }

    private void removeDynamicBackgroundView() {
        if (dynamicBackground != null) {
            rootLayout.removeView(dynamicBackgroundView);
            dynamicBackground.clean();
        }
        dynamicBackground = null;
        dynamicBackgroundView = null;
        dynamicBackgroundName = null;
    }
}
