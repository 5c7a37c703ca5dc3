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
        // the customization settings outlive the application: the next test's plugin starts without this feed
        CustomizationManager.getInstance(RuntimeEnvironment.getApplication()).putString("coupons_server_url_1", null);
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

    @Test
    public void aDealWithAnEmptyFieldStillLoads() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final CouponsPlugin plugin = (CouponsPlugin) PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        // a deal without a promotion text
        server.enqueue(new MockResponse().setBody("<deals><deal><deal_id>2</deal_id><deal_title>Half price</deal_title>"
                + "<deal_promotion></deal_promotion><image_url>http://127.0.0.1:8080/deal.png</image_url>"
                + "<landing_url>http://127.0.0.1:8080/deal</landing_url></deal></deals>"));
        server.start();
        CustomizationManager.getInstance(context).putString("coupons_server_url_1", server.url("/deals").toString());
        CustomizationManager.getInstance(context).putString("coupons_publisher_id_1", "publisher-1");

        plugin.initializeFromSettings();
        plugin.setEnabled(true);
        plugin.update(0, true);

        PluginsTestSupport.idleUntil(() -> plugin.getNotification(0).getCount() == 1);
    }
}
