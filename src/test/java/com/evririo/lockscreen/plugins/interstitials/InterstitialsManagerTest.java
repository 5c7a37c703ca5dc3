package com.evririo.lockscreen.plugins.interstitials;

import android.content.Context;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.start.server.recommender.model.InterstitialData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InterstitialsManagerTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void triggeredAdLoadsOnTheStandInFailsAndItsStateIsKept() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ILockScreenPlugin plugin = PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        plugin.setNotificationEnabled(true);
        final InterstitialsManager manager = InterstitialsManager.getInstance(context);

        final InterstitialData data = new InterstitialData();
        data.setTargetStarter(plugin.getPluginId());
        data.setEvent("starterOpen");
        data.setTrigger(InterstitialsManager.buildKey(plugin.getPluginId(), "starterOpen"));
        data.setSetterName("interstitial-setter");
        data.setUnitId("unit-1");
        data.setProvider(InterstitialData.Provider.AD_MOB);
        data.setDisplayCountCap(2);
        data.setDisplayCountCooldownPeriod(60);
        data.setEnabled(true);
        assertTrue(manager.insertTrigger(data));

        // the plugin waits for the ad; the stand-in has none, so the wait ends and the plugin goes on
        assertTrue(manager.triggerPluginEvent(plugin, "starterOpen"));
        assertTrue(manager.isAdActive(plugin, "starterOpen"));
        PluginsTestSupport.idleUntil(() -> !manager.isAdActive(plugin, "starterOpen"));

        // the trigger's display count state is stored
        assertNotNull(new OrmStateStore().load(data.getTrigger()));
    }
}
