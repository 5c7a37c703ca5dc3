package com.evririo.lockscreen.customization;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.theme.ThemeInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomizationServiceTest {
    private static final String THEME = "com.evririo.lockscreen.theme.server.test";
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
        // the sync's work on the app's executors (config-changed broadcast, theme download, file-name swap) ends
        // before the next test's application starts
        PluginsTestSupport.awaitExecutors();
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
        JsonObject theme = new JsonObject();
        theme.addProperty("@class", "com.evririo.start.server.recommender.model.ThemeSetter");
        theme.addProperty("name", THEME);
        theme.addProperty("probability", 1.0);
        theme.addProperty("enable", false);
        theme.addProperty("themeVersion", 1);
        theme.addProperty("themeFileUrl", server.url("/theme.zip").toString());
        recommendations.add(theme);
        JsonObject plugin = new JsonObject();
        plugin.addProperty("@class", "com.evririo.start.server.recommender.model.OnOffApp");
        plugin.addProperty("name", "customization_test_plugin");
        plugin.addProperty("probability", 100.0);
        plugin.addProperty("enable", true);
        recommendations.add(plugin);
        JsonObject response = new JsonObject();
        response.add("environment", environment);
        response.add("recommendations", recommendations);
        return response.toString();
    }

    private static byte[] themeArchive() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("theme.cfg"));
            zip.write("{}".getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void runSync() {
        Intent sync = CustomizationService.createSyncIntent(true, true, "app_load", app);
        CustomizationService service = Robolectric.buildService(CustomizationService.class, sync).create().get();
        service.onHandleIntent(sync);
    }

    @Test
    public void syncAppliesTheSettersStoresTheEnvironmentAndBroadcastsIt() throws Exception {
        final String body = response();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/theme.zip")
                        ? new MockResponse().setBody(new Buffer().write(themeArchive()))
                        : new MockResponse().setBody(body);
            }
        });
        runSync();

        RecordedRequest request = PluginsTestSupport.takeRequest(server);
        assertEquals("POST", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/customization/"));
        assertEquals("from server", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("customization_test_key", null));
        assertEquals("30", CustomizationManager.getInstance(app).getString("envrefresh", null));

        // the config-changed receivers take the environment over
        final long end = System.currentTimeMillis() + 30000;
        while (PreferenceManager.getDefaultSharedPreferences(app).getString("marketThemeUrl", null) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("market://search?q=theme", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("marketThemeUrl", null));
        Intent rescheduled = null;
        boolean pluginEnabled = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("reschedule_sync".equals(started.getAction()) && started.getLongExtra("sync_delay", -1) == 30) {
                rescheduled = started;
            }
            pluginEnabled |= "true".equals(started.getStringExtra("is_customization_test_plugin_enabled"));
        }
        assertTrue(pluginEnabled);
        // the next sync comes envrefresh hours after this one
        Robolectric.buildService(CustomizationService.class, rescheduled).create().get().onHandleIntent(rescheduled);
        final long synced = app.getSharedPreferences("cust_pref", 0).getLong("last_connection_time", -1);
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(synced + 30 * 3600000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // the theme is downloaded and kept among the server's themes
        boolean themeAdded = false;
        while (!themeAdded && System.currentTimeMillis() < end + 10000) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ThemeInfo info : app.getThemeManager().getThemeSetters()) {
                themeAdded |= THEME.equals(info.getPackageName());
            }
            Thread.sleep(20);
        }
        assertTrue(themeAdded);
    }

    @Test
    public void malformedGzipTurnsCompressionOffAndResends() throws Exception {
        app.getComponentProvider().networkSettings.zipRequestEnabled.set(true);
        server.enqueue(new MockResponse().setStatus("HTTP/1.1 400 MALFORMED_GZIP"));
        server.enqueue(new MockResponse().setBody(response()));
        runSync();

        assertEquals("gzip", PluginsTestSupport.takeRequest(server).getHeader("Content-Encoding"));
        assertNull(PluginsTestSupport.takeRequest(server).getHeader("Content-Encoding"));
        assertEquals(Boolean.FALSE, app.getComponentProvider().networkSettings.zipRequestEnabled.get());
    }

    @Test
    public void settersWithoutDataAreSkippedAndTheRestApplied() throws Exception {
        JsonObject response = new JsonObject();
        JsonObject environment = new JsonObject();
        environment.addProperty("envrefresh", "30");
        response.add("environment", environment);
        JsonArray recommendations = new JsonArray();
        for (String dataType : new String[] {"AD_CONFIGURATION_V2", "AD_CONFIGURATION", "DRAWER", "RED_DOT_DATA",
                "WEBURL_NEXT_ARTICLE", "CONFIGURATION_STRING"}) {
            JsonObject general = new JsonObject();
            general.addProperty("@class", "com.evririo.start.server.recommender.model.GeneralSetter");
            general.addProperty("name", dataType);
            general.addProperty("probability", 1.0);
            general.addProperty("dataType", dataType);
            recommendations.add(general);
        }
        recommendations.get(5).getAsJsonObject()
                .addProperty("data", "{\"key\":\"customization_test_key\",\"value\":\"from server\"}");
        response.add("recommendations", recommendations);
        server.enqueue(new MockResponse().setBody(response.toString()));
        runSync();

        assertEquals("from server", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("customization_test_key", null));
        assertEquals("30", CustomizationManager.getInstance(app).getString("envrefresh", null));
    }

    @Test
    public void aServerUrlFailingForADayRevertsToTheDefault() throws Exception {
        final String defaultUrl = app.getString(R.string.config_customization_server_url_default_value);
        final MockWebServer defaultServer = new MockWebServer();
        defaultServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"environment\":{\"server_url\":\"" + defaultUrl
                        + "\"},\"recommendations\":[]}");
            }
        });
        defaultServer.start(InetAddress.getByName("127.0.0.1"), 8080);
        try {
            for (int i = 0; i < 4; i++) {
                server.enqueue(new MockResponse().setResponseCode(500));
            }
            // past the failure threshold, but within a day: the url stays
            for (int i = 0; i < 3; i++) {
                runSync();
            }
            assertEquals(serverUrl, CustomizationManager.getInstance(app).getString("server_url", null));

            // a day later (the failures' period started a day ago)
            final SharedPreferences failures = app.getSharedPreferences("bad_url_handler_sp_key", Context.MODE_PRIVATE);
            failures.edit().putLong("time_period_start_time_key",
                    failures.getLong("time_period_start_time_key", 0) - 24 * 3600000L).commit();
            runSync();
            assertEquals(defaultUrl, CustomizationManager.getInstance(app).getString("server_url", null));
            assertTrue(PluginsTestSupport.takeRequest(defaultServer).getPath().contains("verify=true"));
        } finally {
            defaultServer.shutdown();
        }
    }
}
