package com.evririo.lockscreen.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.theme.ThemeManager;

/**
 * Handles the broadcast sent by {@link BackgroundPickerActivity} after a custom background image is saved.
 */
public class BackgroundReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Must match the action broadcast by BackgroundPickerActivity's save task.
        if ("intent_action_save_background".equalsIgnoreCase(intent.getAction())) {
            // report the personal background to stats
            GA.getInstance(context).reportPersonalBackground(true);

            final ThemeManager mgr = Application.getInstance().getThemeManager();
            // a dynamic theme is replaced by the default theme before the custom image is applied
            if (ThemeManager.isDynamicThemePackage(mgr.getCurrentTheme().getPackageName())) {
                mgr.setTheme(mgr.getDefaultTheme().getPackageName(), context.getApplicationContext(), false);
                SharedPreferences.Editor editor = ThemeManager.getPreferences(context).edit();
                editor.putString("dynamic_theme_pkg", "old_style_background");
                editor.apply();
            }
            // Same name the save task used. This runs for every theme, after any switch to the
            // default theme, so the image goes to whatever theme is current.
            mgr.getCurrentTheme().setCustomImage("custom_background_image");
        }
    }
}
