package com.evririo.lockscreen.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.utils.ResponseProcessor;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The promotion server that "action_config_changed" names answers with theme promotions, which the
 * promotion store keeps for the theme list and menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionStoreTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void promotionsFromTheConfiguredServerAreStored() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"name\":\"Night\",\"thumbnailUrl\":\"http://img.example/n.png\","
                + "\"clickUrl\":\"http://store.example/night\",\"order\":2}]"));
        final Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("action_config_changed")
                .putExtra("theme_promotion_url", server.url("/promotions").toString())
                .putExtra("theme_promotion_menu_open_freq", "3"));
        shadowOf(Looper.getMainLooper()).idle();
        final String url = PreferenceManager.getDefaultSharedPreferences(context).getString("theme_promotion_url", null);
        assertEquals(server.url("/promotions").toString(), url);

        final PromotionResponseProcessor processor = new PromotionResponseProcessor();
        processor.makeRequest(new URL(url), new ArrayList<NameValuePair>(), ResponseProcessor.HttpMethod.POST);
        PromotionStore.getInstance(context).replacePromotions(processor.getPromotions());

        final List<ThemePromotion> stored = PromotionStore.getInstance(context).loadPromotions(context);
        assertEquals(1, stored.size());
        assertEquals("Night", stored.get(0).getName());
        assertEquals("http://store.example/night", stored.get(0).getClickUrl());
        assertEquals(2, stored.get(0).getOrder());
    }
}
