package com.evririo.lockscreen.plugins.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.GridView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.evririo.lockscreen.plugins.rss.engine.Feed;
import com.evririo.lockscreen.plugins.rss.engine.LightWeightFeedArticle;
import com.evririo.lockscreen.plugins.rss.feedAbstract.FeedUpdater;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.pluginstate.PluginStateManager;
import com.evririo.lockscreen.ui.DrawController;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The My Channel gallery merges the articles of all its feeds, newest first, each tagged with its
 * channel; the lock screen's drawer shows them when it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChannelFeedsTest extends DrawerTestBase {

    private RssFeed feed(final Context context, final String name, final String path) {
        return new RssFeed(context, name, server.url(path).toString(), null, "", name, name, 0, true, true, true,
                0L, "", true, new RssFeed.FeedDisplayOptions(true, false, null, null), null);
    }

    private void serveTwoFeeds() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                return new MockResponse().setBody("/a.xml".equals(request.getPath())
                        ? "<rss><channel><item><title>Old</title><link>http://a.example/old</link>"
                                + "<pubDate>Mon, 07 Dec 2026 10:00:00 +0000</pubDate></item></channel></rss>"
                        : "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>New</title>"
                                + "<link href=\"http://b.example/new\"/><updated>2026-12-14T10:00:00Z</updated>"
                                + "<summary>Atom entry</summary></entry></feed>");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @Test
    public void mergesAllFeedsNewestFirst() throws Exception {
        serveTwoFeeds();
        final Context context = RuntimeEnvironment.getApplication();
        final AtomicReference<List<LightWeightFeedArticle>> loaded = new AtomicReference<>();
        FeedUpdater.getInstance().addListener(new FeedUpdater.FeedUpdateListener() {
            @Override
            public void onArticles(final List<LightWeightFeedArticle> articles) {
                // The updater is shared with the app's own gallery, whose loads reach it too.
                if (articles.size() == 2) {
                    loaded.set(articles);
                }
            }

            @Override
            public void error() {
            }
        });

        FeedUpdater.getInstance().loadFeeds(Arrays.asList(feed(context, "rss", "/a.xml"), feed(context, "atom", "/b.xml")));
        for (int i = 0; i < 200 && loaded.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(loaded.get());
        assertEquals(2, loaded.get().size());
        assertEquals("New", loaded.get().get(0).getTitle());
        assertEquals("atom", loaded.get().get(0).getChannelName());
        assertEquals("http://b.example/new", loaded.get().get(0).getClickUrl());
        assertEquals("Old", loaded.get().get(1).getTitle());
    }

    @Test
    public void feedThatTheDrawerAlsoLoadsStillReachesTheGallery() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                return new MockResponse().setBodyDelay(1, TimeUnit.SECONDS)
                        .setBody("<rss><channel><item><title>Old</title><link>http://a.example/old</link>"
                                + "<pubDate>Mon, 07 Dec 2026 10:00:00 +0000</pubDate></item></channel></rss>");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        final RssFeed rss = feed(RuntimeEnvironment.getApplication(), "rss", "/a.xml");
        final AtomicReference<List<LightWeightFeedArticle>> loaded = new AtomicReference<>();
        FeedUpdater.getInstance().addListener(new FeedUpdater.FeedUpdateListener() {
            @Override
            public void onArticles(final List<LightWeightFeedArticle> articles) {
                if (articles.size() == 1 && "rss".equals(articles.get(0).getChannelName())) {
                    loaded.set(articles);
                }
            }

            @Override
            public void error() {
            }
        });

        FeedUpdater.getInstance().loadFeeds(Collections.singletonList(rss));
        // while the gallery's load waits for the feed, the drawer asks for the same feed
        assertEquals("/a.xml", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        rss.load(new CountDownLatch(1));
        for (int i = 0; i < 200 && loaded.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(loaded.get());
        assertEquals("Old", loaded.get().get(0).getTitle());
    }

    @Test
    public void lockScreenOpensMyChannelWithItsArticles() throws Exception {
        serveTwoFeeds();
        final Context context = RuntimeEnvironment.getApplication();
        // My Channel's two feeds, as the customization server sends them
        PluginsTestSupport.insertServerFeeds(RssPluginId.DEFAULT, server.url("/a.xml").toString(), server.url("/b.xml").toString());

        // the lock screen opens the drawer from its slider
        final MyChannelPlugin plugin = (MyChannelPlugin) PluginsTestSupport.awaitPlugin(RssPluginId.DEFAULT.getKey());
        lockScreen = Robolectric.buildActivity(LockerActivity.class).setup();
        PluginsTestSupport.idleUntil(() -> plugin.getMainLayout() != null
                && LockerActivity.getCurrentSliderPanel().findChildByPluginId(plugin.getPluginId()) != null);
        lockScreen.newIntent(PluginStateManager.createLaunchIntent(lockScreen.get(), plugin.getPluginId(), false));

        final GridView grid = ((PullToRefreshGridView) plugin.getMainLayout().findViewById(R.id.my_channel_rss_feed))
                .getRefreshableView();
        // the surface draws the drawer sliding open
        final DrawController screen = lockScreen.get().getDrawController();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        PluginsTestSupport.idleUntil(() -> {
            screen.draw(canvas);
            return grid.getAdapter().getCount() == 2;
        });
        assertEquals("New", ((Feed) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("Old", ((Feed) grid.getAdapter().getItem(1)).getTitle());
    }
}
