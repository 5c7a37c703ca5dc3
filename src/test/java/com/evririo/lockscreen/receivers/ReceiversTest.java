package com.evririo.lockscreen.receivers;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.GCMIntentService;
import com.evririo.lockscreen.ManagerServiceTest;
import com.evririo.lockscreen.WebBasedConfigurationHandler;

import com.evririo.lockscreen.plugins.PluginsTestSupport;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The install referrer lands in the utm preferences, a web configuration applies its setters, a GCM push
 * shows as a notification.
 */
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
    public void webConfigurationAppliesTheRecommenderSetters() throws Exception {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        final JsonObject setter = new JsonObject();
        setter.addProperty("@class", "com.evririo.start.server.recommender.model.GeneralSetter");
        setter.addProperty("name", "configuration");
        setter.addProperty("probability", 1.0);
        setter.addProperty("dataType", "CONFIGURATION_STRING");
        setter.addProperty("data", "{\"key\":\"web_configuration_test_key\",\"value\":\"from the web\"}");
        final JsonArray recommendations = new JsonArray();
        recommendations.add(setter);
        final JsonObject response = new JsonObject();
        response.add("recommendations", recommendations);
        final Intent intent = new Intent(app, WebBasedConfigurationHandler.class)
                .setData(Uri.parse(URLEncoder.encode(response.toString(), "UTF-8")));

        Robolectric.buildService(WebBasedConfigurationHandler.class, intent).create().startCommand(0, 1);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PluginsTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "from the web".equals(prefs.getString("web_configuration_test_key", null));
            }
        });
    }

    @Test
    public void webConfigurationHandlerRestartedWithoutAnIntentDoesNotCrash() {
        // a sticky service that the system restarts gets a null intent
        Robolectric.buildService(WebBasedConfigurationHandler.class).create().get().onStartCommand(null, 0, 1);
    }

    @Test
    public void gcmPushShowsNotification() {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("type", "news").putExtra("url", "http://127.0.0.1/a").putExtra("message", "Hello"));
        shadowOf(Looper.getMainLooper()).idle();
        final Intent service = ManagerServiceTest.nextStartedService(app, GCMIntentService.class);

        Robolectric.buildIntentService(GCMIntentService.class, service).handleIntent();

        final NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Hello", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }
}
