package com.evririo.lockscreen;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Locking on screen off, and the lock screen giving way to a ringing call and coming back after. */
@RunWith(RobolectricTestRunner.class)
public class ManagerServiceTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void screenOffShowsTheLockScreen() {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        app.setLockerEnabled(ActivationMode.ACTIVE, Application.From.SETTINGS, false);
        final Intent service = nextStartedService(app, ManagerService.class);
        assertNotNull(service);
        final ServiceController<ManagerService> manager =
                Robolectric.buildService(ManagerService.class, service).create().startCommand(0, 1);
        assertTrue(ManagerService.isRunning());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("NA", started.getStringExtra("origin"));
        manager.destroy();
    }

    @Test
    public void bootStartsTheLockScreenService() throws Exception {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        app.setLockerEnabled(ActivationMode.ACTIVE, Application.From.SETTINGS, false);
        while (shadowOf(app).getNextStartedService() != null) {
            // the services that enabling started
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        PluginsTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nextStartedService(app, ManagerService.class) != null;
            }
        });
    }

    @Test
    public void ringingCallHidesTheLockScreenAndIdleBringsItBack() throws Exception {
        // the listener keeps the context of the application that made it
        PluginsTestSupport.resetSingletons(CallStateListener.class.getName());
        final Application app = (Application) RuntimeEnvironment.getApplication();
        final ActivityController<LockerActivity> controller = Robolectric.buildActivity(LockerActivity.class).setup();
        final CallStateListener calls = CallStateListener.getInstance(app);

        calls.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());

        calls.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), started.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /** The next started service of the given class; the app starts others meanwhile. */
    public static Intent nextStartedService(Application app, Class<?> serviceClass) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null
                || !serviceClass.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }
}
