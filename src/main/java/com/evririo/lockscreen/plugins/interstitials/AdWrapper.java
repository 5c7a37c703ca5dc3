package com.evririo.lockscreen.plugins.interstitials;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.activities.WebViewController;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.BannerEventListener;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.google.common.base.Supplier;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * One interstitial trigger ("pluginId/event"): loads its ad through the shared
 * {@link InterstitialRegistry}, applies the trigger's own and the global display caps, and
 * reports its state to the waiting plugin and to the real-state listener.
 */
public class AdWrapper implements AdProvider.AdListener {

    private static final String TAG = AdWrapper.class.getSimpleName();

    /**
     * States of an interstitial as seen by the plugin that waits for it.
     */
    public interface IInterstitialsStateListener {
        enum AdState {
            STARTED, ABOUT_TO_SHOW, SHOWN, FINISHED, FAILED;

            public boolean isInterstitialConsideredActive() {
                return this == STARTED || this == ABOUT_TO_SHOW || this == SHOWN;
            }
        }

        void onInterstitialStateChange(@NonNull AdWrapper ad, @NonNull AdState state);
    }

    /**
     * States of the ad itself, as reported by the provider.
     */
    public interface IAdRealStateListener {
        enum AdState {
            LOADING, LOADED, LOAD_FAILED, CANCELED, OPENED, CLOSED, LEFT_APPLICATION
        }

        void onAdStateChange(@NonNull AdWrapper ad, @NonNull AdState state);
    }

    private final String trigger;
    private final String targetStarter;
    private final String event;
    private final Supplier<String> unitId;
    private final String setterName;
    private final boolean preload;
    private final boolean noDelay;
    private final int displayCountCap;
    private final int displayCountCooldownPeriod;
    private final String provider;
    private final PersistentState persistentState;
    private final PersistentStateTimer displayCountTimer;
    private final Preference2<Boolean> animationWhileWaitEnabled;
    private final Preference2<Integer> waitTimeout;
    private final Supplier<Boolean> preloadingEnabled;
    private final WebViewController webViewController;
    private final InterstitialsManager manager;
    private final BannerEventListener statistics;
    private final ConnectionStateListener connectionStateListener;
    private final InterstitialRegistry registry;
    private GlobalCapTimer displayCapLimiter;

    private Handler handler;
    private InterstitialRegistry.AdHolder holder;
    private String registeredUnitId;
    private boolean registeredPreloading;
    private IInterstitialsStateListener stateListener;
    private IAdRealStateListener adStateListener;
    private IInterstitialsStateListener.AdState state = IInterstitialsStateListener.AdState.FINISHED;
    private IAdRealStateListener.AdState realState;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private int retryCount;
    private long loadStart;
    private long loadTime;
    private int errorCode;

    public AdWrapper(String trigger, String targetStarter, String event, Supplier<String> unitId,
                     String setterName, boolean preload, boolean noDelay, int displayCountCap,
                     int displayCountCooldownPeriod, String provider, PersistentState persistentState,
                     Preference2<Boolean> animationWhileWaitEnabled, Preference2<Integer> waitTimeout,
                     Supplier<Boolean> preloadingEnabled, WebViewController webViewController,
                     InterstitialsManager manager, BannerEventListener statistics,
                     ConnectionStateListener connectionStateListener, InterstitialRegistry registry,
                     GlobalCapTimer displayCapLimiter) {
        this.trigger = trigger;
        this.targetStarter = targetStarter;
        this.event = event;
        this.unitId = unitId;
        this.setterName = setterName;
        this.preload = preload;
        this.noDelay = noDelay;
        this.displayCountCap = displayCountCap;
        this.displayCountCooldownPeriod = displayCountCooldownPeriod;
        this.provider = provider;
        this.persistentState = persistentState;
        // The trigger's cooldown is in minutes, like the global one.
        this.displayCountTimer = new PersistentStateTimer(persistentState, displayCountCap,
                displayCountCooldownPeriod, TimeUnit.MINUTES);
        this.animationWhileWaitEnabled = animationWhileWaitEnabled;
        this.waitTimeout = waitTimeout;
        this.preloadingEnabled = preloadingEnabled;
        this.webViewController = webViewController;
        this.manager = manager;
        this.statistics = statistics;
        this.connectionStateListener = connectionStateListener;
        this.registry = registry;
        this.displayCapLimiter = displayCapLimiter;
    }

    /**
     * Registers with the ad of the current unit id, leaving the one registered before.
     */
    public void initialize(Context context) {
        unregister();
        registeredUnitId = getUnitId();
        registeredPreloading = isPreloadingEnabled();
        holder = registry.registerAd(provider, registeredUnitId, registeredPreloading, this);
    }

    private void unregister() {
        if (holder != null) {
            registry.unregisterAd(provider, registeredUnitId, registeredPreloading, this);
            holder = null;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts loading the ad. With a listener the plugin waits for it: the state becomes STARTED
     * and a timeout (message 1 to the manager's handler) ends the wait.
     *
     * @return false when the ad can't be loaded now (capped, no network, no delay allowed)
     */
    public boolean load(@Nullable IInterstitialsStateListener listener) {
        if (holder == null) {
            return false;
        }
        if (isCapped()) {
            manager.onAdFailedToLoad(this, -4);
            return false;
        }
        if (!connectionStateListener.isNetworkAllowed()) {
            manager.onAdFailedToLoad(this, -1);
            return false;
        }
        retryCount = 0;
        if (listener != null && noDelay) {
            // The user is not made to wait: the ad is loaded for the next time only.
            manager.onAdFailedToLoad(this, -3);
            startLoading();
            return false;
        }
        if (listener != null) {
            setStateListener(listener);
            activityRef = new WeakReference<Activity>(LockerActivity.getCurrentActivity());
            setState(IInterstitialsStateListener.AdState.STARTED);
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(1, this),
                        TimeUnit.SECONDS.toMillis(getTimeoutSeconds()));
            }
        }
        startLoading();
        return true;
    }

    private void startLoading() {
        loadStart = SystemClock.elapsedRealtime();
        loadTime = 0;
        setRealState(IAdRealStateListener.AdState.LOADING);
        statistics.onRequestAd(getPluginId(), setterName, getUnitId(), true);
        holder.loadAd();
    }

    public void retryLoad() {
        if (holder != null) {
            retryCount++;
            holder.loadAd();
        }
    }

    private boolean isCapped() {
        return displayCountTimer.isCapped() || (displayCapLimiter != null && displayCapLimiter.isCapped());
    }

    /**
     * Shows the loaded ad.
     *
     * @return true when the ad was handed to the provider to be shown
     */
    public boolean show() {
        removeTimeout();
        if (holder == null || !holder.isLoaded()) {
            setState(IInterstitialsStateListener.AdState.FAILED);
            return false;
        }
        setState(IInterstitialsStateListener.AdState.ABOUT_TO_SHOW);
        holder.addListener(this);
        holder.showAd();
        return true;
    }

    /**
     * Stops waiting for the ad; a load in progress still completes for later use.
     */
    public void cancel() {
        removeTimeout();
        stopLoadTimer();
        setState(IInterstitialsStateListener.AdState.FINISHED);
        setRealState(IAdRealStateListener.AdState.CANCELED);
    }

    public void destroy() {
        removeTimeout();
        stateListener = null;
        adStateListener = null;
        unregister();
    }

    private void removeTimeout() {
        if (handler != null) {
            handler.removeMessages(1, this);
        }
    }

    @Override
    public void onAdLoaded() {
        setRealState(IAdRealStateListener.AdState.LOADED);
        manager.onAdLoaded(this);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.debug(TAG, "onAdFailedToLoad: " + trigger + " error=" + errorCode);
        this.errorCode = errorCode;
        removeTimeout();
        setRealState(IAdRealStateListener.AdState.LOAD_FAILED);
        if (state == IInterstitialsStateListener.AdState.STARTED) {
            setState(IInterstitialsStateListener.AdState.FAILED);
        }
        manager.onAdFailedToLoad(this, errorCode);
    }

    @Override
    public void onAdOpened() {
        displayCountTimer.recordImpression();
        if (displayCapLimiter != null) {
            displayCapLimiter.recordImpression();
        }
        manager.savePersistentState(persistentState);
        statistics.onImpression(getPluginId(), setterName, getUnitId(), true);
        setRealState(IAdRealStateListener.AdState.OPENED);
        setState(IInterstitialsStateListener.AdState.SHOWN);
    }

    @Override
    public void onAdClosed() {
        if (holder != null) {
            holder.releaseCallbacks();
        }
        statistics.onClose(getPluginId(), setterName, getUnitId(), true);
        setRealState(IAdRealStateListener.AdState.CLOSED);
        setState(IInterstitialsStateListener.AdState.FINISHED);
        if (isPreloadingEnabled()) {
            load(null);
        }
    }

    @Override
    public void onAdLeftApplication() {
        statistics.onClick(getPluginId(), setterName, true);
        setRealState(IAdRealStateListener.AdState.LEFT_APPLICATION);
    }

    public void setState(@NonNull IInterstitialsStateListener.AdState state) {
        this.state = state;
        final IInterstitialsStateListener listener = stateListener;
        if (listener != null) {
            listener.onInterstitialStateChange(this, state);
        }
    }

    public void setRealState(@NonNull IAdRealStateListener.AdState realState) {
        this.realState = realState;
        final IAdRealStateListener listener = adStateListener;
        if (listener != null) {
            listener.onAdStateChange(this, realState);
        }
    }

    @NonNull
    public IInterstitialsStateListener.AdState getState() {
        return state;
    }

    public void setStateListener(@Nullable IInterstitialsStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setAdStateListener(@Nullable IAdRealStateListener adStateListener) {
        this.adStateListener = adStateListener;
    }

    public void setDisplayCapLimiter(GlobalCapTimer displayCapLimiter) {
        this.displayCapLimiter = displayCapLimiter;
    }

    public void stopLoadTimer() {
        if (loadStart != 0) {
            loadTime = SystemClock.elapsedRealtime() - loadStart;
            loadStart = 0;
        }
    }

    /**
     * Milliseconds the last load took, or has taken so far.
     */
    public long getLoadTime() {
        return loadStart != 0 ? SystemClock.elapsedRealtime() - loadStart : loadTime;
    }

    /**
     * The error of the last failed load, 0 when none failed.
     */
    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public Activity getActivity() {
        return activityRef.get();
    }

    public boolean isLoaded() {
        return holder != null && holder.isLoaded();
    }

    public boolean isLoading() {
        return holder != null && holder.isLoading();
    }

    public boolean isNoDelay() {
        return noDelay;
    }

    public boolean isPreloadingEnabled() {
        return preload && preloadingEnabled.get();
    }

    public int getTimeoutSeconds() {
        return waitTimeout.get();
    }

    public boolean shouldShowLoading() {
        return animationWhileWaitEnabled.get();
    }

    public String getTrigger() {
        return trigger;
    }

    public String getEvent() {
        return event;
    }

    public String getPluginId() {
        return targetStarter;
    }

    public String getSetterName() {
        return setterName;
    }

    public String getUnitId() {
        return unitId.get();
    }

    public String getProvider() {
        return provider;
    }

    public int getDisplayCountCap() {
        return displayCountCap;
    }

    public int getDisplayCountCooldownPeriod() {
        return displayCountCooldownPeriod;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public String toString() {
        return "AdWrapper{" + trigger + ", " + provider + ", state=" + state + ", real=" + realState + "}";
    }
}
