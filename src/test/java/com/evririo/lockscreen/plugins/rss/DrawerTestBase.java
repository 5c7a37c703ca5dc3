package com.evririo.lockscreen.plugins.rss;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

/**
 * A drawer test's feed server and the lock screen that shows the drawer, both closed after the test.
 */
public abstract class DrawerTestBase {
    protected final MockWebServer server = new MockWebServer();
    protected ActivityController<LockerActivity> lockScreen;

    @After
    public void tearDown() throws Exception {
        if (lockScreen != null) {
            lockScreen.pause().stop().destroy();
        }
        server.shutdown();
        PluginsTestSupport.resetAll();
        // the feed list outlives its application: the next one's plugins would enable this one's feeds in this
        // one's database and load them back over their own
        FeedManager.setFeeds(new ArrayList<>());
    }

    /**
     * The lock screen starts, and its slider shows the drawer's one screen; returns the drawer.
     */
    @SuppressWarnings("unchecked")
    protected <T extends AbstractRssPlugin> T showDrawer(RssPluginId drawer) throws Exception {
        lockScreen = Robolectric.buildActivity(LockerActivity.class).setup();
        final T plugin = (T) PluginsTestSupport.awaitPlugin(drawer.getKey());
        PluginsTestSupport.idleUntil(() -> plugin.getMainLayout() != null);
        assertEquals(1, plugin.getScreenCount(LockerActivity.PluginViewType.Slider));
        plugin.onSlide(0);
        return plugin;
    }
}
