package com.evririo.lockscreen;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Before each test's application is made, forgets the lock screen that an earlier test left open. Work that the
 * earlier test's threads post late (LockerActivity.scheduleRefresh) would otherwise run on that lock screen and
 * its application while the new one starts, and wait on that application's services for good.
 */
public class StaleLockScreenReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // the sandbox's own class, as the tests see it
            final Field current = Class.forName(LockerActivity.class.getName(), false,
                    Thread.currentThread().getContextClassLoader()).getDeclaredField("currentActivity");
            current.setAccessible(true);
            current.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
