package com.evririo.lockscreen.plugins.rss;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The RSS settings screen edits the drawer its "drawer_id" names; a drawer the app does not have
 * closes the screen instead of failing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void unknownDrawerClosesTheScreen() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("drawer_id", 99);
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
