package com.evririo.lockscreen;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.pluginstate.PluginStateManager;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen shows its ring, slider and side menu, opens the plugin that a launch intent names, a swipe in
 * from the right edge opens the side menu, and the ring's unlock finishes it.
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
}
