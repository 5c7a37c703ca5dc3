/*
 * Backs the starter gallery screens by turning installed lock-screen plugins and loaded gallery
 * items into Plugin rows, acting on those rows, and redrawing the registered Refreshable lists.
 * resume() loads items asynchronously into galleryItems, which getAvailablePlugins reads, and
 * pause() stops the refresh that follows a load. Actions that change plugins end in refreshAll,
 * which skips the list marked by onAdapterUpdating until onAdapterUpdated clears the mark.
 * explorePlugin does its work on a queue executor and posts the refresh back to the UI thread,
 * where refreshAll must run.
 */
package com.evririo.lockscreen.plugins.startergallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.customization.CustomizationConnector;
import com.evririo.lockscreen.dataaccess.calls.DataAccessException;
import com.evririo.lockscreen.dataaccess.calls.UiThreadCallback;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.startergallery.data.GalleryRepository;
import com.evririo.lockscreen.plugins.startergallery.model.GalleryItem;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.api.RecommenderResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Presenter of the starter gallery: lists the installed plugins and the starters the gallery
 * server offers, enables them and opens them, and refreshes the registered lists on changes.
 */
public class PluginRepository {

    private static final String TAG = PluginRepository.class.getSimpleName();

    private final GalleryRepository repository;
    private final Context context;
    private final PluginsController pluginsController;
    /**
     * A LinkedHashSet refreshes lists in registration order and ignores a second registration of
     * the same list.
     */
    private final Set<Refreshable> refreshables = new LinkedHashSet<>();
    /**
     * Stays empty until the first successful load in resume, so before then getAvailablePlugins
     * returns an empty list.
     */
    private List<GalleryItem> galleryItems = Collections.emptyList();
    /**
     * The list whose own row changed a plugin; it is not refreshed for that change.
     */
    @Nullable
    private Refreshable updatingAdapter;
    /**
     * Read by the load callback, which may finish after pause; when it does, the items are still
     * stored but no list is redrawn.
     */
    private boolean resumed;

    public PluginRepository(GalleryRepository repository, Context context, PluginsController pluginsController) {
        this.repository = repository;
        this.context = context;
        this.pluginsController = pluginsController;
    }

    @NonNull
    public List<Plugin> getInstalledPlugins() {
        final List<Plugin> result = new ArrayList<>();
        for (ILockScreenPlugin plugin : pluginsController.getPlugins()) {
            result.add(new Plugin(plugin));
        }
        return result;
    }

    /**
     * The visible gallery items that are not installed.
     */
    @NonNull
    public List<Plugin> getAvailablePlugins() {
        final List<Plugin> result = new ArrayList<>();
        for (GalleryItem item : galleryItems) {
            // An item counts as installed when the controller finds a plugin whose id equals the
            // item's starter name; invisible items are dropped as well.
            if (item.isVisible() && pluginsController.getPluginById(item.getStarterName()) == null) {
                result.add(new Plugin(item));
            }
        }
        return result;
    }

    public void setEnabled(Plugin plugin, boolean enabled) {
        final ILockScreenPlugin lockScreenPlugin = plugin.getPlugin();
        // When the row has no lock-screen plugin, the call does nothing, and no list is refreshed.
        if (lockScreenPlugin != null) {
            // The preference is stored before the plugin's live state changes; then the lock
            // screen is scheduled to refresh and every list except the updating one redraws.
            PluginPreferences.setPluginEnabledWithInteraction(context, lockScreenPlugin, enabled, true);
            lockScreenPlugin.setEnabled(enabled);
            LockerActivity.scheduleRefresh();
            refreshAll();
        }
    }

    public void setNotificationsEnabled(Plugin plugin, boolean enabled) {
        final ILockScreenPlugin lockScreenPlugin = plugin.getPlugin();
        // Writes only on a real change, so toggling to the value already set stores nothing.
        if (lockScreenPlugin != null && lockScreenPlugin.isNotificationEnabled() != enabled) {
            PluginPreferences.setPluginNotificationEnabled(context, lockScreenPlugin, enabled, true);
        }
    }

    public void openPlugin(Plugin plugin) {
        launchPluginOpen(plugin);
    }

    /**
     * Opens the plugin on the lock screen; from the settings activity, that activity closes.
     */
    public void launchPluginOpen(Plugin plugin) {
        // With no lock screen activity nothing is opened, yet a settings activity below still
        // closes.
        final LockerActivity activity = LockerActivity.getCurrentActivity();
        if (activity != null) {
            activity.openPlugin(plugin.getStarterName(), 0, true);
        }
        // The lock screen itself is never finished, since the plugin was just opened on it.
        if (context instanceof Activity && !(context instanceof LockerActivity)) {
            ((Activity) context).finish();
        }
    }

    /**
     * Installs an offered starter: its setters are applied as the server's own, which adds the
     * plugin.
     */
    public void explorePlugin(Plugin plugin) {
        final GalleryItem item = plugin.getItem();
        final RecommenderResponse response = item != null ? item.getRecommendationResponse() : null;
        if (response == null) {
            Logger.w(TAG, "explorePlugin - nothing to install: " + plugin);
            return;
        }
        // The recommendations are processed off the UI thread; the refresh is posted back because
        // refreshAll touches the lists and must run on the UI thread.
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CustomizationConnector.create(Application.getInstance())
                        .processRecommendations(response.getRecommendations(), false);
                ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAll();
                    }
                });
            }
        });
    }

    public void openSettings(Plugin plugin) {
        final Intent intent = plugin.getSettingsIntent();
        if (intent != null) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public void registerRefreshable(Refreshable refreshable) {
        refreshables.add(refreshable);
    }

    public void unregisterRefreshable(Refreshable refreshable) {
        refreshables.remove(refreshable);
    }

    /**
     * Marks the list whose own change is in progress, so that refreshAll does not redraw it.
     */
    public void onAdapterUpdating(Refreshable adapter) {
        updatingAdapter = adapter;
    }

    /**
     * Clears the mark whatever list is passed, so calls must come in pairs with onAdapterUpdating.
     */
    public void onAdapterUpdated(Refreshable adapter) {
        updatingAdapter = null;
    }

    /**
     * Reloads the gallery items (from the cache, or the server when it can be reached).
     */
    @UiThread
    public void resume() {
        resumed = true;
        // Redraws at once with the items already held, then again once the load returns.
        refreshAll();
        repository.getAll().execute(new UiThreadCallback<List<GalleryItem>, DataAccessException>() {
            @Override
            public void onSuccess(@Nullable List<GalleryItem> data) {
                // Null data keeps the previous items rather than emptying the available list.
                if (data != null) {
                    galleryItems = data;
                }
                if (resumed) {
                    refreshAll();
                }
            }

            @Override
            public void onFailure(@Nullable DataAccessException failure) {
                // On failure the previous items stay and no list is redrawn.
                Logger.w(TAG, "gallery items not loaded: " + failure);
            }
        });
    }

    public void pause() {
        resumed = false;
    }

    @UiThread
    private void refreshAll() {
        // Iterates over a copy so that a list registering or unregistering during its refresh
        // cannot cause a ConcurrentModificationException.
        for (Refreshable refreshable : new ArrayList<>(refreshables)) {
            // An identity check, so only that one list instance is skipped.
            if (refreshable != updatingAdapter) {
                refreshable.refresh();
            }
        }
    }
}
