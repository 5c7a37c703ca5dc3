package com.evririo.lockscreen;

import android.content.Intent;

import com.evririo.lockscreen.customization.CustomizationService;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.controller.PluginsController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: activation mode, the plugins built, then the first customization sync. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void startBuildsThePluginsThenSyncsTheCustomization() throws Exception {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        assertSame(app, Application.getInstance());
        assertEquals(ActivationMode.ACTIVE, app.getActivationMode());

        PluginsTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent service;
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    if (service.getComponent() != null
                            && CustomizationService.class.getName().equals(service.getComponent().getClassName())
                            && "app_load".equals(service.getStringExtra("connection_trigger"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertFalse(PluginsController.getDefaultInstance().getPlugins().isEmpty());
    }
}
