package com.evririo.lockscreen.plugins.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brilerex.plugin.util.PluginKeys;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.dynamic.DynamicPluginAttributes;
import com.evririo.lockscreen.plugins.dynamic.DynamicRSSPlugin;
import com.evririo.lockscreen.settings.PluginInterface;
import com.evririo.lockscreen.settings.PluginPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginsControllerTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void startBuildsOrdersAndConfiguresThePlugins() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ILockScreenPlugin settings = PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.settings");
        final ILockScreenPlugin gallery =
                PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.startergallery.StarterGalleryPlugin");
        final ILockScreenPlugin coupons = PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        final PluginsController controller = PluginsController.getDefaultInstance();

        // the starter gallery and the settings plugin take the last two slots
        final List<ILockScreenPlugin> sorted = controller.sortPlugins(controller.getPlugins());
        assertEquals(settings, sorted.get(sorted.size() - 1));
        assertEquals(gallery, sorted.get(sorted.size() - 2));

        // the server's plugin settings arrive as the service's extras
        assertFalse(PluginPreferences.isPluginEnabledWithDefaults(context, coupons));
        final String key = PluginKeys.getPluginKey(new PluginInterface(context, coupons));
        final Bundle extras = new Bundle();
        extras.putString(String.format("is_%s_enabled", key), "true");
        final LivescreenIntentService service = Robolectric.setupService(LivescreenIntentService.class);
        service.onStartCommand(new Intent(context, LivescreenIntentService.class).putExtras(extras), 0, 1);
        PluginsTestSupport.idleUntil(() -> PluginPreferences.isPluginEnabledWithDefaults(context, coupons));

        assertTrue(controller.getPluginsState().toString().contains("," + coupons.getPluginId() + "_1"));
    }

    @Test
    public void itemOfADynamicRssStarterIsNamedByTheStartersTitle() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.settings");
        final DynamicRSSPlugin feeds = new DynamicRSSPlugin(context, null, null, null, new Intent(), false, true, true,
                new DynamicPluginAttributes("com.evririo.lockscreen.plugins.rss_test", "Local news", "News near you", false));

        assertEquals("Local news", new PluginInterface(context, feeds).getName());
    }
}
