package com.evririo.lockscreen.devoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evririo.lockscreen.Application;
import com.evririo.magazinesdk.Magazine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start initializes the magazine SDK with the shortcut's state, and the shortcut setting switches the
 * SDK's sync and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineInitializerTest {

    @Test
    public void shortcutSettingSwitchesTheMagazine() {
        final Context context = RuntimeEnvironment.getApplication();
        final MagazineInitializer magazine = Application.getInstance().getShortcutComponent();
        assertEquals(magazine.isShortcutEnabled(), Magazine.isServerSyncEnabled(context));

        magazine.onShortcutChanged(false);
        assertFalse(Magazine.isServerSyncEnabled(context));

        magazine.onShortcutChanged(true);
        assertTrue(Magazine.isServerSyncEnabled(context));
    }
}
