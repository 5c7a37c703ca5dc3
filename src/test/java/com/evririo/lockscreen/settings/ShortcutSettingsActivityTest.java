package com.evririo.lockscreen.settings;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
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
        PluginsTestSupport.installLaunchableApp("com.example.mail", "Mail");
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
}
