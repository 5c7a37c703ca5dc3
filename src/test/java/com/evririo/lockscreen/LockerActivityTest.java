package com.evririo.lockscreen;

import android.content.Intent;
import android.os.Looper;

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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen shows its ring, slider and side menu, opens the plugin that a launch intent names, and the
 * ring's unlock finishes it.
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
}
