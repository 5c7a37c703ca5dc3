package com.evririo.magazinesdk.notifications;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evririo.magazinesdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutManagerTest {

    @Test
    public void shortcutShowsWhenTheUserIsPresentAndASwipeOpensTheMagazine() throws Exception {
        SdkTestSupport.resetSingletons();
        Application context = RuntimeEnvironment.getApplication();
        // what a sync that made the magazine available leaves behind
        context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_SHORTCUT", 0).edit()
                .putBoolean("shortcut_available_key", true).apply();
        context.getSharedPreferences("com.evririo.magazinesdk.URL", 0).edit()
                .putString("url_key", "http://127.0.0.1:8080/magazine/").apply();
        context.getSharedPreferences("com.evririo.magazinesdk.SYNCHRONIZATION", 0).edit()
                .putLong("last_syccessfull_sync_utc", System.currentTimeMillis()).apply();
        NotificationsService.setShortcutEnabled(context, true);
        NotificationsService service = Robolectric.buildService(NotificationsService.class).create().get();

        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ShortcutManager shortcut = service.shortcutController;
        assertNotNull(shortcut.mShortcutView.getParent());

        long now = SystemClock.uptimeMillis();
        shortcut.onDown();
        shortcut.onScroll(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 500, 0),
                MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 200, 510, 0));
        shortcut.onUp();

        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(ShortcutActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/magazine/", opened.getStringExtra("magazine_url_bundle_key"));
    }
}
