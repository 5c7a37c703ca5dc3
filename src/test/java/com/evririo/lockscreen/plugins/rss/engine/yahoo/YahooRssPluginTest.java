package com.evririo.lockscreen.plugins.rss.engine.yahoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.rss.DrawerTestBase;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The lock screen's Yahoo news drawer loads the articles of its feed's URL (signed, as the Yahoo
 * API asks), shows them in its grid with their 640-wide image, and a tap opens the article in the
 * drawer's reader.
 */
@RunWith(RobolectricTestRunner.class)
public class YahooRssPluginTest extends DrawerTestBase {

    @Test
    public void drawerShowsTheArticlesOfItsFeedAndATapOpensTheReader() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        server.enqueue(new MockResponse().setBody("{\"articles\":["
                + "{\"link\":\"http://news.example/1\",\"title\":\"First\",\"summary\":\"One\",\"uuid\":\"u1\","
                + "\"main_image\":{\"resolutions\":[{\"tag\":\"square-140\",\"url\":\"http://img.example/140\"},"
                + "{\"tag\":\"fit-width-640\",\"url\":\"http://img.example/640\"},"
                + "{\"tag\":\"original\",\"url\":\"http://img.example/big\"}]}},"
                + "{\"link\":\"http://news.example/2\",\"title\":\"Second\",\"summary\":\"Two\",\"uuid\":\"u2\"}]}"));
        server.start();

        // the Yahoo news feed that the customization sends
        PluginsTestSupport.insertServerFeeds(RssPluginId.YAHOO_HYH, server.url("/news?count=50").toString());

        // then the lock screen shows the drawer
        final YahooRssPlugin plugin = showDrawer(RssPluginId.YAHOO_HYH);
        final ViewGroup layout = (ViewGroup) plugin.getMainLayout();
        final GridView grid = ((PullToRefreshGridView) layout.findViewById(R.id.feeds_recommendation_grid))
                .getRefreshableView();
        PluginsTestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2);
        final RecordedRequest request = PluginsTestSupport.takeRequest(server);
        assertEquals("/news?count=50", request.getPath());
        assertTrue(request.getHeader("Authorization").startsWith("OAuth "));
        final View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("First", ((TextView) row.findViewById(R.id.rss_title)).getText().toString());
        assertEquals("One", ((TextView) row.findViewById(R.id.rss_description)).getText().toString());
        assertEquals("http://img.example/640", ((YahooFeedAdapter.FeedItem) grid.getAdapter().getItem(0)).getArticle().iconUrl);

        row.performClick();
        final View reader = layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(R.id.notification_reader_layout_id, reader.getId());
        assertEquals(View.GONE, layout.findViewById(R.id.starter_container).getVisibility());
    }

    @Test
    public void drawerTurnedOffWhileItsArticlesLoadTakesTheLateArticlesQuietly() throws Exception {
        server.start();
        PluginsTestSupport.insertServerFeeds(RssPluginId.YAHOO_HYH, server.url("/news?count=50").toString());
        final YahooRssPlugin plugin = showDrawer(RssPluginId.YAHOO_HYH);
        assertEquals("/news?count=50", PluginsTestSupport.takeRequest(server).getPath());

        // the user turns the drawer off before its articles come
        plugin.setEnabled(false);
        PluginsTestSupport.idleUntil(() -> plugin.getMainLayout() == null);
        server.enqueue(new MockResponse().setBody("{\"articles\":["
                + "{\"link\":\"http://news.example/1\",\"title\":\"First\",\"summary\":\"One\",\"uuid\":\"u1\"}]}"));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
