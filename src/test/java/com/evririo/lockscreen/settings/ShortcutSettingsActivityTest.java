package com.evririo.lockscreen.settings;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutSettingsActivityTest {

    @Test
    public void anAppChosenForAnAppsSlotIsStoredThere() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        installLaunchableApp(app, "com.example.mail");
        AppListHelper.loadAllApps(app);
        ActivityController<ShortcutSettingsActivity> screen = Robolectric.buildActivity(ShortcutSettingsActivity.class).setup();
        ShortcutSettingsActivity settings = screen.get();
        ListView list = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);

        int apps = LeafShortcut.Category.Apps.ordinal();
        list.performItemClick(list.getAdapter().getView(apps, null, list), apps, apps);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView appList = (ListView) chooser.findViewById(R.id.apps_list);
        final long end = System.currentTimeMillis() + 10000;
        while (appList.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // row 0 frees the slot; row 1 is the app
        appList.performItemClick(appList.getAdapter().getView(1, null, appList), 1, 1);

        List<LeafShortcut> stored = new LeafShortcutDatabase(app).getShortcutsByName("com.example.mail");
        assertEquals(1, stored.size());
        assertEquals(LeafShortcut.Category.Apps, stored.get(0).getCategory());
        assertEquals(0, stored.get(0).getOrder());
        screen.pause().stop().destroy();
    }

    private static void installLaunchableApp(android.app.Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = "Mail";
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
