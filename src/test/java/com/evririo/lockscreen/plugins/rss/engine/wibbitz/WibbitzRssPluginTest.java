package com.evririo.lockscreen.plugins.rss.engine.wibbitz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.controller.RssPluginId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The Wibbitz video drawer lists the play list that its feed URL returns.
 */
@RunWith(RobolectricTestRunner.class)
public class WibbitzRssPluginTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void listsThePlayListOfItsFeed() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"wibbitzMainPlayList\":["
                + "{\"title\":\"Clip one\",\"thumbnail\":\"http://img.example/1.jpg\",\"videoUrl\":\"http://v.example/1\"},"
                + "{\"title\":\"Clip two\",\"videoUrl\":\"http://v.example/2\"}]}"));
        final Context context = RuntimeEnvironment.getApplication();
        final WibbitzRssPlugin plugin = new WibbitzRssPlugin(context, RssPluginId.WIBBITZ.getId(),
                R.string.webbitz_rss_feed_plugin_name, R.string.webbitz_rss_feed_plugin_desc, null, false, false, false);
        plugin.initializeFromSettings();
        plugin.initializeLayout();

        new WibbitzArticlesLoadTask(plugin).execute(
                WibbitzRssPlugin.updateMcc(context, server.url("/playlist").toString(), null).toString());
        final ListAdapter adapter = ((ListView) plugin.getMainLayout()).getAdapter();
        for (int i = 0; i < 200 && adapter.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, adapter.getCount());
        assertEquals("Clip two", ((VideoArticle) adapter.getItem(1)).title);
        assertEquals("http://v.example/1", ((VideoArticle) adapter.getItem(0)).getVideoUrl(context));
    }
}
