/*
 * Holds the app's remote configuration in two SharedPreferences files: an active one that readers
 * use, and a passive one that receives each new parameter set. updateValues writes the new map
 * into the passive file and queues ConfigObserver callbacks on the UI thread. Then
 * commitPendingParams swaps the two files, broadcasts every active value in an intent, and stores
 * the swapped file names in default preferences so a new process opens the same active file.
 * loadSetting binds a setting to one key, taking the stored value first and later updates through
 * an observer.
 */
package com.evririo.lockscreen.customization;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Observable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.PluginPreferences;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Settings2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomizationManager extends Observable implements PluginPreferences {
    private static final String TAG = CustomizationManager.class.getSimpleName();

    private static CustomizationManager instance = null;
    /**
     * File names of the two preference sets; their values trade places on every commit.
     */
    private String activeParamsName = null;
    private String passiveParamsName = null;
    private Context context = null;

    /**
     * Static, so shared by every instance. It is set only while updateValues runs, and a call that
     * arrives while it is set returns without effect.
     */
    private static boolean isSaving = false;
    /**
     * True between writing the passive file and swapping it in; it decides whether the passive or
     * the active file holds the most recent values.
     */
    private static boolean isDirty = false;
    private SharedPreferences defaultPrefs;
    private SharedPreferences activePrefs;
    private SharedPreferences passivePrefs;


    /**
     * Casts to ConfigObserver, so passing any other object type throws ClassCastException.
     */
    @Override
    public void registerObserver(Object observer) {
        addListener((ConfigObserver)observer);
    }

    @Override
    public void unregisterObserver(Object observer) {
        removeListener((ConfigObserver)observer);
    }

    /**
     * A listener interface for reporting changes to the configuration params of
     * the application
     */
    public static interface ConfigObserver {
        /**
         * A method to be called when the configuration params changes.<br>
         * Note that this method should not perform any blocking operation or
         * perform a heavy task so as to prevent the one blocking all the
         * observers.
         *
         * @param newParams
         *            - the new values of the parameters
         * @param oldParams
         *            - the values of the params before the change.<br>
         *
         */
        void onConfigChanged(Map<String, String> newParams, Map<String, String> oldParams);
    }

    /** Guard the set of observers */
    protected final ArrayList<ConfigObserver> mObservers = new ArrayList<ConfigObserver>();

    private final Handler uiHandler = ExecutorsController.INSTANCE.UI_THREAD;

    private CustomizationManager(Context context) {
        this.context = context;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The names come from default preferences, so the file made active by the last swap is
        // reopened, even if that swap happened in an earlier process. env_params and
        // env_params_passive are only the first-run names.
        activeParamsName = defaultPrefs.getString("active_params", "env_params");
        passiveParamsName = defaultPrefs.getString("passive_params", "env_params_passive");
        activePrefs = context.getSharedPreferences(activeParamsName, Context.MODE_PRIVATE);
        Logger.debug(TAG, "Name in active prefs file: " + activeParamsName);
        Logger.debug(TAG, "Num of elements in active prefs objects: " + activePrefs.getAll().size());
        passivePrefs = context.getSharedPreferences(passiveParamsName, Context.MODE_PRIVATE);
    }

    /**
     * The first call's context is stored and used for all later preference access and broadcasts;
     * contexts passed on later calls are ignored.
     */
    public static PluginPreferences getInstance(Context ctx) {
        if  (instance == null) {
            instance = new CustomizationManager(ctx);
        }

        return instance;
    }

    private void broadcastConfigChange(final Map<String, String> params) {
        // Sending happens in an executor task, not in the caller. params is the map read from the
        // active file at commit time.
        ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            public void run() {
                Logger.debug(TAG, "CustomizationManager - run() - start.. sending ACTION_CONFIGURATION_CHANGED intent ");
                Intent intent = new Intent("action_config_changed");
                // Every key becomes a String extra with the same name, so receivers read each
                // value by its configuration key.
                for (String key : params.keySet()) {
                    intent.putExtra(key, params.get(key));
                    Logger.debug(TAG, "broadcasting key: " + key + "; value: " + params.get(key));
                }

                // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, so older devices send without
                // it. With the flag, apps in the stopped state also receive the broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }

                context.sendBroadcast(intent);
            }
        });
    }

    @Override
    public String getString(String key, String defaultValue) {
        // Always reads the active file, so values written by updateValues become visible here only
        // after commitPendingParams has swapped the files.
        return activePrefs.getString(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        // Writes straight into the active file: no observer is notified and nothing is broadcast.
        // The next updateValues replaces the active set with a new map, which drops this value
        // unless that map contains the key.
        SharedPreferences.Editor editor = activePrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public <T, S extends Settings2.Preference2<T>> S loadSetting(final S setting, final String key) {
        // Each call adds a new observer, so two calls for one setting register two. The setting
        // is set from the stored value, then changes on later updates that contain key.
        if (activePrefs.contains(key)) {
            // A stored value is parsed with the setting's own parser. If the key is absent from
            // the file, the setting is left unchanged.
            setting.set(setting.parse(activePrefs.getString(key, null)));
        }
        addListener(new ConfigObserver() {
            @Override
            public void onConfigChanged(Map<String, String> newParams, Map<String, String> oldParams) {
                if (newParams.containsKey(key)) {
                    // Runs on the UI thread through notifyObservers, which may be after
                    // updateValues has already returned.
                    setting.set(setting.parse(newParams.get(key)));
                }
            }
        });
        return setting;
    }

    /**
     * Null input, or a call made while another save is in progress, does nothing. Example: with
     * isDirty false, oldParams is the active file's contents. The passive file is cleared and
     * filled with newParams, observers get (newParams, oldParams), and the commit then makes that
     * file active.
     */
    public void updateValues(@Nullable Map<String, String> newParams) {
        try {
            if (newParams != null && !isSaving) {
                // If an earlier update was written but not committed, the passive file already
                // holds the latest values, so those count as the old ones.
                Map<String, String> oldParams = isDirty ? (Map<String, String>) passivePrefs.getAll() : (Map<String, String>) activePrefs.getAll();
                isSaving = true;
                SharedPreferences.Editor editor = passivePrefs.edit();
                // Clearing first makes the passive file an exact copy of newParams; keys missing
                // from the map are dropped rather than carried over.
                editor.clear();
                for (String key : newParams.keySet()) {
                    editor.putString(key, newParams.get(key));
                }

                // apply writes to disk asynchronously, but the in-memory SharedPreferences already
                // holds the values, so the swap that follows reads them.
                editor.apply();
                isDirty = true;
                notifyObservers(newParams, oldParams);
                // Committed in the same call, so readers of the active file switch over right
                // after the observer callbacks are queued.
                commitPendingParams();
            }
        } catch (Exception e) {
            Logger.e(TAG, "Got Error loading new values.\nError: " + e.getMessage(), e);
            // With isDirty cleared, no later commit swaps in a passive file that was only partly
            // written.
            isDirty = false;
        } finally {
            // Reset flag
            isSaving = false;
        }
    }

    /**
     * Each observer gets its own Runnable posted to the UI handler, so callbacks run later on that
     * thread, in registration order.
     */
    private void notifyObservers(final Map<String, String> newParams, final Map<String, String> oldParams) {
        // Copy in a thread safe manner but also prevent a dead lock
        List<ConfigObserver> observersCopy = null;
        synchronized (mObservers) {
            observersCopy = Lists.newArrayList(mObservers);
        }
        for (final ConfigObserver observer : observersCopy) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onConfigChanged(newParams, oldParams);
                }
            });
        }
    }

    /**
     * Does nothing unless an update is pending. It swaps the in-memory references first, so
     * getString sees the new file at once, then broadcasts the new active contents and persists
     * the swapped names.
     */
    public void commitPendingParams() {
        if (isDirty) {
            isDirty = false;
            SharedPreferences temp = passivePrefs;
            passivePrefs = activePrefs;
            activePrefs = temp;
            broadcastConfigChange((Map<String, String>) activePrefs.getAll());
            swapParamFileNames();
        }
    }

    /**
     * The names swap in memory at once. Writing them to default preferences happens later in an
     * executor task, and the constructor reads them back to choose the active file.
     */
    private void swapParamFileNames() {
        String temp = activeParamsName;
        activeParamsName = passiveParamsName;
        passiveParamsName = temp;
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = defaultPrefs.edit();
                editor.putString("active_params", activeParamsName);
                editor.putString("passive_params", passiveParamsName);
                editor.apply();
            }
        }
        );
    }

    /**
     * Adds a listener to the broadcast.
     *
     * @param observer
     *            - the observer to be added
     * @throws IllegalArgumentException
     *             - if observer is null
     * @throws IllegalStateException
     *             - if the observer is already added
     */
    @Override
    public void addListener(ConfigObserver observer) {
        if (null == observer) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            if (mObservers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer
                        + " is already registered.");
            }

            mObservers.add(observer);
        }
    }

    /**
     * Removes a listener from the broadcast.
     *
     * @param observer
     *            - the observer to be removed
     * @throws IllegalArgumentException
     *             - if observer is null
     */
    @Override
    public void removeListener(ConfigObserver observer) {
        if (null == observer) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            // An observer that is not registered is ignored silently.
            int index = mObservers.indexOf(observer);
            if (index != -1) {
                mObservers.remove(index);
            }
        }
    }

    /**
     * Delete all the observers.
     */
    @Override
    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }
}
