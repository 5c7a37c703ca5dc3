package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.birds.dynamictheme.xpb.ViewWrap;
import com.evririo.lockscreen.background.BitmapUtils;
import com.evririo.lockscreen.highscore.HighScoreClient;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.pluginstate.PluginStateManager;
import com.evririo.lockscreen.theme.ThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen shows its ring, slider and side menu, opens the plugin that a launch intent names, a swipe in
 * from the right edge opens the side menu, and the ring's unlock finishes it; it shows the theme's background and
 * takes the theme that a STARTLOCKER intent names; a preferred dynamic theme's view shows behind its content until
 * a plain theme is applied.
 */
@RunWith(RobolectricTestRunner.class)
public class LockerActivityTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void launchIntentOpensItsPluginInTheSlider() throws Exception {
        final ActivityController<LockerActivity> controller = Robolectric.buildActivity(LockerActivity.class).setup();
        final ILockScreenPlugin plugin = PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.settings");
        PluginsTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LockerActivity.getCurrentSliderPanel().findChildByPluginId(plugin.getPluginId()) != null;
            }
        });

        controller.newIntent(PluginStateManager.createLaunchIntent(controller.get(), plugin.getPluginId(), false));
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(plugin, LockerActivity.getCurrentSliderPanel().getActiveChild().getPlugin());
        controller.pause().stop().destroy();
    }

    @Test
    public void showsRingAndSliderAndUnlocksFromTheRing() {
        final ActivityController<LockerActivity> controller =
                Robolectric.buildActivity(LockerActivity.class, new Intent().putExtra("origin", "NA")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final LockerActivity locker = controller.get();

        assertSame(locker, LockerActivity.getCurrentActivity());
        assertTrue(LockerActivity.isShowing());
        assertTrue(LockerActivity.isActivityResumed());
        assertSame(locker.getDrawController().getSliderPanel(), LockerActivity.getCurrentSliderPanel());
        assertNotNull(LockerActivity.getShortcutController());
        assertFalse(LockerActivity.getShortcutController().getAllItems().isEmpty());
        // the side menu beside it lists its options
        final SlidingMenuListFragment menu = (SlidingMenuListFragment)
                locker.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_frame);
        assertTrue(menu.getListAdapter().getCount() > 0);

        // the ring hands the released unlock icon to the lock screen
        locker.onChildActivated(null);

        assertTrue(locker.isFinishing());
        assertFalse(LockerActivity.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSwipeInFromTheRightEdgeOpensTheOpaqueSideMenu() {
        final ActivityController<LockerActivity> controller = Robolectric.buildActivity(LockerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final LockerActivity locker = controller.get();
        final View root = locker.getWindow().getDecorView();
        final float density = locker.getResources().getDisplayMetrics().density;
        final float x = root.getWidth() - 2;
        final float y = root.getHeight() / 2;
        final long down = SystemClock.uptimeMillis();
        final float[][] path = {{x, y}, {x - 30 * density, y}, {x - 60 * density, y}, {x - 60 * density, y}};
        final int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < path.length; i++) {
            final MotionEvent event = MotionEvent.obtain(down, down + 10 * i, actions[i], path[i][0], path[i][1], 0);
            locker.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LockerActivity.getCurrentSlidingMenu().isMenuShowing());
        final View menu = locker.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_frame).getView();
        assertEquals(PixelFormat.OPAQUE, menu.getBackground().getOpacity());
        controller.pause().stop().destroy();
    }

    @Test
    public void showsTheThemesBackgroundAtRestAndANewImageOnItsReturn() throws Exception {
        final Application app = Application.getInstance();
        final ActivityController<LockerActivity> controller = Robolectric.buildActivity(LockerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final View root = controller.get().findViewById(R.id.locker_root);
        assertSame(app.getThemeManager().getCurrentTheme().getBackgroundDrawable(), root.getBackground());
        assertEquals(255, root.getBackground().getAlpha());

        // an image saved in "Change image" while another screen covers the lock screen
        controller.pause();
        BitmapUtils.saveBitmap(app, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), "custom_background_image");
        app.sendBroadcast(new Intent("intent_action_save_background"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(40, ((BitmapDrawable) root.getBackground()).getBitmap().getWidth());
        controller.pause().stop().destroy();
    }

    @Test
    public void preferredDynamicThemeShowsItsViewUntilAPlainThemeIsApplied() throws Exception {
        final Application app = Application.getInstance();
        app.setLockerEnabled(ActivationMode.ACTIVE, Application.From.SETTINGS, false);
        final ThemeManager themes = app.getThemeManager();
        // an installed dynamic theme answers the dynamic lookup; its view class is on the class path
        final String theme = "com.evririo.birds.dynamictheme";
        final PackageInfo info = new PackageInfo();
        info.packageName = theme;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = theme;
        // its APK here is the app's resource APK, so that the theme's package loads
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = app.getPackageResourcePath();
        PluginsTestSupport.installTheme(info, ThemeManager.DYNAMIC_ACTION_LOOKUP);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened
        }

        // its installation makes it the theme and preferred background and starts the lock screen
        final Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + theme));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, added);
        }
        final ActivityController<LockerActivity> controller =
                Robolectric.buildActivity(LockerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        final View view = ViewWrap.built.getView();
        assertTrue(ViewWrap.built.getDelegate() instanceof HighScoreClient);
        // behind the lock screen's content
        assertSame(view, ((ViewGroup) controller.get().findViewById(R.id.locker_root)).getChildAt(0));

        themes.setTheme(themes.getDefaultTheme().getPackageName(), app, false);
        assertNull(view.getParent());
        controller.pause().stop().destroy();
    }

    @Test
    public void startLockerIntentAppliesTheNamedTheme() {
        final Application app = Application.getInstance();
        final ThemeManager themes = app.getThemeManager();
        final String theme = "com.evririo.lockscreen.theme.blue";
        final PackageInfo info = new PackageInfo();
        info.packageName = theme;
        PluginsTestSupport.installTheme(info, ThemeManager.ACTION_LOOKUP);

        // what a theme's share screen starts
        final Intent start = new Intent("com.evririo.lockscreen.STARTLOCKER")
                .putExtra("origin", theme).putExtra("apk_type", "THEME");
        final ResolveInfo taker = app.getPackageManager().resolveActivity(start, 0);
        assertEquals(LockerActivity.class.getName(), taker.activityInfo.targetActivity);
        final ActivityController<LockerActivity> controller = Robolectric.buildActivity(LockerActivity.class, start).setup();

        assertEquals(theme, themes.getSavedPackageName());
        controller.pause().stop().destroy();
    }
}
