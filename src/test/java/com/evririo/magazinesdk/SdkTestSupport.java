package com.evririo.magazinesdk;

import android.os.Looper;

import com.evririo.magazinesdk.interstitials.InterstitialDatabase;
import com.evririo.magazinesdk.notifications.NotificationDatabase;
import com.evririo.magazinesdk.reporting.ReportingManager;
import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.utils.BitmapCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import okio.Buffer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's singletons keep the first context they are given, so each test starts them afresh;
 * the sync server (the SDK's URL names 127.0.0.1:8080) answers one magazine URL, shortcut,
 * configuration value and notification, whose content it serves too.
 */
public final class SdkTestSupport {
    /** A 1x1 PNG. */
    static final byte[] ICON_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{DeviceInfo.class, NotificationDatabase.class, InterstitialDatabase.class,
                ReportingManager.class, Class.forName("com.evririo.magazinesdk.reporting.ReportingCache"), BitmapCache.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field magazine = Magazine.class.getDeclaredField("sInstance");
        magazine.setAccessible(true);
        magazine.set(null, null);
    }

    public static MockWebServer startSyncServer() throws Exception {
        return startSyncServer("CONFIGURATION_STRING");
    }

    public static MockWebServer startSyncServer(String configurationType) throws Exception {
        final JsonObject environment = new JsonObject();
        environment.addProperty("suid", "user-1");
        environment.addProperty("envrefresh", 60);
        final JsonArray recommendations = new JsonArray();
        recommendations.add(item("MAGAZINE_URL", "{\"url\":\"http://127.0.0.1:8080/magazine/?src=CT_USERINFO_SOURCE\"}"));
        recommendations.add(item("MAGAZINE_SHORTCUT", "{\"animation_hint_interval\":3}"));
        recommendations.add(item(configurationType, "{\"key\":\"magazine_test_key\",\"value\":\"from server\"}"));
        recommendations.add(item("MAGAZINE_SDK_NOTIFICATION_V2", "{\"id\":\"n1\",\"trigger\":\"TIMER\",\"duration\":2,"
                + "\"sourceType\":\"FEED\",\"validityTime\":60,\"template\":\"NORMAL_BIG\",\"startTime\":\"0:00\","
                + "\"endTime\":\"24:00\",\"recurrentDays\":[],\"snoozeTime\":10,"
                + "\"url\":\"http://127.0.0.1:8080/content\"}"));
        final JsonObject sync = new JsonObject();
        sync.add("environment", environment);
        sync.add("recommendations", recommendations);

        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/magazine/sync/")) {
                    return new MockResponse().setBody(sync.toString());
                } else if (request.getPath().equals("/content")) {
                    return new MockResponse().setBody("{\"id\":\"c1\",\"icon\":\"http://127.0.0.1:8080/icon.png\","
                            + "\"description\":\"Today's story\",\"category\":\"News\","
                            + "\"urls\":{\"content\":\"http://127.0.0.1:8080/article\",\"share\":\"http://127.0.0.1:8080/share\"}}");
                } else if (request.getPath().equals("/icon.png")) {
                    return new MockResponse().setBody(new Buffer().write(ICON_PNG));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        return server;
    }

    private static JsonObject item(String dataType, String data) {
        JsonObject item = new JsonObject();
        item.addProperty("dataType", dataType);
        item.addProperty("name", dataType.toLowerCase());
        item.addProperty("enable", true);
        item.addProperty("data", data);
        return item;
    }

    /**
     * Runs the main looper until the condition holds, while the SDK's background threads work.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
