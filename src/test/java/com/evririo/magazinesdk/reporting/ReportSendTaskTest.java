package com.evririo.magazinesdk.reporting;

import android.app.Application;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.magazinesdk.SdkTestSupport;
import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.task.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportSendTaskTest {

    @Test
    public void queuedEventIsStoredThenPostedAsJsonAndRemoved() throws Exception {
        SdkTestSupport.resetSingletons();
        final Application context = RuntimeEnvironment.getApplication();
        Environment environment = Environment.load(context);
        environment.suid = "user-1";
        environment.save(context);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start();
        context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_CUSTOMIZATION_CONFIG_DATA_STORAGE", 0).edit()
                .putString("sdk_reporting_server_url_key", server.url("/report/").toString()).apply();

        ReportingManager.startEvent(context, "notificationClick").put("notification_id", "c1").send();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        final ReportingCache cache = ReportingCache.getInstance(context);
        SdkTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DatabaseUtils.queryNumEntries(cache.dbHelper.getReadableDatabase(), "events") == 1;
            }
        });

        ReportSendTask task = new ReportSendTask(context);
        task.executeSync();
        assertEquals(BackgroundTask.TaskState.SUCCEEDED, task.state);
        RecordedRequest request = PluginsTestSupport.takeRequest(server);
        assertEquals("user-1", request.getHeader("userId"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.startsWith("[{\"event\":\"notificationClick\"") && body.contains("\"notification_id\":\"c1\""));
        assertEquals(0, DatabaseUtils.queryNumEntries(cache.dbHelper.getReadableDatabase(), "events"));
        server.shutdown();
    }
}
