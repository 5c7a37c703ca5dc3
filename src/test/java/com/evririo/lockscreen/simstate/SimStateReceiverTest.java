package com.evririo.lockscreen.simstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * A SIM waiting for its PIN stops the locker's service; once the SIM is ready the service runs again.
 */
@RunWith(RobolectricTestRunner.class)
public class SimStateReceiverTest {

    @Test
    public void lockedSimStopsTheLockerUntilItIsReady() {
        final android.app.Application context = RuntimeEnvironment.getApplication();
        assertTrue(Application.getInstance().isLockerEnabled());
        final ShadowApplication shadowApplication = shadowOf(context);
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        while (shadowApplication.getNextStoppedService() != null) {
            // the start's own service changes are not this test's
        }

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        new SimStateReceiver().onReceive(context, new Intent("android.intent.action.SIM_STATE_CHANGED"));
        assertEquals(ManagerService.class.getName(), shadowApplication.getNextStoppedService().getComponent().getClassName());

        while (shadowApplication.getNextStartedService() != null) {
            // only what the ready SIM starts is looked at
        }
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        new SimStateReceiver().onReceive(context, new Intent("android.intent.action.SIM_STATE_CHANGED"));
        assertEquals(ManagerService.class.getName(), shadowApplication.getNextStartedService().getComponent().getClassName());
        assertNull(shadowApplication.getNextStoppedService());
    }
}
