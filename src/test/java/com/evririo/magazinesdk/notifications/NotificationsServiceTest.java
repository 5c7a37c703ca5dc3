package com.evririo.magazinesdk.notifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evririo.magazinesdk.SdkTestSupport;
import com.evririo.magazinesdk.synchronization.SyncTask;
import com.evririo.magazinesdk.utils.BitmapCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationsServiceTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        server = SdkTestSupport.startSyncServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void syncedNotificationShowsOnItsTimerAndOpensItsReader() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        new SyncTask(context).executeSync();

        final NotificationsService service = Robolectric.buildService(NotificationsService.class).create().get();
        service.onStartCommand(new Intent(context, NotificationsService.class)
                .setAction(NotificationsService.ACTION_NOTIFICATION_TIMER_TRIGGER), 0, 1);
        final ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        SdkTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.size() == 1;
            }
        });

        // its icon was fetched, cached and is served to the notification's views
        Robolectric.setupContentProvider(NotificationImageProvider.class,
                context.getPackageName() + ".magazinesdk.NotificationImageProvider");
        String cached = null;
        for (String name : BitmapCache.getCacheDir(context).list()) {
            cached = name.equals("journal") ? cached : name;
        }
        InputStream icon = context.getContentResolver().openInputStream(
                Uri.parse("content://" + context.getPackageName() + ".magazinesdk.NotificationImageProvider/" + cached));
        assertNotNull(BitmapFactory.decodeStream(icon));

        Notification shown = notifications.getAllNotifications().get(0);
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationsService.ACTION_OPEN_NOTIFICATION, click.getAction());
        service.onStartCommand(click, 0, 2);

        Intent reader = shadowOf(context).getNextStartedActivity();
        assertEquals(NotificationReaderActivity.class.getName(), reader.getComponent().getClassName());
        NotificationReaderData data = reader.getParcelableExtra(NotificationReaderActivity.READER_NOTIFICATION_DATA_KEY);
        assertEquals("http://127.0.0.1:8080/article", data.url);
    }

    @Test
    public void syncedTimerNotificationIsDueTodayInItsWindow() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        new SyncTask(context).executeSync();

        // the notification has no day restriction and a window of the whole day
        Robolectric.buildService(NotificationsService.class).create();
        final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final long[] due = new long[1];
        SdkTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    if (alarm.operation != null && NotificationsService.ACTION_NOTIFICATION_TIMER_TRIGGER
                            .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                        due[0] = alarm.triggerAtTime;
                        return true;
                    }
                }
                return false;
            }
        });
        assertTrue(due[0] <= System.currentTimeMillis());
    }
}
