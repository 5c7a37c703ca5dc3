/*
 * Keeps one AdWrapper per trigger key, loads the stored triggers in the background when the
 * singleton is built, and turns plugin events into showing a preloaded ad, starting a load, or
 * waiting for a load already under way. insertTrigger adds, replaces or removes wrappers and
 * persists each change on a serial executor. refreshAds gives every wrapper the current global
 * display cap limiter and posts preload requests. adBeingLoaded marks the one ad a user is waiting
 * for: onAdLoaded shows it, cancelAd clears it, and failures trigger retries or statistics.
 * Handler messages of kind 1 end a timed-out wait.
 */
package com.evririo.lockscreen.plugins.interstitials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.activities.WebViewController;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.BannerEventListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Performance;
import com.evririo.lockscreen.utils.Settings2;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.start.server.recommender.model.InterstitialData;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import static com.evririo.lockscreen.utils.Settings2.Preferences.newBooleanPreferenceFromRes;
import static com.evririo.lockscreen.utils.Settings2.Preferences.newIntegerPreferenceFromRes;
import static com.evririo.lockscreen.utils.Settings2.Preferences.newIntegerPreferenceFromResInFile;
import static com.evririo.lockscreen.utils.Settings2.Preferences.newStringPreferenceFromResInFile;

/**
 * Manager for interstitial plugin events and ad displays.
 */
public class InterstitialsManager implements Handler.Callback{
    private static final String TAG = InterstitialsManager.class.getSimpleName();

    /**
     * Lazily created singleton; creation is unsynchronized, so getInstance is only correct when
     * every caller is on the UI thread, as annotated.
     */
    private static InterstitialsManager instance = null;

    private final InterstitialStore dataStore;
    private final StateStore persistentStateStore;
    /**
     * Keyed by each wrapper's trigger. onPluginEvent and isAdActive look ads up with buildKey, so
     * only triggers of the form "pluginId/event" are reachable from events. Changed on the UI
     * thread by onPostExecute and insertTrigger.
     */
    private final Map<String, AdWrapper> ads = new HashMap<>();
    /**
     * Triggers passed to insertTrigger before the stored triggers are registered; null afterwards.
     */
    private Set<String> triggersChangedBeforeLoad = new HashSet<>();
    private final Context mContext;
    /**
     * Unit id used by every trigger whose own unit id is empty; a change reinitializes the
     * wrappers that resolve to the new value.
     */
    private final Preference2<String> defaultUnitId;
    private final InterstitialRegistry adPreloader;
    private final BannerEventListener statistics;
    private final Preference2<Boolean> animationWhileWaitEnabled;
    private final Preference2<Integer> waitTimeout;
    private final Supplier<Boolean> preloadingEnabled;
    private final ConnectionStateListener connectionStateListener;
    /**
     * Besides cap storage for the limiter, supplies the retry-on-failure switches and retry limit
     * used in onAdFailedToLoad and buildAdEventJson.
     */
    private final DisplayCapStore displayCapSettings;
    private final Preference2<Integer> displayCapMax;
    private final Preference2<Integer> displayCapCooldown;
    /**
     * Bound to the constructing thread's Looper with this as callback, so messages sent to it by
     * wrappers arrive in handleMessage.
     */
    private Handler mHandler;
    /**
     * Replaced whenever the cap preferences change; refreshAds hands the new instance to existing
     * wrappers, and createAdWrapper gives the current one to new wrappers.
     */
    private GlobalCapTimer displayCapLimiter;
    /**
     * The ad a user is currently waiting for, or null; set by onPluginEvent and cleared by showAd
     * and cancelAd.
     */
    private AdWrapper adBeingLoaded;

    @UiThread
    private InterstitialsManager(Context context) {
        mContext = context;
        dataStore = new OrmInterstitialStore();
        persistentStateStore = new OrmStateStore();
        // Looper.myLooper() takes the looper of the calling thread, which the UI-thread annotation
        // makes the main looper.
        mHandler = new Handler(Looper.myLooper(), this);
        displayCapSettings = new DisplayCapStore(mContext);
        statistics = GA.getInstance(mContext).getStatisticsSink();
        // Names the preference file shared by the default unit id and the cap settings; package
        // "a.b" gives "a.b_interstitials".
        final String category = mContext.getPackageName() + "_interstitials";
        defaultUnitId = newStringPreferenceFromResInFile(context,
                R.string.interstitials_default_unit_id_key,
                R.string.interstitials_default_unit_id_value,
                category);
        adPreloader = new InterstitialRegistry(context);
        connectionStateListener = ConnectionStateListener.getInstance();

        Application app = Application.getInstance();
        animationWhileWaitEnabled = newBooleanPreferenceFromRes(app,
                R.string.show_animation_while_wait_for_interstitial_key,
                R.bool.show_animation_while_wait_for_interstitial_default);
        waitTimeout = newIntegerPreferenceFromRes(app,
                R.string.time_to_wait_for_interstitial_key,
                R.integer.time_to_wait_for_interstitial_default);
        preloadingEnabled = newBooleanPreferenceFromRes(app,
                R.string.interstitials_preloading_key,
                R.bool.interstitials_preloading_default);
        displayCapMax = newIntegerPreferenceFromResInFile(mContext,
                R.string.interstitials_global_display_cap_max_value_key,
                R.integer.interstitials_global_display_cap_max_value_value, category);
        displayCapCooldown = newIntegerPreferenceFromResInFile(mContext,
                R.string.interstitials_global_display_cap_cooldown_key,
                R.integer.interstitials_global_display_cap_cooldown_value, category);

        // Initial limiter from the stored maximum count and cooldown, with the cooldown read as
        // minutes.
        displayCapLimiter = new GlobalCapTimer(displayCapMax.get(), displayCapCooldown.get(), TimeUnit.MINUTES, displayCapSettings);

        // Listeners are attached before the stored triggers arrive, so a unit id change during
        // loading only reaches wrappers already in ads.
        observeSettings();

        // Stored triggers are read and their wrappers built off the UI thread; createAdWrapper
        // also loads or creates each trigger's persistent state there. onPostExecute then installs
        // them on the UI thread.
        new AsyncTask<Void, Void, List<AdWrapper>>() {
            @Override
            protected List<AdWrapper> doInBackground(Void... voids) {
                List<InterstitialData> data = dataStore.getAll();
                List<AdWrapper> wrappers = new ArrayList<>(data.size());
                for (InterstitialData datum : data) {
                    wrappers.add(createAdWrapper(datum));
                }
                return wrappers;
            }

            @Override
            protected void onPostExecute(List<AdWrapper> adWrappers) {
                for (AdWrapper wrapper : adWrappers) {
                    // Triggers updated or disabled through insertTrigger meanwhile keep that newer state.
                    if (triggersChangedBeforeLoad.contains(wrapper.getTrigger())) {
                        continue;
                    }
                    // Initialization and handler attachment happen on the UI thread, before the
                    // wrapper becomes visible in ads.
                    wrapper.initialize(mContext);
                    wrapper.setHandler(mHandler);
                    // A wrapper already under this trigger is destroyed so only one wrapper per
                    // trigger stays alive.
                    AdWrapper oldValue = ads.put(wrapper.getTrigger(), wrapper);
                    if (oldValue != null) {
                        oldValue.destroy();
                    }
                }
                // From now on insertTrigger stops recording triggers, since nothing is left to
                // overwrite.
                triggersChangedBeforeLoad = null;
                // Applies the limiter to the loaded wrappers and schedules preloads for those that
                // allow it.
                refreshAds();
            }
        }.execute();
    }

    /**
     * Return instance of {@link InterstitialsManager}, creating it if needed, must be called on UI thread.
     */
    @UiThread
    public static InterstitialsManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the long-lived singleton holds no Activity.
            instance = new InterstitialsManager(context.getApplicationContext());
        }

        return instance;
    }

    private void observeSettings() {
        defaultUnitId.setChangeListener(new Settings2.Preference2.ChangeListener<String>() {
            @Override
            public void onChanged(@NonNull Settings2.Preference2<String> preference) {
                // Passes the new value, not the preference, so onUnitIdChanged compares plain
                // strings.
                onUnitIdChanged(preference.get());
            }
        });
        Settings2.Preference2.ChangeListener<Integer> displayCapListener = new Settings2.Preference2.ChangeListener<Integer>() {
            @Override
            public void onChanged(@NonNull Settings2.Preference2<Integer> preference) {
                // A negative maximum or cooldown is reset to its resource default before building
                // the limiter.
                if(displayCapMax.get() < 0){
                    displayCapMax.set(mContext.getResources().getInteger(R.integer.interstitials_global_display_cap_max_value_value));
                }
                if(displayCapCooldown.get() < 0){
                    displayCapCooldown.set(mContext.getResources().getInteger(R.integer.interstitials_global_display_cap_cooldown_value));
                }
                // Wrappers keep the old limiter until refreshAds hands them this one.
                displayCapLimiter = new GlobalCapTimer(displayCapMax.get(), displayCapCooldown.get(), TimeUnit.MINUTES, displayCapSettings);
                refreshAds();
            }
        };
        displayCapCooldown.setChangeListener(displayCapListener);
        displayCapMax.setChangeListener(displayCapListener);
    }

    @NonNull
    private AdWrapper createAdWrapper(@NonNull InterstitialData data) {
        Logger.debugFormat(TAG, "createAdWrapper - InterstitialData:", data);
        // The unit id becomes a supplier so wrappers without their own id follow later default
        // changes. Every wrapper shares the manager's preferences, handler target and statistics
        // sink.
        return new AdWrapper(data.getTrigger(),
                data.getTargetStarter(),
                data.getEvent(),
                resolveUnitId(data.getUnitId()),
                data.getSetterName(),
                data.isEnablePreloading(),
                data.isNoDelay(),
                data.getDisplayCountCap(),
                data.getDisplayCountCooldownPeriod(),
                data.getProvider(),
                getPersistentState(data.getTrigger()),
                animationWhileWaitEnabled,
                waitTimeout,
                preloadingEnabled,
                WebViewController.getInstance(),
                this,
                statistics,
                connectionStateListener,
                adPreloader,
                displayCapLimiter);
    }

    private void onUnitIdChanged(String newUnitId) {
        boolean shouldRefresh = false;
        // Wrappers on the default supplier now report the new value, so they match; a wrapper
        // whose fixed id equals the new value is reinitialized too.
        for (AdWrapper adWrapper : ads.values()) {
            if (adWrapper.getUnitId().equals(newUnitId)) {
                adWrapper.initialize(mContext);
                shouldRefresh = true;
            }
        }
        if (shouldRefresh) {
            refreshAds();
        }
    }

    /**
     * Return supplier for given unit id or default
     * @param unitId interstitial unit id
     * @return supplier with a unit ID value
     */
    @NonNull
    private Supplier<String> resolveUnitId(@Nullable String unitId) {
        // Empty or null ids get the live default preference; any other id gets a fixed supplier
        // that never changes.
        return TextUtils.isEmpty(unitId) ? defaultUnitId : Suppliers.ofInstance(com.google.common.base.Strings.nullToEmpty(unitId));
    }


    /**
     * The method should be called when Plugin's event triggered
     *
     * @param plugin     - event's triggerrer
     * @param event      - event name
     * @return true if interstitials is enabled for specified trigger, and the plugin is not hidden
     */
    public boolean triggerPluginEvent(@NonNull ILockScreenPlugin plugin, @NonNull String event) {
        // The plugin itself receives UI state; no real-state listener is attached.
        return onPluginEvent(plugin.getPluginId(), event, plugin,
                plugin.isNotificationEnabled(), null);
    }

    /**
     * The method should be called when Plugin's event triggered
     *
     * @param plugin     - event's triggerrer
     * @param event      - event name
     * @param stateListner - listener which will be notified about the ad state
     * @return true if interstitials is enabled for specified trigger, and the plugin is not hidden
     */
    public boolean triggerPluginEventWithListener(@NonNull ILockScreenPlugin plugin, @NonNull String event,
                                                  AdWrapper.IAdRealStateListener stateListner) {
        return onPluginEvent(plugin.getPluginId(), event, plugin,
                plugin.isNotificationEnabled(), stateListner);
    }

    /**
     * The method should be called when Plugin's event triggered
     *
     * @param pluginId     - event's triggerrer
     * @param event      - event name
     * @param ls  - UI listner
     * @param isNotification      - whether notifications are enabled for the plugin.
     * @return true if interstitials is enabled for specified trigger, and the plugin is not hidden
     */
    public boolean onPluginEvent(String pluginId, @NonNull String event, AdWrapper.IInterstitialsStateListener ls, boolean isNotification, AdWrapper.IAdRealStateListener stateListner) {
        // Returns true when an ad is shown, a load is started, or an ongoing load will be awaited;
        // false otherwise.
        Logger.debugFormat(TAG, "onPluginEvent: pluginId = [" + pluginId + "], event = [" + event + "], notificationEnabled = [" + isNotification + "]");
        // With interstitial monetization suspended, no ad is loaded or shown.
        if (!Application.getInstance().getSuspendMonetization().isMonetizationEnabled(MonetizationAsset.INTERSTITIAL)) {
            Logger.debug(TAG, "onPluginEvent() - MonetizationAsset is NOT enabled! return!");
            return false;
        }
        // Only plugins with notifications enabled get ads; others fall through to false.
        if (isNotification) {
            // Opening a starter preloads that plugin's close ad, so "p1/starterOpen" loads
            // "p1/starterClose" unless it is already loaded.
            if ("starterOpen".equals(event)) {
                String prevEvent = buildKey(pluginId, "starterClose");
                AdWrapper prevAdWrapper = ads.get(prevEvent);
                if (prevAdWrapper != null && !prevAdWrapper.isLoaded()) {
                    prevAdWrapper.load((AdWrapper.IInterstitialsStateListener) null);
                }
            }

            String key = buildKey(pluginId, event);
            if (ads.containsKey(key)) {
                AdWrapper adWrapper = ads.get(key);
                // Replaced on every event, even with null, so only the latest caller hears
                // real-state changes.
                adWrapper.setAdStateListener(stateListner);
                // Three cases follow: loaded ads show at once, idle ads start loading, and loading
                // ads are awaited.
                if (adWrapper.isLoaded()) {
                    Logger.debug(TAG, "onPluginEvent() - Ad was preloaded, just show it");

                    adWrapper.setStateListener(ls);
                    showAd(adWrapper);
                    return true;
                } else if (!adWrapper.isLoading()) {
                    // A close event never starts a load here; it can only show an ad already
                    // preloaded.
                    if ("starterClose".equals(event)) {
                        return false;
                    }
                    Logger.debug(TAG, "onPluginEvent() - Ad is not loaded, start loading it");

                    // Marks this ad as awaited so onAdLoaded shows it when the load completes.
                    adBeingLoaded = adWrapper;
                    return adWrapper.load(ls);
                } else {
                    // A no-delay ad still loading is not waited for, so the caller proceeds
                    // without an ad.
                    if (adWrapper.isNoDelay()) {
                        return false;
                    }
                    Logger.debug(TAG, "onPluginEvent() - Ad is already being loaded, just wait for finish and show");

                    adWrapper.setStateListener(ls);
                    // STARTED makes onAdLoaded show the ad once its running load finishes.
                    adWrapper.setState(AdWrapper.IInterstitialsStateListener.AdState.STARTED);
                    adWrapper.setRealState(AdWrapper.IAdRealStateListener.AdState.LOADING);
                    adBeingLoaded = adWrapper;
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    public static String buildKey(String pluginId, String event) {
        // Key format matching stored triggers, e.g. ("p1", "starterOpen") gives "p1/starterOpen".
        return pluginId + "/" + event;
    }

    /**
     * Add/update trigger.
     *
     * @param interstitialData - new interstitial data
     */
    @UiThread
    public boolean insertTrigger(@NonNull final InterstitialData interstitialData) {
        Logger.debug(TAG, "insertTrigger: interstitialData = [" + interstitialData + "]");
        final String trigger = interstitialData.getTrigger();
        // While stored triggers are still loading, the trigger is recorded so onPostExecute keeps
        // this newer state instead of the stored one.
        if (triggersChangedBeforeLoad != null) {
            triggersChangedBeforeLoad.add(trigger);
        }
        Runnable action = null;

        if (interstitialData.isEnabled()) {
            AdWrapper adWrapper = ads.get(trigger);
            // An enabled trigger whose wrapper already has the same configuration is left alone
            // and nothing is saved.
            if (adWrapper == null || !isSameConfiguration(adWrapper, interstitialData)) {
                final AdWrapper newAdWrapper = createAdWrapper(interstitialData);

                // The new wrapper takes the slot before the old one is destroyed.
                AdWrapper oldAdWrapper = ads.put(trigger, newAdWrapper);
                if (oldAdWrapper != null){
                    oldAdWrapper.destroy();
                }

                newAdWrapper.setHandler(mHandler);
                newAdWrapper.initialize(mContext);

                // Saves and deletes go through the serial executor, so they reach the store in
                // call order.
                action = new Runnable() {
                    @Override
                    public void run() {
                        dataStore.save(interstitialData);
                    }
                };
            }
        } else {
            // Disabling a trigger that has no wrapper changes nothing and returns false.
            AdWrapper adWrapper = ads.remove(trigger);
            if (adWrapper != null) {
                adWrapper.destroy();
                action = new Runnable() {
                    @Override
                    public void run() {
                        dataStore.deleteById(trigger);
                    }
                };
            }
        }

        // Refreshing and persisting happen only when ads actually changed; the return value
        // reports the same.
        if (action != null) {
            ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(action);
            refreshAds();
        }

        return action != null;
    }

    @NonNull
    private PersistentState getPersistentState(String trigger) {
        // A missing state is created with count 0 and saved at once, so later loads find it.
        PersistentState persistentState = persistentStateStore.load(trigger);
        if (persistentState == null) {
            persistentState = new PersistentState(trigger, 0, null);
            persistentStateStore.save(persistentState);
        }
        return persistentState;
    }

    /**
     * Trigger, event and target starter are not compared. The unit id is compared after resolving,
     * so an empty id matches a wrapper using the current default.
     */
    private boolean isSameConfiguration(AdWrapper adWrapper, @NonNull InterstitialData interstitialData) {
        return interstitialData.isEnablePreloading() == adWrapper.isPreloadingEnabled()
                && interstitialData.isNoDelay() == adWrapper.isNoDelay()
                && interstitialData.getSetterName().equals(adWrapper.getSetterName())
                && resolveUnitId(interstitialData.getUnitId()).get().equals(adWrapper.getUnitId())
                && interstitialData.getDisplayCountCap() == adWrapper.getDisplayCountCap()
                && interstitialData.getDisplayCountCooldownPeriod() == adWrapper.getDisplayCountCooldownPeriod()
                && interstitialData.getProvider().equals(adWrapper.getProvider());
    }

    /**
     * Applies the current display cap limiter to all ads and schedules preloading on the UI thread
     * for preloadable ads which are neither loading nor loaded.
     */
    private void refreshAds() {
        Performance.Trace trace = Performance.Trace.getNull();
        for (final AdWrapper adWrapper : ads.values()) {
            adWrapper.setDisplayCapLimiter(displayCapLimiter);
            // Preloadable idle ads get a load posted to the UI thread; the state is checked again
            // when the runnable runs because a load may have started since posting.
            if (adWrapper.isPreloadingEnabled() && !adWrapper.isLoading() && !adWrapper.isLoaded()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!adWrapper.isLoading() && !adWrapper.isLoaded()) {
                            // Preloads pass no UI listener; a later event attaches one.
                            adWrapper.load((AdWrapper.IInterstitialsStateListener) null);
                        }
                    }
                };
                ExecutorsController.INSTANCE.UI_THREAD.post(runnable);
            }
        }
        trace.done();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only messages with what equal to 1 are consumed; all others return false and are left to
        // the Handler.
        boolean result = false;
        if (msg.what == 1){
            AdWrapper ad = (AdWrapper)msg.obj;
            // Message kind 1 carries the AdWrapper in obj and is reported as a display failure
            // with reason "timeout".
            statistics.onFailedToDisplay(ad.getPluginId(), ad.getSetterName(), "timeout", ad.isPreloadingEnabled());
            ad.setState(AdWrapper.IInterstitialsStateListener.AdState.FINISHED);

            Activity currentActivity = ad.getActivity();
            // The wrapper's activity is finished if still alive; otherwise LockerActivity is
            // started as a new task with the soft-pause extra set.
            if (currentActivity != null && !currentActivity.isFinishing()){
                currentActivity.finish();
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("interstitial_soft_pause_extras_key", true);
                intent.setClass(mContext, LockerActivity.class);
                mContext.startActivity(intent);
            }
            result = true;
        }
        return result;
    }

    /**
     * Called when ad loaded. Shows it if it is the ad being waited for.
     */
    public void onAdLoaded(@NonNull AdWrapper ad) {
        // The load timer stops for every loaded ad, whether awaited or preloaded.
        ad.stopLoadTimer();

        Logger.debugFormat(TAG, "onAdLoaded(): ad=%s mAdBeingLoaded=%s", ad, adBeingLoaded);

        // Only the awaited ad is shown, and only if still STARTED; other loaded ads stay loaded
        // for a later event.
        if (ad == adBeingLoaded) {
            if (ad.getState().equals(AdWrapper.IInterstitialsStateListener.AdState.STARTED)) {
                showAd(ad);
            }
        } else if (ad.isPreloadingEnabled()){

        } else if ("starterClose".equals(ad.getEvent())) {
        }
    }

    /**
     * Called when the ad failed to load. Retries loading if allowed, otherwise sends the statistics.
     * @param ad  failed ad
     * @param errorCode the reason the ad failed to load
     */
    public void onAdFailedToLoad(@NonNull AdWrapper ad, int errorCode) {
        // Failures are handled only for the awaited ad or for preloading ads; others are ignored.
        if(ad == adBeingLoaded || ad.isPreloadingEnabled()){
            boolean displayCapEnabled = displayCapSettings.isRetryOnLoadFailEnabled();
            int displayCapRetryCount = displayCapSettings.getMaxRetries();

            // Retry needs the setting on, fewer retries than the maximum and a no-delay ad; with a
            // maximum of 2, retries happen at counts 0 and 1 and the next failure is reported.
            boolean shouldRetry = displayCapEnabled && ad.getRetryCount() < displayCapRetryCount && ad.isNoDelay();
            // retry only on network or internal server errors
            shouldRetry &= "WP".equals(ad.getProvider()) ?
                    ((errorCode == 2) || (errorCode == 0)) :
                    ((errorCode == 0) || (errorCode == 2));

            Logger.debug(TAG, "onAdFailedToLoad for setter:" + ad.getSetterName() + " retry=" + shouldRetry + " errorCode=" + errorCode);
            if(shouldRetry){
                ad.retryLoad();
            } else {
                // Without a retry, the failure is reported with a JSON body from buildAdEventJson.
                statistics.onFailedToLoad(ad.getPluginId(), ad.getSetterName(), buildAdEventJson(ad, false, errorCode), ad.isPreloadingEnabled());
            }
        }
    }

    private void showAd(AdWrapper ad) {
        // Cleared before showing so later events no longer treat this ad as awaited.
        adBeingLoaded = null;
        final LockerActivity lockerActivity = LockerActivity.getCurrentActivity();
        // Show interstitial only if allowed by plugin
        if (lockerActivity != null && !"starterClose".equals(ad.getEvent())) {
            boolean pageVisible = !lockerActivity.isPaused();
            final ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginById(ad.getPluginId());
            // Without a plugin, soft pause depends only on page visibility.
            boolean softPause = plugin != null ? pageVisible & plugin.softPauseActivity() : pageVisible;
            lockerActivity.softPause(softPause);
        }
        AdWrapper.IInterstitialsStateListener.AdState state = ad.getState();
        // The show result is only logged; nothing else depends on it.
        boolean triggeredShow = ad.show();
        Logger.debugFormat(TAG, "showAd: ad=%s triggeredShow=%s", ad, triggeredShow, state);
    }

    public boolean cancelAd(AdWrapper ad) {
        Logger.debug(TAG, "cancelAd() called with: ad = [" + ad + "]");
        // Only the awaited ad can be cancelled; any other ad returns false untouched.
        if (adBeingLoaded == ad) {
            adBeingLoaded.cancel();
            adBeingLoaded = null;
            return true;
        }
        return false;
    }

    public boolean tryShowOnNotificationEvents(@NonNull ILockScreenPlugin plugin) {
        // Requires monetization enabled and notifications on for the plugin, like onPluginEvent.
        boolean result = Application.getInstance().getSuspendMonetization().isMonetizationEnabled(MonetizationAsset.INTERSTITIAL) &&
                plugin.isNotificationEnabled();
        if (result) {
            // True as soon as any of these events has an ad considered active.
            String[] eventNames = {"starterOpen", "notificationOpen", "starterJSTrigger"};
            for (String eventName : eventNames) {
                if (isAdActive(plugin, eventName)) {
                    return result;
                }
            }
        }
        return false;
    }

    public boolean isAdActive(@NonNull ILockScreenPlugin plugin, @NonNull String event) {
        String key = buildKey(plugin.getPluginId(), event);
        AdWrapper adWrapper = ads.get(key);
        // A missing wrapper counts as inactive.
        return adWrapper != null && adWrapper.getState().isInterstitialConsideredActive();
    }

    /**
     * Builds the statistics payload: unit id always, reason on failure, retry details only when
     * both retry flags are on.
     */
    public String buildAdEventJson(AdWrapper ad, boolean success, int error) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("auid", ad.getUnitId());
            if(!success) {
                // A failure also stops the load timer, so "t" holds the time up to the failure.
                ad.stopLoadTimer();
                // The same code maps differently per provider; 0 reads "network error" for "WP"
                // but "internal server error" for others.
                String reason = "WP".equals(ad.getProvider()) ? mapWpErrorCodeToReason(error) : mapErrorCodeToReason(error);
                jsonBody.put("r", reason);
            }
            // "s" is 1 or 0 for success, "t" the load time, "c" the retries used and "mc" the
            // retry limit.
            if (displayCapSettings.isRetryOnLoadFailEnabled() && displayCapSettings.isReportRetryEnabled()) {
                jsonBody.put("s", success ? 1 : 0);
                jsonBody.put("t", ad.getLoadTime());
                jsonBody.put("c", ad.getRetryCount());
                jsonBody.put("mc", displayCapSettings.getMaxRetries());
            }
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        return jsonBody.toString();
    }

    @NonNull
    private static String mapErrorCodeToReason(int errorCode) {
        String reason;
        switch (errorCode) {
            case -4:
                reason = "display cap exceeded";
                break;
            case -3:
                reason = "no delay is set";
                break;
            case -1:
                reason = "client network error";
                break;
            case 0:
                reason = "internal server error";
                break;
            case 1:
                reason = "invalid request";
                break;
            case 2:
                reason = "network error";
                break;
            case 3:
                reason = "no fill";
                break;
            default:
                // Unlisted codes trip an assertion and are reported as "unknown".
                Assertions.assertTrue("unknown error: " + errorCode, false);
                reason = "unknown";
                break;
        }
        return reason;
    }

    @NonNull
    private static String mapWpErrorCodeToReason(int errorCode) {
        String reason;
        switch (errorCode) {
            case -4:
                reason = "display cap exceeded";
                break;
            case -3:
                reason = "no delay is set";
                break;
            case 0:
                reason = "network error";
                break;
            case 1:
                reason = "no fill";
                break;
            case 2:
                reason = "internal server error";
                break;
            case 3:
                reason = "invalid request";
                break;
            default:
                // Unlisted codes trip an assertion and are reported as "unknown".
                Assertions.assertTrue("unknown error: " + errorCode, false);
                reason = "unknown";
                break;
        }
        return reason;
    }

    public void savePersistentState(@NonNull final PersistentState persistentState) {
        // Only dirty states are written, off the UI thread, and the flag is cleared after the
        // save.
        if (persistentState.isDirty()) {
            ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
                @Override
                public void run() {
                    persistentStateStore.save(persistentState);
                    persistentState.clearDirtyFlag();
                }
            });
        }
    }
}
