package com.evririo.lockscreen.ui.sliderPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A banner in a plugin's content, built as the banner providers build it: the ad stand-in loads
 * nothing, the banner hides itself, and the plugin opens with its content all the same.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerPluginTest {

    @Test
    public void aBannerThatLoadsNothingLeavesTheContentOpen() throws Exception {
        final LockerActivity lock = Robolectric.buildActivity(LockerActivity.class).setup().get();
        SliderPanelTest.awaitPlugins();
        ILockScreenPlugin plugin = null;
        for (ILockScreenPlugin candidate : PluginsController.getDefaultInstance().getPlugins()) {
            if (plugin == null && candidate.isEnabled()
                    && candidate.getScreenCount(LockerActivity.PluginViewType.Slider) > 0) {
                plugin = candidate;
            }
        }
        final AdMobBannerPlugin banner = new AdMobBannerPlugin(lock, 0, "AdMob", plugin.getPluginId(), "slider", "unit");
        banner.setSliderViewController(lock);
        final SliderChild child = new SliderChild(lock, new ColorDrawable(Color.GRAY), new ColorDrawable(Color.GRAY),
                null, Color.DKGRAY, 470, 320, true, banner, Typeface.DEFAULT, Typeface.DEFAULT);
        child.setPlugin(plugin);

        child.expand();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            child.draw(canvas);
        }
        banner.show(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(banner.isLoadFailed());
        assertFalse(banner.isShown());
        assertEquals(SliderChild.State.Expanded, child.getState());
    }
}
