package com.evririo.lockscreen.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.Application;
import com.evririo.magazinesdk.Magazine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The magazine's shortcut switch reaches the lock screen's setting and the SDK; a newer recommendation
 * version asks the customization for recommendations again, an older one is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsReceiversTest {

    @Test
    public void magazineShortcutSwitchIsStoredAndApplied() {
        final Context app = RuntimeEnvironment.getApplication();
        Application.getInstance().getComponentProvider().appPreferences.magazineShortcutAvailable.set(true);

        switchShortcut(app, true);
        assertTrue(Application.getInstance().getShortcutComponent().isShortcutEnabled());
        assertTrue(Magazine.isServerSyncEnabled(app));

        switchShortcut(app, false);
        assertFalse(Application.getInstance().getShortcutComponent().isShortcutEnabled());
        assertFalse(Magazine.isServerSyncEnabled(app));
    }

    private static void switchShortcut(Context app, boolean enabled) {
        app.sendBroadcast(new Intent("com.evririo.magazinesdk.shortcut.MAGAZINE_SHORTCUT_STATE_ACTION")
                .setPackage(app.getPackageName())
                .putExtra("com.evririo.magazinesdk.shortcut.EXTRA_MAGAZINE_SHORTCUT_ENABLED", enabled));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerRecommendationVersionAsksForRecommendations() throws Exception {
        // the receiver keeps the preferences of the first application it ran in
        final Field cached = RecommendationSyncReceiver.class.getDeclaredField("cachedPreferences");
        cached.setAccessible(true);
        cached.set(null, null);
        final Context app = RuntimeEnvironment.getApplication();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("last_synced_recommendation_version", 5).putBoolean("is_recommendation_needed", false)
                .commit();

        sync(app, "4");
        assertFalse(prefs.getBoolean("is_recommendation_needed", false));

        sync(app, "7");
        assertEquals(7, prefs.getInt("last_synced_recommendation_version", -1));
        assertTrue(prefs.getBoolean("is_recommendation_needed", false));
    }

    private static void sync(Context app, String version) {
        app.sendBroadcast(new Intent().setClass(app, RecommendationSyncReceiver.class)
                .putExtra("last_synced_recommendation_version", version));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
