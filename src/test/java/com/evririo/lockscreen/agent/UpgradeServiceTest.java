package com.evririo.lockscreen.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.start.server.recommender.model.UpgradeData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The upgrade service downloads the APK that the server's upgrade names and opens the package installer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {

    @Test
    public void upgradeIsDownloadedAndHandedToTheInstaller() throws Exception {
        final MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("apk-bytes"));
        server.start();
        try {
            final Application application = RuntimeEnvironment.getApplication();
            final UpgradeData data = new Gson().fromJson("{\"availableVersion\":999,\"url\":\""
                    + server.url("/app.apk") + "\"}", UpgradeData.class);
            final Intent intent = UpgradeService.createUpgradeIntent(application, data);

            final ServiceController<UpgradeService> service = Robolectric.buildService(UpgradeService.class, intent).create();
            service.get().onHandleIntent(intent);
            service.destroy();

            final Intent install = shadowOf(application).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // the installer reads the APK through the app's FileProvider, with the permission the intent grants
            assertEquals("content", install.getData().getScheme());
            assertEquals("com.evririo.angrybirdsstart.provider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            final InputStream apk = application.getContentResolver().openInputStream(install.getData());
            assertEquals("apk-bytes", new Buffer().readFrom(apk).readUtf8());
        } finally {
            server.shutdown();
            PluginsTestSupport.resetFileProvider();
        }
    }
}
