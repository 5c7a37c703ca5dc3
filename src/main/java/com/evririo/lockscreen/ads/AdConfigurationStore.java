/*
 * Keeps ad configurations in a database table through an ORMLite DAO, one row per ad type, and
 * hands them out by target starter. persistAdConfiguration splits an incoming configuration by ad
 * type, saving enabled rows and deleting disabled ones in one batch, and then tells the weakly
 * held listeners. getMatchingConfiguration reads a starter's rows back, keeps those whose types
 * were all requested, and merges their types into one result, falling back to a disabled
 * configuration. upgradeVersion moves the older shared-preference ad settings into the table on a
 * background thread and removes those preferences.
 */
package com.evririo.lockscreen.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.controller.RssPluginId;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.lockscreen.plugins.rss.MyChannelPlugin;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.YahooRssPlugin;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.AdConfiguration;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Store and manage AdConfiguration database table.
 */
public class AdConfigurationStore {
    private static final String TAG = AdConfigurationStore.class.getCanonicalName();
    /**
     * DAO for the configuration table, keyed by a String id, obtained once in the constructor from
     * the application's persistency manager.
     */
    private final Dao<AdConfiguration, String> dao;
    /**
     * Created lazily by getInstance on its first call.
     */
    private static AdConfigurationStore instance;
    /**
     * Listeners are held weakly so registering does not keep them alive; cleared references stay
     * in the list and are skipped when notifying.
     */
    private List<WeakReference<AdConfigurationListener>> mListeners = new ArrayList<>();

    public interface AdConfigurationListener {
        void onAdConfigurationsChanged();
    }

    private AdConfigurationStore() {
        this.dao = Application.getInstance().getPersistencyManager().getDao(AdConfiguration.class);
    }

    public static AdConfigurationStore getInstance() {
        if (instance == null) {
            instance = new AdConfigurationStore();
        }
        return instance;
    }
    /**
     * Persist configuration, one for each ad type in the adConfiguration, then notify the listeners.
     * @param adConfiguration - configuration to split by ad type
     */
    public void persistAdConfiguration(final AdConfiguration adConfiguration) {
        try {
            // Both the splitting and the notifications run inside callBatchTasks; if the batch
            // throws, the error is only logged and listeners may not have been told.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (AdTypes adType : adConfiguration.getAdType()) {
                        // Each copy starts from the whole incoming configuration and is then
                        // narrowed to one type, so a configuration with two ad types becomes two
                        // rows sharing frequency, placement and target starter.
                        AdConfiguration separateAdConfiguration = new AdConfiguration(adConfiguration);
                        separateAdConfiguration.setAdTypes(Collections.singletonList(adType));
                        // The id is generated after the type list has been narrowed, so it is
                        // computed on the single-type copy.
                        separateAdConfiguration.generateId();
                        // A disabled configuration deletes its row instead of being stored, so one
                        // ad type can be switched off on its own.
                        saveOrDeleteConfiguration(separateAdConfiguration);
                    }
                    // Listeners are notified once per call, after every ad type has been handled.
                    for (WeakReference<AdConfigurationListener> ref : mListeners) {
                        AdConfigurationListener listener = ref.get();
                        if (listener != null) {
                            listener.onAdConfigurationsChanged();
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "persistAdConfiguration - unexpected error", e);
        }
    }

    /**
     * SQL errors are caught here row by row, so one failing ad type does not stop the rest of the
     * batch.
     */
    private void saveOrDeleteConfiguration(AdConfiguration adConfiguration) {
        try {
            if (!adConfiguration.isEnabled()) {
                dao.delete(adConfiguration);
            } else {
                dao.createOrUpdate(adConfiguration);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param targetStarterId - requested targetStarterId
     * @param allRequestedAdTypes - AdTypes requested
     * @return see {@link #getMatchingConfiguration(String, List)}
     */
    public AdConfiguration getConfiguration(@NonNull String targetStarterId, @NonNull AdTypes...allRequestedAdTypes){
        return getMatchingConfiguration(targetStarterId, Arrays.asList(allRequestedAdTypes));
    }

    /**
     * @param targetStarterId - requested targetStarterId
     * @param allRequestedAdTypes - list of AdTypes requested
     * @return the first stored configuration of the target starter whose ad types are all requested,
     *  with the ad types of the other such configurations added to it. If there is none,
     *  a disabled AdConfiguration will be returned.
     */
    public AdConfiguration getMatchingConfiguration(@NonNull String targetStarterId, @NonNull List<AdTypes> allRequestedAdTypes) {
        List<AdConfiguration> result = null;
        try {
            result = dao
                    .queryBuilder()
                    .where()
                    .eq("target_starter", targetStarterId)
                    .query();

            if (result != null) {
                Iterator<AdConfiguration> iterator = result.iterator();
                while (iterator.hasNext()) {
                    // Drops every row carrying an ad type that was not requested, so a kept row's
                    // types are a subset of the request.
                    if (!allRequestedAdTypes.containsAll(iterator.next().getAdType())) {
                        iterator.remove();
                    }
                }
                // Merges the ad types of all remaining rows into the first row's list, which is
                // the object returned. Example: rows with [X], [Y] and [Z] and a request for X and
                // Y: the Z row is dropped and the first row comes back with [X, Y].
                for (int i = 1; i < result.size(); i++) {
                    result.get(0).getAdType().addAll(result.get(i).getAdType());
                }
            }
        } catch (SQLException e) {
            Logger.e(TAG, "getConfiguration - unexpected error", e);
        }
        // No match and a query error both yield a disabled configuration, so callers never get
        // null here.
        return result == null || result.isEmpty() ? createDisabledConfiguration(targetStarterId) : result.get(0);
    }

    /**
     * Moves the ad settings kept in shared preferences into the database, on a background thread.
     */
    public void upgradeVersion(final Context context) {
        ExecutorsController
                .INSTANCE
                .runOnNonUiThread(new Runnable() {
                    public void run() {
                        List<AdConfiguration> adConfigurations = new ArrayList<>();
                        Logger.debug(TAG, "handleVersionUpgrade");

                        // Both builders read and remove their preferences before anything is
                        // persisted, so the old keys are gone even when a configuration is skipped
                        // below.
                        adConfigurations.add(buildMyChannelConfiguration(context));
                        adConfigurations.add(buildYahooConfiguration(context));

                        for (AdConfiguration config : adConfigurations) {
                            // A configuration with no ad types would produce no rows in
                            // persistAdConfiguration, so it is skipped.
                            if (config.getAdType().isEmpty()) {
                                continue;
                            }
                            persistAdConfiguration(config);
                        }
                    }
                });
    }

    /**
     * Mapping old shared preferences to AdConfiguration and removing them
     * @param context - application context
     * @return AdConfiguration which is mapped to old shared preferences
     */
    private AdConfiguration buildMyChannelConfiguration(Context context) {
        AdConfiguration adConfiguration  = new AdConfiguration();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Missing preferences fall back to disabled, a frequency of 3 and the Facebook placement
        // id resource.
        adConfiguration.setEnabled(sharedPreferences.getBoolean("my_channel_enabled", false));
        adConfiguration.setAdFrequency(sharedPreferences.getInt("my_channel_ad_frequency", 3));
        // The target starter is built from the channel name followed by the default RSS plugin id.
        adConfiguration.setTargetStarter(MyChannelPlugin.MY_CHANNEL_NAME + RssPluginId.DEFAULT.getId());
        adConfiguration.setPlacementId(sharedPreferences.getString("my_channel_ad_placement_id", context.getResources().getString(R.string.placement_id_facebook)));
        List<AdTypes> adTypeList = AdConfiguration.parseAdTypes(sharedPreferences.getString("my_channel_ad_type", ""));
        adConfiguration.setAdTypes(adTypeList);

        // apply writes the removal asynchronously; the values were already read above.
        editor.remove("my_channel_enabled").
                remove("my_channel_ad_frequency").
                remove("my_channel_ad_placement_id").
                remove("my_channel_ad_type").apply();
        return adConfiguration;
    }

    /**
     * Mapping old shared preferences to AdConfiguration and removing them
     * @param context - application context
     * @return AdConfiguration which is mapped to old shared preferences
     */
    private AdConfiguration buildYahooConfiguration(Context context) {
        AdConfiguration adConfiguration  = new AdConfiguration();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        adConfiguration.setAdFrequency(sharedPreferences.getInt("yahoo_hyh_ad_frequency", 3));
        // The target starter is the Yahoo plugin class name followed by the Yahoo plugin id.
        adConfiguration.setTargetStarter(YahooRssPlugin.class.getName() + RssPluginId.YAHOO_HYH.getId());
        adConfiguration.setPlacementId(sharedPreferences.getString("yahoo_hyh_ad_placement_id", context.getString(R.string.placement_id_facebook)));
        List<AdTypes> adTypeList = AdConfiguration.parseAdTypes(sharedPreferences.getString("yahoo_hyh_ad_type", ""));
        adConfiguration.setAdTypes(adTypeList);
        // These settings have no enabled flag of their own; a stored frequency of -1 marks them
        // disabled, and the default of 3 enables them.
        adConfiguration.setEnabled(adConfiguration.getAdFrequency() != -1);

        editor.remove("yahoo_hyh_ad_frequency").
                remove("yahoo_hyh_ad_placement_id").
                remove("yahoo_hyh_ad_type").apply();
        return adConfiguration;
    }

    /**
     * Fallback for a starter with no matching rows: disabled, frequency -1, the given target
     * starter, the Facebook placement id resource and a null ad type list, so callers must check
     * enabled or null before using the types.
     */
    private AdConfiguration createDisabledConfiguration(String targetStarterId) {
        AdConfiguration adConfiguration  = new AdConfiguration();

        adConfiguration.setEnabled(false);
        adConfiguration.setAdFrequency(-1);
        adConfiguration.setTargetStarter(targetStarterId);
        adConfiguration.setPlacementId(Application.getInstance().getResources().getString(R.string.placement_id_facebook));
        adConfiguration.setAdTypes(null);

        return adConfiguration;
    }

    /**
     * Listeners are never removed; each call adds another weak reference, so adding the same
     * listener twice notifies it twice.
     */
    public void addListener(AdConfigurationListener listener) {
        mListeners.add(new WeakReference<>(listener));
    }
}
