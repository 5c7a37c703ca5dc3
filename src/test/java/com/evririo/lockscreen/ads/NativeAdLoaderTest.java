package com.evririo.lockscreen.ads;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.evririo.start.server.recommender.model.NativeAdsData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A native ad that the network does not fill is retried up to its limit, then reported failed. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final AbstractNativeAd.Listener listener = new AbstractNativeAd.Listener() {
        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onError(int errorCode) {
            events.add("error " + errorCode);
        }
    };

    @Test
    public void unfilledAdIsDismissedWhileRetriesRemainThenFails() {
        final NativeAdsData data = new Gson().fromJson("{\"targetStarter\":\"menu\",\"setterName\":\"menu_ad\","
                + "\"adType\":\"Facebook\",\"enable\":true,\"placementId\":\"p1\",\"maxRetry\":2}", NativeAdsData.class);
        final FrameLayout container = new FrameLayout(app);
        NativeAdLoader loader = new NativeAdLoader(app, data, AbstractNativeAd.NativeAdSize.Small, container, listener);

        loader.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dismissed", events.get(0));
        assertFalse(loader.isLoaded());

        // the sliding menu and notification list carry the count into the next loader
        final int retries = loader.getRetryCount();
        loader = new NativeAdLoader(app, data, AbstractNativeAd.NativeAdSize.Small, container, listener);
        loader.setRetryCount(retries);
        loader.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error 1001", events.get(1));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void adMobAdGoesThroughItsOwnNetwork() {
        final NativeAdsData data = new Gson().fromJson("{\"targetStarter\":\"list\",\"setterName\":\"list_ad\","
                + "\"adType\":\"AdMob\",\"enable\":true,\"placementId\":\"p2\",\"maxRetry\":0}", NativeAdsData.class);
        final NativeAdLoader loader = new NativeAdLoader(app, data, AbstractNativeAd.NativeAdSize.Inline, null, listener);
        loader.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals(true, events.get(0).startsWith("error"));
        assertFalse(loader.isLoaded());
    }
}
