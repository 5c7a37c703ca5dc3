package com.evririo.lockscreen.receivers;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.GCMIntentService;
import com.evririo.lockscreen.ManagerServiceTest;

import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The install referrer lands in the utm preferences; a GCM push shows as a notification. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void installReferrerIsStoredAsUtmParameters() {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dmail%26utm_campaign%3Dspring%26other%3Dx"));
        shadowOf(Looper.getMainLooper()).idle();

        final SharedPreferences utm = app.getSharedPreferences("utm_prefs", 0);
        assertEquals("mail", utm.getString("utm_source", null));
        assertEquals("spring", utm.getString("utm_campaign", null));
        assertEquals(null, utm.getString("other", null));
    }

    @Test
    public void gcmPushShowsNotification() {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("type", "news").putExtra("url", "http://127.0.0.1/a").putExtra("message", "Hello"));
        shadowOf(Looper.getMainLooper()).idle();
        final Intent service = ManagerServiceTest.nextStartedService(app, GCMIntentService.class);

        Robolectric.buildIntentService(GCMIntentService.class, service).handleIntent();

        final NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Hello", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }
}
