package com.evririo.lockscreen.ads;

import android.content.Intent;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen fetches the server's image ad, which is shown once every N counted events on the lock
 * screen; the next ad is fetched and waits out the delay between ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayCounterTest {

    @Test
    public void imageAdShowsOnTheNthEventAndNotAgainBeforeItsDelay() throws Exception {
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // the app's other clients may reach this port too; only the ad zone's form is answered
                return "POST".equals(request.getMethod()) && request.getPath().startsWith("/ads/")
                        && request.getBody().readUtf8().startsWith("zoneid=0&")
                        ? new MockResponse().setBody("{\"render\":[{\"type\":\"image\",\"data\":"
                                + "\"http://127.0.0.1:8080/ads/ad.png\",\"notify\":[]}],"
                                + "\"action\":[{\"type\":\"wap\",\"data\":\"http://127.0.0.1:8080/ads/click\"}],"
                                + "\"advs\":[{\"render\":0}],\"menu\":[[{\"action\":0}]]}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        try {
            final AdDisplayCounter counter = AdDisplayCounter.getInstance();
            // a fresh process holds no ad
            counter.setDisplayState(null);
            counter.setEnabled(true);
            counter.setCounterMax(1, 3);
            final ActivityController<LockerActivity> controller =
                    Robolectric.buildActivity(LockerActivity.class, new Intent().putExtra("origin", "NA")).setup();
            final LockerActivity locker = controller.get();
            PluginsTestSupport.idleUntil(() -> counter.getDisplayState() != null);
            final ImageAd ad = (ImageAd) counter.getDisplayState();
            assertEquals("http://127.0.0.1:8080/ads/ad.png", ad.imageUrl);
            shadowOf(locker).clearNextStartedActivities();

            Intent shown = null;
            for (int i = 0; i < 3 && shown == null; i++) {
                counter.updateCounter(locker, 1);
                shown = shadowOf(locker).getNextStartedActivity();
            }
            assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());

            final AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, shown).setup().get();
            assertFalse(ad.readyToShow);
            assertTrue(adActivity.getWindow().getDecorView().findViewById(android.R.id.content) != null);

            // the next ad is fetched, but the delay between ads holds it back
            PluginsTestSupport.idleUntil(() -> counter.getDisplayState() != ad);
            assertTrue(counter.getDisplayState().readyToShow);
            for (int i = 0; i < 6; i++) {
                counter.updateCounter(locker, 1);
            }
            assertNull(shadowOf(locker).getNextStartedActivity());
            controller.pause().stop().destroy();
        } finally {
            // later tests' lock screens fetch no ad from their own servers on this port
            AdDisplayCounter.getInstance().setEnabled(false);
            server.shutdown();
        }
    }
}
