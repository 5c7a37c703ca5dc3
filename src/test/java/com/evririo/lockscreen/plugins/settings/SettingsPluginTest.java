package com.evririo.lockscreen.plugins.settings;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.settings.SettingItem;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsPluginTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void listsThePluginsAndItsCheckboxSwitchesOne() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final SettingsPlugin settings =
                (SettingsPlugin) PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.settings");
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");

        final Adapter adapter = ((ListChild) settings.getChild(0, LockerActivity.PluginViewType.Slider)).getAdapter();
        assertTrue(adapter.getCount() > 0);
        final ILockScreenPlugin listed = ((SettingItem) adapter.getItem(0)).getPlugin();
        final boolean wasEnabled = PluginPreferences.isPluginEnabledWithDefaults(context, listed);

        final View row = adapter.getView(0, null, new FrameLayout(context));
        ((CheckBox) row.findViewById(R.id.plugin_enable)).setChecked(!wasEnabled);
        assertNotEquals(wasEnabled, PluginPreferences.isPluginEnabledWithDefaults(context, listed));
    }
}
