package com.evririo.lockscreen.plugins.widgethost;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;

import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetHostPluginTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void pickedWidgetIsHostedListedInItsSettingsAndDeleted() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final WidgetHostPlugin plugin = (WidgetHostPlugin) PluginsTestSupport.awaitPlugin(WidgetHostPlugin.KEY);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ShadowAppWidgetManager shadowManager = shadowOf(appWidgetManager);
        final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        info.label = "Clock";
        shadowManager.addInstalledProvider(info);
        shadowManager.setAllowedToBindAppWidgets(true);
        final int appWidgetId = plugin.getAppWidgetHost().allocateAppWidgetId();
        assertTrue(appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider));

        // the picker's result: the widget has no configure activity, so it is added at once
        plugin.onActivityResult(3, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        assertArrayEquals(new int[] {appWidgetId},
                plugin.getSettingsIntent().getIntArrayExtra(WidgetHostPlugin.WIDGETS_IDS_EXTRAS_KEY));

        plugin.deleteWidget(appWidgetId);
        assertEquals(0, plugin.getSettingsIntent().getIntArrayExtra(WidgetHostPlugin.WIDGETS_IDS_EXTRAS_KEY).length);
    }

    @Test
    public void settingsOfAStarterWithNoPluginShowTheDefaultHeader() throws Exception {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetHostSettingsActivity.class)
                .putExtra(WidgetHostPlugin.STARTER_NAME_EXTRAS_KEY, "com.example.no_such_starter");
        final WidgetHostSettingsActivity settings =
                Robolectric.buildActivity(WidgetHostSettingsActivity.class, intent).setup().get();
        assertEquals("Widgets", ((TextView) settings.findViewById(R.id.plugin_name)).getText().toString());
    }
}
