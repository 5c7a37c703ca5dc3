package com.evririo.magazinesdk.synchronization;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.magazinesdk.Magazine;
import com.evririo.magazinesdk.SdkTestSupport;
import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.config.SyncUrl;
import com.evririo.magazinesdk.notifications.NotificationDatabase;
import com.evririo.magazinesdk.storage.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncServiceTest {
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
    public void syncStartedByInitializeStoresTheServersData() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        Magazine.initialize(context, "publisher-1", "key-1", null, Collections.singletonMap("mode", "ACTIVE"));

        Intent sync;
        do {
            sync = shadowOf(context).getNextStartedService();
        } while (!SyncService.class.getName().equals(sync.getComponent().getClassName()));
        assertEquals("com.evririo.magazinesdk.action.SYNC", sync.getAction());
        runSync(context, sync);

        RecordedRequest request = PluginsTestSupport.takeRequest(server);
        assertEquals("/magazine/sync/true/", request.getPath());
        String form = request.getBody().readUtf8();
        assertTrue(form, form.contains("publisherId=publisher-1") && form.contains("publisherKey=key-1"));

        assertEquals("user-1", Environment.load(context).suid);
        assertEquals("http://127.0.0.1:8080/magazine/?src=" + context.getPackageName() + "&mode=ACTIVE",
                SyncUrl.load(context).url);
        assertTrue(Magazine.isSyncCompleted(context));
        assertEquals("from server", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("magazine_test_key", null));
        assertEquals("magazine_sdk_notification_v2", NotificationDatabase.getInstance(context).loadNotifications().get(0).name);
    }

    @Test
    public void syncAfterARebootRunsThoughTheLastWasStoredOnTheOldClock() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        // the advertising id is the one of the last run, so only the schedule decides
        final DeviceInfo device = DeviceInfo.getInstance(context);
        device.getAccessPrefs().edit().putString("old_aid_key", device.getAdvertisingId()).apply();
        // the last sync ran an hour into the uptime before the reboot
        SyncService.getSyncPreferences(context).edit()
                .putLong("last_performed_sync_since_boot", SystemClock.elapsedRealtime() + 3600000L).apply();

        runSync(context, new Intent(context, SyncService.class).setAction("com.evririo.magazinesdk.action.SYNC"));
        assertEquals("/magazine/sync/true/", PluginsTestSupport.takeRequest(server).getPath());
    }

    @Test
    public void syncInATurkishLocaleAppliesALowerCaseConfigurationType() throws Exception {
        server.shutdown();
        server = SdkTestSupport.startSyncServer("configuration_string");
        final Application context = RuntimeEnvironment.getApplication();
        final Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            runSync(context, new Intent(context, SyncService.class).setAction("com.evririo.magazinesdk.action.SYNC"));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("from server", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("magazine_test_key", null));
    }

    /** Runs the sync that the intent asks for and waits until it has stored its result. */
    private static void runSync(final Application context, Intent sync) throws Exception {
        Robolectric.buildService(SyncService.class, sync).create().get().onStart(sync, 1);
        SdkTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SyncService.hasSyncedBefore(context) && !SyncService.isMainSyncBusy();
            }
        });
    }
}
