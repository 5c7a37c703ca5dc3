package com.evririo.lockscreen.ui.sliderPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.utils.ReadinessNotifier;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.ui.DrawController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.ArrayList;
import java.util.List;

/**
 * The plugin slider of the lock screen: it shows the enabled plugins in their order; a tap on an
 * icon opens the plugin with its description, a swipe pages through its screens and stops at the
 * last; a long press lifts the icon and dropping it on the trash can over the ring disables it.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderPanelTest {
    private DrawController controller;
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

    private void touch(int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        controller.onTouch(event);
        event.recycle();
    }

    private void frames(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            controller.draw(canvas);
        }
    }

    @Test
    public void showsOpensPagesAndTrashesThePlugins() throws Exception {
        final LockerActivity activity = Robolectric.buildActivity(LockerActivity.class).setup().get();
        awaitPlugins();
        controller = activity.getDrawController();
        frames(1000);
        final SliderPanel panel = controller.getSliderPanel();

        final PluginsController plugins = PluginsController.getDefaultInstance();
        final List<SliderChild> shown = new ArrayList<SliderChild>();
        for (ILockScreenPlugin plugin : plugins.sortPlugins(plugins.getPlugins())) {
            final SliderChild child = panel.findChildByPluginId(plugin.getPluginId());
            assertEquals(plugin.getPluginId(), plugin.isEnabled(), child != null);
            if (child != null) {
                assertEquals(shown.size() * child.getIconHeight(), child.getY());
                shown.add(child);
            }
        }
        assertTrue(shown.size() > 1);

        // A tap opens a plugin of several screens: the icon slides out with the description.
        SliderChild first = null;
        for (SliderChild child : shown) {
            if (child.getPlugin().getScreenCount(LockerActivity.PluginViewType.Slider) > 1) {
                first = child;
            }
        }
        final int iconX = first.getIconWidth() / 2;
        final int iconY = first.getY() + first.getIconHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, iconX, iconY);
        touch(MotionEvent.ACTION_UP, iconX, iconY);
        frames(1000);
        assertEquals(SliderChild.State.Expanded, first.getState());
        assertTrue(panel.isActive());

        // On its content, a swipe back on the first screen stays there; a swipe to the left shows
        // the next one.
        final IDescriptionBlock description = first.getDescriptionBlock();
        swipe(iconY, 20, 240);
        assertEquals(0, description.getCurrentScreen());
        swipe(iconY, 240, 20);
        assertEquals(1, description.getCurrentScreen());

        // A tap on the icon, which the open plugin moved to the top, closes it again.
        assertEquals(0, first.getY());
        touch(MotionEvent.ACTION_DOWN, first.getX() + iconX, iconX);
        touch(MotionEvent.ACTION_UP, first.getX() + iconX, iconX);
        frames(1500);
        assertTrue(first.isCollapsed());

        // A long press lifts the icon; dropping it on the trash can over the ring disables its
        // plugin.
        final SliderChild dropped = first;
        assertTrue(dropped.getPlugin().isTrashable());
        final int dropY = dropped.getY() + dropped.getIconHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, iconX, dropY);
        frames(1000);
        final int trashX = controller.getWidth() / 2;
        final int trashY = controller.getLockerRing().getY();
        touch(MotionEvent.ACTION_MOVE, trashX, trashY);
        touch(MotionEvent.ACTION_UP, trashX, trashY);
        frames(1000);
        assertNull(panel.findChildByPluginId(dropped.getPlugin().getPluginId()));
        assertFalse(PluginPreferences.isPluginEnabledWithDefaults(activity, dropped.getPlugin()));
    }

    /**
     * The plugins are built in the background; the lock screen takes them when they are ready.
     */
    static void awaitPlugins() throws InterruptedException {
        final AtomicBoolean ready = new AtomicBoolean();
        PluginsController.getDefaultInstance().registerLoadingListener(new ReadinessNotifier.ReadyCallback() {
            @Override
            public void onReady(ReadinessNotifier notifier) {
                ready.set(true);
            }
        });
        for (int i = 0; i < 400 && !ready.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void swipe(int y, int fromX, int toX) {
        touch(MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y);
        }
        touch(MotionEvent.ACTION_UP, toX, y);
        frames(1500);
    }
}
