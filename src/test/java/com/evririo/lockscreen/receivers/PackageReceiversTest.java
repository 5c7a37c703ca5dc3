package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;

import com.evririo.lockscreen.ActivationMode;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ManagerServiceTest;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssProviderIntentService;
import com.evririo.lockscreen.settings.AppListHelper;
import com.evririo.lockscreen.settings.AppSelectDialog;
import com.evririo.lockscreen.settings.LeafShortcut;
import com.evririo.lockscreen.settings.ShortcutSettingsActivity;
import com.evririo.lockscreen.theme.ThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PACKAGE_ADDED and PACKAGE_REMOVED as the system sends them: an installed theme becomes the lock screen's
 * theme and its removal falls back to the built-in one; an installed external plugin app is discovered; an
 * installed RSS plugin opens and hands its feed on; an installed app is offered in the shortcut picker.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiversTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void installedThemeIsSetAndItsRemovalFallsBack() throws Exception {
        final Application app = Application.getInstance();
        app.setLockerEnabled(ActivationMode.ACTIVE, Application.From.SETTINGS, false);
        final ThemeManager themes = app.getThemeManager();
        final String theme = "com.evririo.lockscreen.theme.blue";
        final ShadowPackageManager packages = shadowOf(app.getPackageManager());
        final PackageInfo info = new PackageInfo();
        info.packageName = theme;
        PluginsTestSupport.installTheme(info, ThemeManager.ACTION_LOOKUP);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened
        }

        send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + theme)));
        assertEquals(theme, themes.getSavedPackageName());
        final Intent locker = shadowOf(app).getNextStartedActivity();
        assertNotNull(locker);
        assertEquals(LockerActivity.class.getName(), locker.getComponent().getClassName());

        // the theme's own look cannot load here: the lock screen keeps the built-in theme until it is removed
        themes.setDirty(false);
        packages.deletePackage(theme);
        send(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + theme)));
        assertTrue(themes.isDirty());
        assertSame(themes.getDefaultTheme(), themes.getCurrentTheme());
    }

    @Test
    public void installedPluginAppIsDiscovered() throws Exception {
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        final Application app = Application.getInstance();
        app.setLockerEnabled(ActivationMode.ACTIVE, Application.From.SETTINGS, false);
        final String pluginApp = "com.evririo.lockscreen.plugin.external.weather";
        final ComponentName service = new ComponentName(pluginApp, pluginApp + ".PluginService");
        PluginsTestSupport.installWeatherPluginService(service);

        send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pluginApp)));
        PluginsTestSupport.idleUntil(
                () -> PluginsController.getDefaultInstance().getPluginByKey(service.flattenToString()) != null);
        assertEquals("Weather", PluginsController.getDefaultInstance().getPluginByKey(service.flattenToString()).getName());
    }

    @Test
    public void installedRssPluginOpensAndAddsItsFeed() throws Exception {
        final Application app = Application.getInstance();
        app.setLockerEnabled(ActivationMode.ACTIVE, Application.From.SETTINGS, false);
        final String plugin = "com.evririo.lockscreen.plugins.rss.news";
        final ComponentName main = new ComponentName(plugin, plugin + ".Main");
        final ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened
        }

        send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + plugin)));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        final Intent feed = ManagerServiceTest.nextStartedService(app, RssProviderIntentService.class);
        assertNotNull(feed);
        assertEquals("insert_feed_from_apk", feed.getAction());
        assertEquals(plugin, feed.getStringExtra("package_name"));
    }

    @Test
    public void appInstalledAfterTheStartIsOfferedInTheShortcutPicker() throws Exception {
        final Application app = Application.getInstance();
        // the app lists as the lock screen loaded them at its start
        AppListHelper.loadAllApps(app);
        final String mail = "com.example.mail";
        PluginsTestSupport.installLaunchableApp(mail, "Mail");

        send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + mail)));
        final ShortcutSettingsActivity settings = Robolectric.buildActivity(ShortcutSettingsActivity.class).setup().get();
        final ListView list = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        final int apps = LeafShortcut.Category.Apps.ordinal();
        list.performItemClick(list.getAdapter().getView(apps, null, list), apps, apps);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final ListView offered = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.apps_list);
        // row 0 frees the slot; the apps follow
        PluginsTestSupport.idleUntil(() -> offered.getAdapter().getCount() > 1);
        assertEquals(mail, ((AppSelectDialog.AppListAdapter) offered.getAdapter()).getAppInfo(1).packageName);
    }

    /**
     * Delivers the broadcast to each receiver the manifest declares for it, as the system does (Robolectric's
     * own delivery leaves out the manifest's data schemes).
     */
    private static void send(Application app, Intent intent) throws Exception {
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
