package com.evririo.lockscreen.customization;

import android.content.Intent;
import android.os.Looper;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutFetcherTest {
    /** A 1x1 PNG. */
    private static final byte[] ICON = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Test
    public void configChangeWithAShortcutAddsItWithItsDownloadedIcon() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(ICON)));
        server.start();
        Application app = (Application) RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("action_config_changed")
                .putExtra("shortcut_package_1", "com.example.news")
                .putExtra("shortcut_icon_url_1", server.url("/icon.png").toString())
                .putExtra("shortcut_category_1", "Apps")
                .putExtra("shortcut_label_1", "News"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent fetch;
        do {
            fetch = shadowOf(app).getNextStartedService();
        } while (fetch.getComponent() == null
                || !ShortcutFetcherIntentService.class.getName().equals(fetch.getComponent().getClassName()));
        // an IntentService handles its intents on its worker thread
        final ShortcutFetcherIntentService service =
                Robolectric.buildService(ShortcutFetcherIntentService.class, fetch).create().get();
        final Intent handled = fetch;
        Thread worker = new Thread(() -> service.onHandleIntent(handled));
        worker.start();
        worker.join();

        List<LeafShortcut> added = new LeafShortcutDatabase(app).getShortcutsByName("com.example.news");
        assertEquals(1, added.size());
        assertEquals("News", added.get(0).getName());
        assertEquals(LeafShortcut.Category.Apps, added.get(0).getCategory());
        assertEquals("/icon.png", PluginsTestSupport.takeRequest(server).getPath());
        server.shutdown();
    }
}
