package com.evririo.lockscreen.plugins.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.rss.feedAbstract.BaseFeedAdapter;
import com.evririo.lockscreen.plugins.rss.feedAbstract.FeedArticle;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedManager;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssProviderIntentService;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * A feed that the customization server sends is stored by the feed store service, becomes a screen
 * of its RSS drawer, and the drawer loads and parses its items from the feed's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class RSSPluginTest {
    private static final int DRAWER_ID = 7;
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void storedServerFeedIsLoadedIntoItsDrawerScreen() throws Exception {
        server.enqueue(new MockResponse().setBody("<?xml version=\"1.0\"?><rss><channel><title>Ch</title>"
                + "<item><title>First</title><link>http://news.example/1</link><description>One</description>"
                + "<pubDate>Mon, 14 Dec 2026 10:00:00 +0000</pubDate>"
                + "<media:thumbnail url=\"http://i1.ytimg.com/vi/abc123/0.jpg\"/></item>"
                + "<item><title>Second</title><link>http://news.example/2</link>"
                + "<enclosure url=\"http://img.example/2.jpg\" type=\"image/jpeg\"/></item>"
                + "<item><description>no title, dropped</description></item>"
                + "</channel></rss>"));
        final Context context = RuntimeEnvironment.getApplication();

        final RssServerData data = new RssServerData();
        data.mName = "news";
        data.mTitle = "News";
        data.mDescription = "Local news";
        data.mIconUrl = "";
        data.mUrl = server.url("/feed.xml").toString();
        data.mPluginId = DRAWER_ID;
        data.mIsEnabled = true;
        data.mIsToggle = true;
        data.mIsVisible = true;
        final ArrayList<RssServerData> feeds = new ArrayList<>();
        feeds.add(data);

        final RSSPlugin plugin = new RSSPlugin(context, DRAWER_ID, R.string.rss_feed_plugin_name,
                R.string.rss_feed_plugin_desc, R.drawable.icon_rss, R.drawable.icon_rss_color, R.drawable.rss_icon,
                new Intent(context, SettingsActivity.class), false, true, true);
        final CountDownLatch stored = new CountDownLatch(1);
        plugin.setListener(new FeedManager.ChangeListener() {
            @Override
            public void onChange() {
                if (!new FeedManager(context, DRAWER_ID).getFeeds().isEmpty()) {
                    stored.countDown();
                }
            }
        });
        final Intent intent = new Intent("insert_feeds_from_server").putParcelableArrayListExtra("feeds", feeds);
        Robolectric.buildIntentService(RssProviderIntentService.class, intent).create().startCommand(0, 1);
        assertTrue("feed stored", stored.await(20, TimeUnit.SECONDS));

        assertEquals(1, plugin.getScreenCount(LockerActivity.PluginViewType.Slider));
        assertEquals("News", plugin.getScreenInfo(0));

        plugin.update(0, true);
        final RssFeed feed = plugin.getAllRssFeeds(context).iterator().next();
        for (int i = 0; i < 200 && feed.getAdapter(context) == null; i++) {
            Thread.sleep(50);
        }
        final BaseFeedAdapter adapter = feed.getAdapter(context);
        assertNotNull("items loaded", adapter);
        assertEquals(2, adapter.getCount());
        final FeedArticle first = (FeedArticle) adapter.getItem(0);
        assertEquals("First", first.getTitle());
        assertEquals("http://www.youtube.com/watch?v=abc123", first.getClickUrl());
        assertEquals("http://img.example/2.jpg", ((FeedArticle) adapter.getItem(1)).getImageUrl());
        assertEquals("/feed.xml", PluginsTestSupport.takeRequest(server).getPath());
    }
}
