package com.evririo.lockscreen.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.LockerActivity;

import org.junit.Test;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home goes to the launcher chosen for after unlock, or back to the lock screen while it shows. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void homeGoesToTheLauncherChosenForAfterUnlock() {
        final ComponentName other = new ComponentName("org.example.home", "org.example.home.Home");
        final IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, home);
        final Intent chosen = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setComponent(other);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("launcher_after_unlock", chosen.toUri(0)).commit();

        LockerActivity.setShowing(false);
        final Launcher launcher = Robolectric.buildActivity(Launcher.class).create().get();
        // the first route after boot waits a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        final Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(other, started.getComponent());
    }

    @Test
    public void homeWhileTheLockScreenShowsReturnsToIt() {
        Robolectric.buildActivity(LockerActivity.class, new Intent().putExtra("origin", "NA")).setup();
        shadowOf(Looper.getMainLooper()).idle();

        final Launcher launcher = Robolectric.buildActivity(Launcher.class).create().get();

        final Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), started.getComponent().getClassName());
    }
}
