package com.evririo.lockscreen.ads;

import android.content.Intent;
import android.os.Looper;

import com.evririo.lockscreen.LockerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's image ad is shown once every N counted events on the lock screen, then waits. */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayCounterTest {

    @Test
    public void imageAdShowsOnTheNthEventAndNotAgainBeforeItsDelay() {
        final ActivityController<LockerActivity> controller =
                Robolectric.buildActivity(LockerActivity.class, new Intent().putExtra("origin", "NA")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final LockerActivity locker = controller.get();
        final AdDisplayCounter counter = AdDisplayCounter.getInstance();
        final ImageAd ad = new ImageAd("http://127.0.0.1:1/ad.png", "http://127.0.0.1:1/click", new ArrayList<String>());
        ad.notifyLoaded(null);
        counter.setDisplayState(ad);
        counter.setEnabled(true);
        counter.setCounterMax(1, 3);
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

        // a second ad is ready, but the delay between ads holds it back
        ad.notifyLoaded(null);
        for (int i = 0; i < 6; i++) {
            counter.updateCounter(locker, 1);
        }
        assertNull(shadowOf(locker).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
