package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ManagerService;
import com.evririo.lockscreen.ManagerServiceTest;

import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broadcast API: ENABLE and DISABLE switch the lock screen, each answered by its status. */
@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void enableAndDisableAnswerWithTheStatus() {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        final List<Boolean> statuses = new ArrayList<Boolean>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getBooleanExtra("STATUS", false));
            }
        }, new IntentFilter("com.evririo.lockscreen.STATUS_RESPONSE"));

        app.sendBroadcast(new Intent("com.evririo.lockscreen.ENABLE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isLockerEnabled());
        assertNotNull(ManagerServiceTest.nextStartedService(app, ManagerService.class));

        app.sendBroadcast(new Intent("com.evririo.lockscreen.DISABLE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isLockerEnabled());
        Intent stopped;
        do {
            stopped = shadowOf(app).getNextStoppedService();
        } while (stopped != null && !ManagerService.class.getName().equals(stopped.getComponent().getClassName()));
        assertNotNull(stopped);

        assertEquals(2, statuses.size());
        assertTrue(statuses.get(0));
        assertFalse(statuses.get(1));
    }
}
