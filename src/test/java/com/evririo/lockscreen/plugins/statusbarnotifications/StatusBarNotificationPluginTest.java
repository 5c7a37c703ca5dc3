package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusBarNotificationPluginTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void allNotificationsModeListsWhatTheListenerServiceHolds() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ComponentName listener = new ComponentName(app, NotificationService.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        final NotificationService service = Robolectric.setupService(NotificationService.class);
        shadowOf(service).addActiveNotification("com.example.chat", 1,
                new Notification.Builder(app, "messages").setContentTitle("Ann").setContentText("Hello").build());
        shadowOf(app).setComponentNameAndServiceForBindService(listener,
                service.onBind(new Intent(app.getString(R.string.action_bind))));

        final StatusBarNotificationPlugin plugin = (StatusBarNotificationPlugin)
                PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.statusbarnotifications");
        plugin.setNotificationState(app.getString(R.string.show_all_notifications_value));

        // bound, the adapter loads the active notifications (message 5) and the plugin counts them
        PluginsTestSupport.idleUntil(() -> plugin.getNotification(0).getCount() == 1);
    }
}
