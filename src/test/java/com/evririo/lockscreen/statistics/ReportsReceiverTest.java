package com.evririo.lockscreen.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evririo.lockscreen.ExecutorsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A report broadcast lands in the user actions log that the customization sync uploads. */
@RunWith(RobolectricTestRunner.class)
public class ReportsReceiverTest {

    @Test
    public void reportBroadcastIsRecordedAsAUserAction() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final Intent report = new Intent("com.evririo.lockscreen.report.action")
                .putExtra("category_key", "Theme")
                .putExtra("event_key", "Opened")
                .putExtra("package_name", "org.example.theme");
        app.sendBroadcast(report);
        shadowOf(Looper.getMainLooper()).idle();
        // the log is written on the serial executor
        ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(60, TimeUnit.SECONDS);

        final String actions = UserActionsReporter.getInstance().getActions();
        assertTrue(actions, actions.contains("Theme:Opened:org.example.theme"));
    }
}
