package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CouponsPluginTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        PluginsTestSupport.resetAll();
    }

    @Test
    public void configuredFeedLoadsItsDealsIntoOneScreen() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final CouponsPlugin plugin = (CouponsPlugin) PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        server.enqueue(new MockResponse().setBody("<deals><deal><deal_id>1</deal_id><deal_name>Shop</deal_name>"
                + "<deal_title>Half price</deal_title><end_date>01-01-2099 00:00:00</end_date></deal></deals>"));
        server.start();
        CustomizationManager.getInstance(context).putString("coupons_server_url_1", server.url("/deals").toString());
        CustomizationManager.getInstance(context).putString("coupons_publisher_id_1", "publisher-1");

        plugin.initializeFromSettings();
        assertEquals(1, plugin.getScreenCount(LockerActivity.PluginViewType.Slider));
        plugin.setEnabled(true);
        plugin.update(0, true);

        final RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(request.getPath().contains("ac=getDealCatalog"));
        assertTrue(request.getPath().contains("publisher-1"));
        PluginsTestSupport.idleUntil(
                () -> plugin.getChild(0, LockerActivity.PluginViewType.Slider) instanceof ListChild);
    }
}
