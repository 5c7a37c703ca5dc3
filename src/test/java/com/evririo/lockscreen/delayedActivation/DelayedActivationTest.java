package com.evririo.lockscreen.delayedActivation;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ActivationMode;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.component.ComponentsProvider;
import com.evririo.lockscreen.customization.CustomizationConnector;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.start.server.recommender.model.AbstractSetter;
import com.evririo.start.server.recommender.model.GeneralSetter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In suspended mode a reminder notification comes at each planned time; tapping it opens the lock
 * screen and turns the locker on. Out of suspended mode nothing is planned.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayedActivationTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ComponentsProvider settings;

    @Before
    public void plan() {
        settings = Application.getInstance().getComponentProvider();
        // four reminders an hour apart, the first an hour after the app was first opened
        settings.conditionalPreferences.minutesTillFirstActivation.set(60);
        settings.conditionalPreferences.minutesBetweenActivations.set(60);
        settings.conditionalPreferences.numberOfIterations.set(4);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(app.getString(R.string.first_application_open_date_key), System.currentTimeMillis()).commit();
    }

    /**
     * The application's start loads the plugins in the background; a test that ends first would have
     * that work post to the main thread while the next test's application is made.
     */
    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void reminderShowsAndItsTapTurnsTheLockScreenOn() {
        Application.getInstance().setLockerEnabled(ActivationMode.SUSPENDED, Application.From.SUSPENDED_MODE, true);
        ActivationScheduler.setSuspended(true);
        settings.preferences.suspendedModeEnabled.set(true);

        send("delayed_event_notification_bar");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        send("com.evririo.lockscreen.ENABLE_START_FROM_ACTIVATION_INTENT");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertFalse(settings.appPreferences.suspendedMode.get());
        final Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(LockerActivity.class, opened).setup().pause().stop().destroy();
        // the locker is on, so the next screen-off locks; the delayed activation hears of it
        assertTrue(Application.getInstance().isLockerEnabled());
        boolean told = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "com.evririo.lockscreen.USER_PRESSED_APP_ICON".equals(sent.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void nothingIsPlannedOutOfSuspendedMode() {
        ActivationScheduler.setSuspended(false);
        new ActivationScheduler(app).scheduleNext();
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void aDisabledServerSetterPlansTheAppsDefaultReminders() {
        ActivationScheduler.setSuspended(true);
        final GeneralSetter setter = new GeneralSetter();
        setter.setName("delayed_activation");
        setter.setDataType("DELAYED_ACTIVATION_EVENT");
        setter.setEnable(false);
        setter.setData("{\"timeToFirstActivation\":30,\"timeBetweenEvents\":30,\"numberOfIterations\":2}");
        CustomizationConnector.create(Application.getInstance())
                .processRecommendations(Collections.<AbstractSetter>singletonList(setter), false);
        shadowOf(Looper.getMainLooper()).idle();

        final long firstOpen = PreferenceManager.getDefaultSharedPreferences(app)
                .getLong(app.getString(R.string.first_application_open_date_key), -1);
        final int firstMinutes = Integer.parseInt(app.getString(R.string.delay_activation_minutes_till_first_activation));
        assertEquals(firstOpen + firstMinutes * 60000L,
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
        // the settings outlive the test's application
        ActivationScheduler.setSuspended(false);
    }

    private void send(String action) {
        new DelayedActivationBroadcastReceiver().onReceive(app, new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
