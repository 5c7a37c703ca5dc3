package com.evririo.lockscreen.plugins.startergallery;

import android.content.Context;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.startergallery.data.CachedGalleryRepository;
import com.evririo.lockscreen.settings.PluginPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginRepositoryTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        PluginsTestSupport.resetAll();
    }

    @Test
    public void galleryListsServerStartersBesideInstalledPluginsAndEnablesThem() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ILockScreenPlugin coupons = PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        server.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"7\",\"starterName\":\"com.example.news\","
                + "\"title\":\"News\",\"desc\":\"The news\",\"visible\":true}]}"));
        server.start();
        Application.getInstance().getComponentProvider().stringPreferences.startersGalleryEndpoint
                .set(server.url("/starters/").toString());

        final PluginRepository repository = new PluginRepository(
                new CachedGalleryRepository(Application.getInstance()), context, PluginsController.getDefaultInstance());
        repository.resume();
        PluginsTestSupport.idleUntil(() -> repository.getAvailablePlugins().size() == 1);

        assertEquals("/starters/items/all", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        final Plugin offered = repository.getAvailablePlugins().get(0);
        assertEquals("News", offered.getTitle());
        assertFalse(offered.isInstalled());

        Plugin installed = null;
        for (Plugin plugin : repository.getInstalledPlugins()) {
            if (plugin.getStarterName().equals(coupons.getPluginId())) {
                installed = plugin;
            }
        }
        repository.setEnabled(installed, true);
        assertTrue(coupons.isEnabled());
        assertTrue(PluginPreferences.isPluginEnabledWithDefaults(context, coupons));
    }
}
