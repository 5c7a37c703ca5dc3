package com.evririo.lockscreen.treasurebox;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A gift from the server is shown on the lock screen inactive, turns active when its timer ends,
 * and its state is kept when the lock screen pauses.
 */
@RunWith(RobolectricTestRunner.class)
public class TreasureBoxTest {

    @Test
    public void giftIsShownInactiveThenActiveInItsTimeWindows() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final ActivityController<LockerActivity> locker =
                Robolectric.buildActivity(LockerActivity.class, new Intent().putExtra("origin", "NA")).setup();

        final GeneralSetter setter = new GeneralSetter();
        setter.setName("gift1");
        setter.setTitle("A gift");
        setter.setEnable(true);
        // the server gives the appear time in local wall-clock millis: two seconds from now
        final long now = System.currentTimeMillis();
        final long appearAt = now + TimeZone.getDefault().getOffset(now) + 2000;
        setter.setData("{\"giftIconInactive\":\"http://127.0.0.1:1/inactive.png\","
                + "\"giftIconActive\":\"http://127.0.0.1:1/active.png\",\"giftAppearAt\":" + appearAt + ","
                + "\"giftTimerInactive\":5000,\"giftTimerActive\":60000,\"clickUrl\":\"startdrawer://settings\"}");
        final Gift gift = Gift.fromSetter(new Gson(), setter);
        GiftStore.getInstance(app).save(gift, true);
        settle();
        assertEquals(Gift.State.PENDING, GiftStore.getInstance(app).getState(gift));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        locker.pause();
        settle();
        assertEquals(Gift.State.INACTIVE, GiftStore.getInstance(app).getState(gift));

        locker.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        locker.pause();
        settle();
        assertEquals(Gift.State.ACTIVE, GiftStore.getInstance(app).getState(gift));
        locker.stop().destroy();
    }

    /** Lets the store's background load and save finish and post back. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(60, TimeUnit.SECONDS);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
