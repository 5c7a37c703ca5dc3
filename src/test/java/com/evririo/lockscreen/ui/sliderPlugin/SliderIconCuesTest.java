package com.evririo.lockscreen.ui.sliderPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.start.server.recommender.model.RedDotData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The cues on the slider icons as the lock screen comes up: a glow set in the preferences makes
 * the icon glow, and a due red dot from its table puts the dot on the icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderIconCuesTest {

    @Test
    public void glowAndRedDotComeFromThePreferencesAndTheTable() throws Exception {
        final ActivityController<LockerActivity> lock = Robolectric.buildActivity(LockerActivity.class).setup();
        SliderPanelTest.awaitPlugins();
        final SliderPanel panel = lock.get().getDrawController().getSliderPanel();
        SliderChild child = null;
        for (ILockScreenPlugin plugin : PluginsController.getDefaultInstance().getPlugins()) {
            if (child == null) {
                child = panel.findChildByPluginId(plugin.getPluginId());
            }
        }
        final String pluginId = child.getPlugin().getPluginId();
        assertFalse(child.getPluginChild().isAnimated());

        // Glow every time (interval 0, due at once); a red dot shown since a minute ago.
        PreferenceManager.getDefaultSharedPreferences(lock.get()).edit()
                .putString("GlowingData_" + pluginId, "0;0;1").commit();
        final RedDotData redDot = new RedDotData();
        redDot.setTargetStarter(pluginId);
        redDot.setInterval(60);
        redDot.setShowTime(System.currentTimeMillis() - 60000);
        Application.getInstance().getPersistencyManager().getDao(RedDotData.class).createOrUpdate(redDot);

        assertEquals(0, redCircles(child));
        lock.pause().resume();
        // The panel slides in over the next frames.
        final Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            lock.get().getDrawController().draw(screen);
        }

        assertTrue(child.getPluginChild().isAnimated());
        assertEquals(1, redCircles(child));
    }

    /**
     * @return the red dots drawn with the icon
     */
    private static int redCircles(SliderChild child) {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        child.draw(canvas);
        int count = 0;
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            if (shadowOf(canvas).getDrawnCircle(i).paint.getColor() == Color.RED) {
                count++;
            }
        }
        return count;
    }
}
