package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusBarNotificationPluginTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void notificationsPostedToTheListenerAreRowsOfThePlugin() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // listener access granted; the mode is the settings' default, "show all"
        final ComponentName listener = new ComponentName(app, NotificationService.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        final NotificationService service = Robolectric.setupService(NotificationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(listener,
                service.onBind(new Intent(app.getString(R.string.action_bind))));

        final StatusBarNotificationPlugin plugin = (StatusBarNotificationPlugin)
                PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.statusbarnotifications");
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(service).addActiveNotification("com.example.chat", 1,
                new Notification.Builder(app, "messages").setContentTitle("Ann").setContentText("Hello").build());
        shadowOf(service).addActiveNotification("com.example.mail", 2,
                new Notification.Builder(app, "mail").setContentTitle("Bob").setContentText("Invoice").build());
        final StatusBarNotification[] posted = service.getActiveNotifications();
        service.onNotificationPosted(posted[0]);
        service.onNotificationPosted(posted[1]);
        PluginsTestSupport.idleUntil(() -> plugin.getNotificationsContainer().getChildCount() == 2);
        assertEquals(2, plugin.getNotification(0).getCount());

        service.onNotificationRemoved(posted[0]);
        PluginsTestSupport.idleUntil(() -> plugin.getNotificationsContainer().getChildCount() == 1);
    }
}
