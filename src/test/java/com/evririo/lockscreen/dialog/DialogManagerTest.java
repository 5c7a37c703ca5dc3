package com.evririo.lockscreen.dialog;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.settings.SmartRateUsDialog;
import com.evririo.lockscreen.settings.UnlockCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Unlocks are counted, and the rate dialog comes at the fifth and fifteenth unlock. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    @Test
    public void rateDialogComesOnItsUnlockCount() {
        final Application app = RuntimeEnvironment.getApplication();
        final int count = UnlockCounter.getTimesUnlocked(app);
        final int target = count < 4 ? 5 : 15;
        for (int i = count + 1; i < target; i++) {
            new DialogManager(app).recheckDialogs(app);
        }
        assertNull(shadowOf(app).getNextStartedActivity());

        // the ring's unlock on the lock screen
        final LockerActivity locker =
                Robolectric.buildActivity(LockerActivity.class, new Intent().putExtra("origin", "NA")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        locker.onChildActivated(null);

        assertEquals(target, UnlockCounter.getTimesUnlocked(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && !SmartRateUsDialog.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(SmartRateUsDialog.class.getName(), started.getComponent().getClassName());
    }
}
