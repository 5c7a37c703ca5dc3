package com.evririo.lockscreen.plugins.external;

import android.content.ComponentName;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.start.server.recommender.model.ExternalPluginSetter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalPluginManagerTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void setterOfAnAbsentPackageShowsAPlaceholderPlugin() throws Exception {
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        final ExternalPluginSetter setter = new ExternalPluginSetter();
        setter.setName("weather-setter");
        setter.setTitle("Weather");
        setter.setPackageName("com.example.weather");
        setter.setContentTitle("Sunny");
        setter.setContentText("Install the weather app");
        setter.setIconUrl("http://127.0.0.1:1/icon.png");
        setter.setImageUrl("http://127.0.0.1:1/image.png");
        setter.setActionUrl("http://127.0.0.1:1/install");
        setter.setEnable(true);

        Application.getInstance().getComponent(ExternalPluginManager.class).addSetter(setter);

        final ILockScreenPlugin plugin =
                PluginsController.getDefaultInstance().getPluginByKey("com.example.weather/dummy");
        assertTrue(plugin instanceof GenericExternalPlugin);
        assertTrue(plugin.isEnabled());
    }

    @Test
    public void discoveredPluginServiceRegistersOverItsMessenger() throws Exception {
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        final Application app = Application.getInstance();
        final ComponentName service = new ComponentName("com.example.weather", "com.example.weather.PluginService");
        PluginsTestSupport.installWeatherPluginService(service);

        app.getComponent(ExternalPluginManager.class).discoverPlugins();
        PluginsTestSupport.idleUntil(
                () -> PluginsController.getDefaultInstance().getPluginByKey(service.flattenToString()) != null);
        assertEquals("Weather", PluginsController.getDefaultInstance().getPluginByKey(service.flattenToString()).getName());
    }
}
