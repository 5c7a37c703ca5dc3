package com.evririo.lockscreen;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.view.WindowManager;

import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens that only pass: the splash that screen on opens (black, over the keyguard) and the blank screen
 * close at once; the suspended mode screen starts the delayed activation's count, which turns the lock
 * screen to passive.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void splashOnScreenOnAndBlankScreenCloseAtOnce() {
        final Application app = Application.getInstance();
        app.setLockerEnabled(ActivationMode.ACTIVE, Application.From.SETTINGS, false);
        app.getComponentProvider().appPreferences.splashOnScreenOn.set(true);
        final ServiceController<ManagerService> manager = Robolectric.buildService(ManagerService.class,
                ManagerServiceTest.nextStartedService(app, ManagerService.class)).create().startCommand(0, 1);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened
        }

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        final Intent splash = shadowOf(app).getNextStartedActivity();
        assertNotNull(splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        manager.destroy();

        final ActivityController<SplashActivity> splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).create();
        assertTrue(splashScreen.get().isFinishing());
        assertEquals(Color.BLACK, ((ColorDrawable) splashScreen.get().getWindow().getDecorView().getBackground()).getColor());
        final int flags = splashScreen.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        splashScreen.destroy();

        final ActivityController<BlankActivity> blank = Robolectric.buildActivity(BlankActivity.class).create();
        assertTrue(blank.get().isFinishing());
        blank.destroy();
    }

    @Test
    public void suspendedModeScreenTurnsTheLockScreenPassive() {
        final Application app = Application.getInstance();
        app.setLockerEnabled(ActivationMode.SUSPENDED, Application.From.SETTINGS, false);

        final ActivityController<SuspendedModeActivity> suspended = Robolectric.buildActivity(SuspendedModeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivationMode.PASSIVE, app.getActivationMode());
        suspended.pause().stop().destroy();
    }
}
