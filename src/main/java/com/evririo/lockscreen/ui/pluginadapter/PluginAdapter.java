/*
 * Gathers the lock-screen plugins that PluginPreferences reports as enabled and refreshes their
 * state on resume. After notifying the base listeners, it invalidates the SurfaceView so that it
 * redraws. Callers get the plugin list only as a copy.
 */
package com.evririo.lockscreen.ui.pluginadapter;

import android.app.Activity;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.surface.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public final class PluginAdapter extends BaseChildAdapter {
    private final List<ILockScreenPlugin> plugins = new ArrayList<ILockScreenPlugin>();
    private final SurfaceView surfaceView;
    @Deprecated
    private final LockerActivity.PluginViewType pluginViewType = LockerActivity.PluginViewType.Carousel;

    public PluginAdapter(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void addPlugin(ILockScreenPlugin plugin) {
        if (plugin != null) {
            // Every non-null plugin gets its enabled flag set from preferences, but only enabled
            // ones are kept. The list is not checked for duplicates, so adding the same plugin
            // twice stores it twice.
            boolean isActive = PluginPreferences.isPluginEnabledWithDefaults(Application.getInstance(), plugin);
            plugin.setEnabled(isActive);
            if (isActive) {
                plugins.add(plugin);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        surfaceView.invalidateView();
    }
    

    public void onResume(Activity activity) {
        for (ILockScreenPlugin plugin : plugins) {
            plugin.updatePluginState();
        }
        // Runs after every plugin's state update, so the listeners and the redraw see refreshed
        // plugins.
        notifyDataSetChanged();
    }
    

    /** get the plugins assigned to this carousel adapter
     *
     * @return an copy of the internal list of plugins
     */
    public List<ILockScreenPlugin> getPlugins() {
        return new ArrayList<ILockScreenPlugin>(plugins);
    }

}
