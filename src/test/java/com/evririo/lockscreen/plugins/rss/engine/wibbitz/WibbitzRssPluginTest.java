package com.evririo.lockscreen.plugins.rss.engine.wibbitz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ads.AdConfigurationStore;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.rss.DrawerTestBase;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.start.server.recommender.model.AdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;

/**
 * The lock screen's Wibbitz video drawer shows the clips of the play list that its feed URL
 * returns.
 */
@RunWith(RobolectricTestRunner.class)
public class WibbitzRssPluginTest extends DrawerTestBase {

    @Test
    public void drawerShowsTheClipsOfItsPlayList() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"wibbitzMainPlayList\":["
                + "{\"title\":\"Clip one\",\"thumbnail\":\"http://img.example/1.jpg\",\"videoUrl\":\"http://v.example/1\"},"
                + "{\"title\":\"Clip two\",\"videoUrl\":\"http://v.example/2\"}]}"));
        server.start();

        // the video drawer's feed that the customization sends
        PluginsTestSupport.insertServerFeeds(RssPluginId.WIBBITZ, server.url("/playlist").toString());

        // the lock screen's slider opens the drawer, which loads the play list and draws its rows
        lockScreen = Robolectric.buildActivity(LockerActivity.class).setup();
        final WibbitzRssPlugin plugin = (WibbitzRssPlugin) PluginsTestSupport.awaitPlugin(RssPluginId.WIBBITZ.getKey());
        // the server turns Facebook ads on in the drawer; the network has no fill
        final AdConfiguration ads = new AdConfiguration();
        ads.setTargetStarter(plugin.getPluginId());
        ads.setAdTypes(new ArrayList<>(Collections.singletonList(AdTypes.FACEBOOK)));
        ads.setAdFrequency(-1);
        ads.setEnabled(true);
        AdConfigurationStore.getInstance().persistAdConfiguration(ads);
        PluginsTestSupport.idleUntil(() -> lockScreen.get().getDrawController().getSliderPanel()
                .findChildByPluginId(plugin.getPluginId()) != null);
        lockScreen.get().openPluginById(plugin.getPluginId());
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        PluginsTestSupport.idleUntil(() -> {
            lockScreen.get().getDrawController().draw(canvas);
            return plugin.getMainLayout() != null && ((ListView) plugin.getMainLayout()).getChildCount() > 0;
        });
        final ListView list = (ListView) plugin.getMainLayout();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Clip one", ((TextView) list.getChildAt(0).findViewById(com.facebook.R.id.title)).getText().toString());
        list.smoothScrollToPosition(1);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            lockScreen.get().getDrawController().draw(canvas);
        }
        final TextView last = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(com.facebook.R.id.title);
        assertEquals("Clip two", last.getText().toString());
    }
}
