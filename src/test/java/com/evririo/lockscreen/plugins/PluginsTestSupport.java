package com.evririo.lockscreen.plugins;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedManager;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssProviderIntentService;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssServerData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the app's background work and clears the process-wide singletons between tests.
 */
public final class PluginsTestSupport {

    private PluginsTestSupport() {
    }

    /**
     * Hands the RSS service the feeds of one drawer at these addresses, as the customization sends them, and waits
     * until they are stored.
     */
    public static void insertServerFeeds(final RssPluginId drawer, final String... urls) throws Exception {
        final ArrayList<RssServerData> feeds = new ArrayList<>();
        for (String url : urls) {
            final RssServerData data = new RssServerData();
            data.mName = data.mTitle = url;
            data.mDescription = data.mIconUrl = "";
            data.mUrl = url;
            data.mPluginId = drawer.getId();
            data.mIsEnabled = data.mIsToggle = data.mIsVisible = true;
            feeds.add(data);
        }
        Robolectric.buildIntentService(RssProviderIntentService.class,
                new Intent("insert_feeds_from_server").putParcelableArrayListExtra("feeds", feeds)).create().startCommand(0, 1);
        idleUntil(() -> new FeedManager(RuntimeEnvironment.getApplication(), drawer.getId()).getFeeds().size() >= urls.length);
    }

    /**
     * Installs an external plugin app's service (EVRIRIO_PLUGIN) that answers the settings request with a
     * "Weather" plugin, as a plugin app does over its Messenger.
     */
    public static void installWeatherPluginService(ComponentName service) {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("EVRIRIO_PLUGIN"));
        // the service answers the settings request (100) with its settings
        final Handler pluginSide = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message request) {
                final Bundle settings = new Bundle();
                settings.putString("title1", "Weather");
                settings.putString("itemText", "Sunny");
                settings.putParcelable("starterIcon1", null);
                settings.putParcelable("settingIcon", null);
                settings.putInt("contentTemplate", 0);
                final Message reply = Message.obtain(null, 100);
                reply.getData().putParcelable("settings", settings);
                try {
                    request.replyTo.send(reply);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(service, new Messenger(pluginSide).getBinder());
    }

    /**
     * Installs an app with a launcher activity, as the device's app lists find it.
     */
    public static void installLaunchableApp(String packageName, String label) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        info.applicationInfo.enabled = true;
        final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        final ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /**
     * Installs a theme package whose activity answers the given lookup action, as a theme app does.
     */
    public static void installTheme(PackageInfo info, String lookupAction) {
        final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        final ComponentName lookup = new ComponentName(info.packageName, info.packageName + ".Lookup");
        packages.addActivityIfNotPresent(lookup);
        final IntentFilter filter = new IntentFilter(lookupAction);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(lookup, filter);
    }

    /**
     * Runs the main looper (its clock 50 ms a step) until the condition holds; background threads
     * go on meanwhile.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // real time keeps up with the looper clock, for code that compares System.currentTimeMillis
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /**
     * The next request that the server got, waited for 30 s at the most.
     */
    public static RecordedRequest takeRequest(MockWebServer server) throws InterruptedException {
        final RecordedRequest request = server.takeRequest(30, TimeUnit.SECONDS);
        if (request == null) {
            fail("no request came to " + server.url("/") + " within 30 s");
        }
        return request;
    }

    /**
     * Waits until the work on the app's serial executor and pool has ended, and runs what it posted to the main
     * thread, so that none of it runs on into the next test: Robolectric runs the main thread's queue while it sets
     * up the next test, before that test has an application.
     */
    public static void awaitExecutors() throws Exception {
        try {
            ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            fail("the app's serial executor still runs a task after 30 s");
        }
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ExecutorsController.INSTANCE.QUEUE_EXECUTOR;
        final long end = System.currentTimeMillis() + 30000;
        while (pool.getActiveCount() > 0) {
            if (System.currentTimeMillis() > end) {
                fail(pool.getActiveCount() + " tasks still run on the app's pool after 30 s");
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (pool.getActiveCount() > 0) {
            awaitExecutors();
        }
    }

    /**
     * Waits until the application's plugin registry holds the plugin of the given key.
     */
    public static ILockScreenPlugin awaitPlugin(final String key) throws Exception {
        ensureCurrentApplication();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PluginsController.getDefaultInstance().getPluginByKey(key) != null;
            }
        });
        return PluginsController.getDefaultInstance().getPluginByKey(key);
    }

    /**
     * A test that ran before in this process may have left the registry of its own application; then
     * the registry is built again, as the application's start does, for this test's application.
     */
    private static void ensureCurrentApplication() throws Exception {
        final Field contextField = PluginsController.class.getDeclaredField("context");
        contextField.setAccessible(true);
        if (contextField.get(PluginsController.getDefaultInstance()) != RuntimeEnvironment.getApplication()) {
            resetAll();
            PluginsController.getInstance(RuntimeEnvironment.getApplication()).buildPlugins();
        }
    }

    /**
     * Nulls the static instance field of each class, so the next test's application builds anew.
     */
    public static void resetSingletons(String... classNames) throws Exception {
        for (String className : classNames) {
            resetStatic(className, "instance");
        }
    }

    private static void resetStatic(String className, String fieldName) throws Exception {
        final Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void resetAll() throws Exception {
        awaitExecutors();
        resetSingletons("com.evririo.lockscreen.plugins.controller.PluginsController",
                "com.evririo.lockscreen.plugins.interstitials.InterstitialsManager",
                "com.evririo.lockscreen.plugins.musicplayer.MusicPlayer",
                "com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao");
        // the plugin settings keep the first application's preferences
        resetStatic("com.evririo.lockscreen.settings.PluginPreferences", "sharedPreferences");
        resetFileProvider();
    }

    /**
     * FileProvider keeps the folders of the first application that shared a file through it, for the
     * process; the next test's application has folders of its own.
     */
    public static void resetFileProvider() throws Exception {
        final Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
