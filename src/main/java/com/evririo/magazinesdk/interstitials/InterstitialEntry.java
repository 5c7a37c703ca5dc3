/*
 * Holds one interstitial setting (trigger event, ad unit, autoclose and loading-wait seconds,
 * preload flag) and is the AdListener of its own Google Mobile Ads InterstitialAd. init builds
 * that ad and must run before loadAd or isAdLoaded do anything. The manager field must be set, as
 * AdEntriesLoader.onSuccess does, before any callback, because the callbacks dereference it. The
 * listener callbacks here pass states to manager.notifyStateChange only for entries without
 * preload, release the manager's current entry through clearAd, and send reporting events. The
 * SHORTCUT_CLOSE event is neither reloaded after it closes nor shown as soon as it loads.
 */
package com.evririo.magazinesdk.interstitials;

import android.content.Context;

import com.evririo.magazinesdk.reporting.ReportingManager;
import com.evririo.magazinesdk.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.annotations.SerializedName;

public class InterstitialEntry extends AdListener {
    /**
     * Chooses between upsert and delete in InterstitialDatabase.saveAds; transient keeps Gson from
     * reading or writing it.
     */
    public transient boolean markedForRemoval;
    public transient String setterName;
    @SerializedName("event")
    String event;
    @SerializedName("unitId")
    String unitId;
    @SerializedName("autocloseTime")
    long autocloseTime;
    @SerializedName("preloadEnabled")
    boolean preloadEnabled;
    @SerializedName("loadingWaitTime")
    long loadingWaitTime;
    /**
     * Outcome code read by BaseAdActivity: the ad SDK's code after a failed load, and -5 after a
     * load starts, succeeds or is shown.
     */
    int errorCode;
    Context context;
    transient InterstitialManager manager;
    transient InterstitialAd interstitialAd;
    /**
     * Set true by showAd when the ad is displayed, and false again once it closes or fails to
     * load.
     */
    public transient boolean shown = false;

    public InterstitialEntry(
            String event,
            String unitId,
            long autocloseTime,
            boolean preloadEnabled,
            long loadingWaitTime,
            String setterName) {
        this.event = event;
        this.unitId = unitId;
        this.autocloseTime = autocloseTime;
        this.preloadEnabled = preloadEnabled;
        this.loadingWaitTime = loadingWaitTime;
        this.setterName = setterName;
    }

    /**
     * Replaces any existing InterstitialAd, dropping whatever it had loaded, and registers this
     * entry as its listener.
     */
    public final void init(Context context) {
        this.context = context;
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(unitId);
        this.interstitialAd.setAdListener(this);
    }

    @Override
    public void onAdClosed() {
        // Preloaded entries start the next load right after closing; SHORTCUT_CLOSE is loaded only
        // through the SHORTCUT_OPEN path in InterstitialManager.
        if (this.preloadEnabled && !event.equals("SHORTCUT_CLOSE")) {
            loadAd();
        }
        this.shown = false;
        InterstitialManager manager = this.manager;
        // Only the entry the manager is displaying clears displayedAd and cancels the pending
        // autoclose, so closing a stale ad leaves a newer ad's timer alone.
        if (manager.displayedAd == this) {
            manager.displayedAd = null;
            manager.handler.removeMessages(InterstitialManager.HIDE_MESSAGE_WHAT);
        }
        manager.clearAd(this);
        ReportingManager.startEvent(this.context, "interstitialClear")
                .put("unit_id", this.unitId)
                .put("trigger", this.event)
                .put("setter_name", this.setterName)
                .send();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        this.errorCode = errorCode;
        Logger.info("MzSdk:MagazineAd", "Interstitial Ad failed to load: event: " + this.event
                + ", unitId: " + this.unitId + ", errorCode: " + errorCode);
        this.shown = false;
        // Only non-preloaded entries report FAILED; a failure of a preloaded entry reaches no
        // listener from here.
        if (!this.preloadEnabled) {
            this.manager.notifyStateChange(this, InterstitialManager.AdState.FAILED);
        }
        this.manager.clearAd(this);
    }

    @Override
    public void onAdLoaded() {
        this.errorCode = -5;
        Logger.info("MzSdk:MagazineAd", "Interstitial Ad loaded: event: " + this.event
                + ", unitId: " + this.unitId);
        InterstitialManager manager = this.manager;
        // A load for a non-preloaded entry other than SHORTCUT_CLOSE is shown at once; if showAd
        // refuses because this is no longer the current entry, init discards the loaded ad.
        if (!this.preloadEnabled && !event.equals("SHORTCUT_CLOSE")
                && !manager.showAd(this)) {
            init(manager.context);
        }
        // FINISHED follows even after a successful show; BaseAdActivity then reports nothing for
        // it, because DISPLAYED has already raised its count.
        if (!this.preloadEnabled) {
            this.manager.notifyStateChange(this, InterstitialManager.AdState.FINISHED);
        }
    }

    @Override
    public void onAdLeftApplication() {
        // Leaving the app through the ad releases this entry as current, so no further state from
        // it reaches the listener.
        this.manager.clearAd(this);
        ReportingManager.startEvent(this.context, "interstitialClick")
                .put("unit_id", this.unitId)
                .put("trigger", this.event)
                .put("setter_name", this.setterName)
                .send();
    }

    @Override
    public void onAdOpened() {
        InterstitialManager manager = this.manager;
        // autocloseTime is in seconds: a value of 10 schedules HIDE_MESSAGE_WHAT after 10000 ms,
        // and the manager then finishes the AdActivity; 0 or less never closes the ad
        // automatically.
        if (this.autocloseTime > 0) {
            manager.handler.sendEmptyMessageDelayed(InterstitialManager.HIDE_MESSAGE_WHAT, this.autocloseTime * 1000);
        }
    }

    final void loadAd() {
        // Skips when init has not run or a request is still in flight, so repeated events do not
        // stack requests.
        if (this.interstitialAd != null && !interstitialAd.isLoading()) {
            try {
                this.errorCode = -5;
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                interstitialAd.loadAd(adRequest);
                if (!this.preloadEnabled) {
                    this.manager.notifyStateChange(this, InterstitialManager.AdState.STARTED);
                }
                Logger.info("MzSdk:MagazineAd", "Interstitial Ad started loading: event: " + this.event
                        + ", unitId: " + this.unitId);
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * False before init and while a load is still in flight.
     */
    final boolean isAdLoaded() {
        return this.interstitialAd != null && this.interstitialAd.isLoaded();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InterstitialEntry that = (InterstitialEntry) o;

        // loadingWaitTime is not compared, so a stored change to that field alone keeps the
        // previous entry, with its earlier value, when InterstitialManager merges a reload.
        return autocloseTime == that.autocloseTime
                && preloadEnabled == that.preloadEnabled
                && event.equals(that.event)
                && unitId.equals(that.unitId)
                && setterName.equals(that.setterName);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal entries always produce equal hash codes.
        int result = event.hashCode();
        result = 31 * result + unitId.hashCode();
        result = 31 * result + (int) (autocloseTime ^ (autocloseTime >>> 32));
        result = 31 * result + (preloadEnabled ? 1 : 0);
        result = 31 * result + setterName.hashCode();
        return result;
    }
}
