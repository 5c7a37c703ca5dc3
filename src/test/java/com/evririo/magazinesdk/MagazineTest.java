package com.evririo.magazinesdk;

import android.app.Application;
import android.content.Intent;

import com.evririo.magazinesdk.notifications.NotificationsService;
import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.synchronization.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagazineTest {

    @Test
    public void initializeKeepsTheActivationStartsTheServicesAndSwitchesPersist() throws Exception {
        SdkTestSupport.resetSingletons();
        Application context = RuntimeEnvironment.getApplication();
        Magazine.initialize(context, "publisher-1", "key-1", null, null);

        assertEquals("key-1", DeviceInfo.getInstance(context).getActivationKey());
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(NotificationsService.class.getName())
                && started.contains(SyncService.class.getName()));
        // no server has accepted the activation yet
        assertFalse(Magazine.isFullVersionActive(context) || Magazine.isTrialVersionActive(context));

        Magazine.setSyncEnabled(context, false);
        Magazine.setSyncEnabled(context, true);
        assertTrue(SyncService.isSyncEnabled(context));
        assertEquals(50, context.getSharedPreferences("com.evririo.magazinesdk.SYNCHRONIZATION", 0)
                .getInt("customization_number_of_retries_after_disabled", -1));
    }
}
