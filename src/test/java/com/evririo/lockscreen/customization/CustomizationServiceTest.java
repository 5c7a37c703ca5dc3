package com.evririo.lockscreen.customization;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.Application;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomizationServiceTest {
    private MockWebServer server;
    private Application app;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        // the store keeps the first context it is given
        Field instance = CustomizationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new MockWebServer();
        server.start();
        app = (Application) RuntimeEnvironment.getApplication();
        serverUrl = server.url("/customization/").toString();
        CustomizationManager.getInstance(app).putString("server_url", serverUrl);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String response() {
        JsonObject environment = new JsonObject();
        environment.addProperty("server_url", serverUrl);
        environment.addProperty("envrefresh", "30");
        environment.addProperty("market_theme_url", "market://search?q=theme");
        JsonArray recommendations = new JsonArray();
        JsonObject general = new JsonObject();
        general.addProperty("@class", "com.evririo.start.server.recommender.model.GeneralSetter");
        general.addProperty("name", "configuration");
        general.addProperty("probability", 1.0);
        general.addProperty("dataType", "CONFIGURATION_STRING");
        general.addProperty("data", "{\"key\":\"customization_test_key\",\"value\":\"from server\"}");
        recommendations.add(general);
        JsonObject response = new JsonObject();
        response.add("environment", environment);
        response.add("recommendations", recommendations);
        return response.toString();
    }

    private void runSync() {
        Intent sync = CustomizationService.createSyncIntent(true, true, "app_load", app);
        CustomizationService service = Robolectric.buildService(CustomizationService.class, sync).create().get();
        service.onHandleIntent(sync);
    }

    @Test
    public void syncAppliesTheSettersStoresTheEnvironmentAndBroadcastsIt() throws Exception {
        server.enqueue(new MockResponse().setBody(response()));
        runSync();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/customization/"));
        assertEquals("from server", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("customization_test_key", null));
        assertEquals("30", CustomizationManager.getInstance(app).getString("envrefresh", null));

        // the config-changed receivers take the environment over
        final long end = System.currentTimeMillis() + 10000;
        while (PreferenceManager.getDefaultSharedPreferences(app).getString("marketThemeUrl", null) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("market://search?q=theme", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("marketThemeUrl", null));
        boolean rescheduled = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            rescheduled |= "reschedule_sync".equals(started.getAction())
                    && started.getLongExtra("sync_delay", -1) == 30;
        }
        assertTrue(rescheduled);
    }

    @Test
    public void malformedGzipTurnsCompressionOffAndResends() throws Exception {
        app.getComponentProvider().networkSettings.zipRequestEnabled.set(true);
        server.enqueue(new MockResponse().setStatus("HTTP/1.1 400 MALFORMED_GZIP"));
        server.enqueue(new MockResponse().setBody(response()));
        runSync();

        assertEquals("gzip", server.takeRequest().getHeader("Content-Encoding"));
        assertNull(server.takeRequest().getHeader("Content-Encoding"));
        assertEquals(Boolean.FALSE, app.getComponentProvider().networkSettings.zipRequestEnabled.get());
    }
}
