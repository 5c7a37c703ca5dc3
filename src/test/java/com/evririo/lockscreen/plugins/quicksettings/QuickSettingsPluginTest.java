package com.evririo.lockscreen.plugins.quicksettings;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPluginChild;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsPluginTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void soundTileFollowsTheRingerMode() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final QuickSettingsPlugin plugin =
                (QuickSettingsPlugin) PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.quicksettings");
        PluginsTestSupport.idleUntil(() -> plugin.getChild(0, LockerActivity.PluginViewType.Slider) != null);
        final Field contentView = SliderPluginChild.class.getDeclaredField("contentView");
        contentView.setAccessible(true);
        final View panel = (View) contentView.get(plugin.getChild(0, LockerActivity.PluginViewType.Slider));

        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        PluginsTestSupport.idleUntil(() -> true);

        final QuickSettingsBuilder.TileHolder tile =
                (QuickSettingsBuilder.TileHolder) panel.findViewById(R.id.sound_mode_quick_setting).getTag();
        assertEquals(app.getString(R.string.vibrate_mode_title), tile.getTextView().getText().toString());
    }
}
