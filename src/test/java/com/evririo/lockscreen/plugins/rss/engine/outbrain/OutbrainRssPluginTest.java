package com.evririo.lockscreen.plugins.rss.engine.outbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The lock screen's Outbrain drawer loads its recommendations from the Outbrain server (the
 * outbrain_server_url setting, here on 127.0.0.1:8080) for the page of its feed, shows them in its
 * grid, and a tap opens custom tabs or the drawer's reader, as each recommendation asks.
 */
@RunWith(RobolectricTestRunner.class)
public class OutbrainRssPluginTest extends DrawerTestBase {

    @Test
    public void drawerShowsTheServersRecommendationsAndATapOpensThem() throws Exception {
        // the SDK registers once per process: this test's application registers it anew
        final Field config = Class.forName("com.fentario.OBSDK.Outbrain").getDeclaredField("appConfig");
        config.setAccessible(true);
        config.set(null, null);
        final Field initialized = OutbrainHelper.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);

        final Context context = RuntimeEnvironment.getApplication();
        final String page = "http://page.example/a";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/utils/get?")) {
                    return new MockResponse();
                }
                return new MockResponse().setBody("{\"response\":{\"request\":{\"token\":\"T\",\"req_id\":\"r\"},"
                        + "\"settings\":{\"viewability_enabled\":false},\"documents\":["
                        + "{\"content\":\"Tabs story\",\"source_name\":\"One &amp; Two\",\"custom_tabs\":true,"
                        + "\"url\":\"http://127.0.0.1:8080/click/1\",\"orig_url\":\"http://story.example/1\","
                        + "\"thumbnail\":{\"url\":\"http://127.0.0.1:8080/1.jpg\"}},"
                        + "{\"content\":\"Reader story\",\"source_name\":\"Three\","
                        + "\"url\":\"http://127.0.0.1:8080/click/2\",\"orig_url\":\"http://story.example/2\","
                        + "\"thumbnail\":{\"url\":\"http://127.0.0.1:8080/2.jpg\"}}]}}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8080);

        // the Outbrain feed that the customization sends: its page is the "url" parameter
        PluginsTestSupport.insertServerFeeds(RssPluginId.OUTBRAIN, "http://outbrain.example/feed?url=" + page);

        // then the lock screen shows the drawer
        final OutbrainRssPlugin plugin = showDrawer(RssPluginId.OUTBRAIN);
        final ViewGroup layout = (ViewGroup) plugin.getMainLayout();
        final GridView grid = ((PullToRefreshGridView) layout.findViewById(R.id.feeds_recommendation_grid))
                .getRefreshableView();
        PluginsTestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2);
        assertTrue(PluginsTestSupport.takeRequest(server).getPath().contains("&url=http%3A%2F%2Fpage.example%2Fa&"));
        final View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Tabs story", ((TextView) row.findViewById(R.id.rss_title)).getText().toString());
        assertEquals("One & Two", ((TextView) row.findViewById(R.id.rss_description)).getText().toString());

        // the first opens in a browser's custom tab, the second in the drawer's reader
        grid.performItemClick(row, 0, 0);
        final Intent opened = shadowOf(lockScreen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://story.example/1", opened.getDataString());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        final View reader = layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(R.id.notification_reader_layout_id, reader.getId());
        assertEquals(View.GONE, layout.findViewById(R.id.starter_container).getVisibility());

        // closing the reader brings the grid back
        plugin.hideReader(false);
        assertEquals(null, layout.findViewById(R.id.notification_reader_layout_id));
        assertEquals(View.VISIBLE, layout.findViewById(R.id.starter_container).getVisibility());
    }
}
