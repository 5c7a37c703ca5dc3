/*
 * Keeps the event-to-entry map read from InterstitialDatabase and reloads it with an
 * AdEntriesLoader whenever onChanged is called. When handleEvent is called for a known event, it
 * runs that interstitial: it sets currentAd and the weakly held listener, then either shows an ad
 * that is already loaded or starts a load. showAd and notifyStateChange act only on currentAd, and
 * clearAd releases it, so callbacks from an entry that is no longer current are ignored. handler
 * carries the autoclose message that finishes the AdActivity in adActivity, and it is also given
 * to the loader's callback. A SHORTCUT_OPEN event loads the SHORTCUT_CLOSE ad ahead of time.
 */
package com.evririo.magazinesdk.interstitials;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.evririo.magazinesdk.reporting.ReportingManager;
import com.evririo.magazinesdk.task.BackgroundTask;
import com.evririo.magazinesdk.utils.KeepClass;
import com.evririo.magazinesdk.utils.Logger;
import com.google.android.gms.ads.AdActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class InterstitialManager extends DataSetObserver implements Handler.Callback {
    static final int HIDE_MESSAGE_WHAT = 1;
    public WeakReference<AdActivity> adActivity;
    Context context;
    /**
     * Entry of the latest handled event until clearAd runs; it gates showAd and notifyStateChange.
     */
    private InterstitialEntry currentAd;
    /**
     * Entry whose ad is on screen; onAdClosed compares against it to decide whether to cancel the
     * autoclose message.
     */
    public InterstitialEntry displayedAd;
    Handler handler;
    /**
     * Replaced as a whole by each successful load and empty until the first one finishes, so
     * before then handleEvent returns false for every event.
     */
    private Map<String, InterstitialEntry> ads;
    private WeakReference<AdStateListener> stateListener;

    public InterstitialManager(Context context) {
        this.ads = new HashMap<>(4);
        this.context = context;
        this.handler = new Handler(this);
        InterstitialDatabase db = InterstitialDatabase.getInstance(this.context);
        db.registerObserver(new WeakReference<DataSetObserver>(this));
        db.notifyChanged();
    }

    @Override
    public final void onChanged() {
        // Each change starts a new loader, and its result replaces ads in onSuccess.
        new AdEntriesLoader().executeAsync();
    }

    /**
     * Returns whether the event has an entry; the SHORTCUT_OPEN block below runs either way.
     */
    public final boolean handleEvent(String event, AdStateListener listener) {
        boolean handled = ads.containsKey(event);
        if (handled) {
            InterstitialEntry entry = ads.get(event);
            // The listener is replaced on each handled event, so only the latest caller hears
            // states.
            stateListener = new WeakReference<>(listener);
            currentAd = entry;
            // Once the previous displayed ad is forgotten, its later onAdClosed no longer cancels
            // the autoclose message.
            displayedAd = null;
            // Ready path: a loaded preloaded ad, or a loaded SHORTCUT_CLOSE ad, sends STARTED
            // (which shows the overlay in BaseAdActivity) and is shown straight away, and showAd
            // then sends DISPLAYED or FAILED.
            if (entry.isAdLoaded() && (entry.preloadEnabled || "SHORTCUT_CLOSE".equals(event))) {
                notifyStateChange(entry, AdState.STARTED);
                showAd(entry);
            } else {
                // A SHORTCUT_CLOSE that is not loaded yet does nothing here; it is loaded only by
                // the SHORTCUT_OPEN block below.
                if (!"SHORTCUT_CLOSE".equals(event)) {
                    boolean init = false;
                    // A request already in flight is left to finish rather than restarted.
                    if (entry.interstitialAd != null && entry.interstitialAd.isLoading()) {
                        init = true;
                    }
                    if (!init) {
                        // A loaded preloaded entry took the ready path above, so here
                        // non-preloaded entries always get a fresh InterstitialAd, discarding any
                        // earlier load, while preloaded entries reuse the ad built in onSuccess.
                        if (entry.isAdLoaded() || !entry.preloadEnabled) {
                            entry.init(context);
                        }
                        entry.loadAd();
                    }
                    // Example: a preloaded entry whose load has not finished sends NOT_READY, so
                    // BaseAdActivity hides its overlay and reports entry.errorCode instead of
                    // waiting for the load.
                    if (entry.preloadEnabled && !"SHORTCUT_CLOSE".equals(event)) {
                        notifyStateChange(entry, AdState.NOT_READY);
                    }
                }
            }
        }
        // Opening the shortcut prepares the SHORTCUT_CLOSE ad so that a later SHORTCUT_CLOSE event
        // finds it loaded and takes the ready path; an ad that is already loaded is kept.
        if ("SHORTCUT_OPEN".equals(event)
                && ads.containsKey("SHORTCUT_CLOSE")) {
            InterstitialEntry clearShortcut = ads.get("SHORTCUT_CLOSE");
            if (!clearShortcut.isAdLoaded()) {
                clearShortcut.init(context);
                clearShortcut.loadAd();
            }
        }
        return handled;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Sent by onAdOpened after autocloseTime; the AdActivity is finished only if it is still
        // referenced.
        if (msg.what == HIDE_MESSAGE_WHAT) {
            if (adActivity != null) {
                AdActivity activity = adActivity.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            return true;
        }
        return false;
    }

    final boolean showAd(InterstitialEntry entry) {
        // Returns true whenever entry is current, even if nothing could be shown; false tells
        // onAdLoaded that the entry is stale.
        if (currentAd == entry) {
            // Clears any autoclose timer left by an earlier ad before this ad opens and arms its
            // own.
            handler.removeMessages(HIDE_MESSAGE_WHAT);
            boolean displayed = false;
            entry.shown = false;
            // An entry without an InterstitialAd, because init never ran, reports FAILED instead
            // of DISPLAYED.
            if (entry.interstitialAd != null) {
                entry.shown = true;
                displayed = true;
                entry.interstitialAd.show();
                ReportingManager.startEvent(entry.context, "interstitialImpression")
                        .put("unit_id", entry.unitId)
                        .put("trigger", entry.event)
                        .put("setter_name", entry.setterName)
                        .send();
                Logger.info("MzSdk:MagazineAd",
                        "Interstitial Ad displayed: event: " + entry.event + ", unitId: " + entry.unitId);
            }
            // Set before the notification, so a FAILED state from here reaches BaseAdActivity with
            // -5.
            entry.errorCode = -5;
            entry.manager.notifyStateChange(entry,
                    displayed ? AdState.DISPLAYED : AdState.FAILED);
            if (displayed) {
                displayedAd = entry;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns whether entry was current; after a true return no state for it reaches the listener
     * and showAd refuses it.
     */
    public final boolean clearAd(InterstitialEntry entry) {
        if (currentAd == entry) {
            currentAd = null;
            return true;
        }
        return false;
    }

    public final void notifyStateChange(InterstitialEntry entry, AdState state) {
        // The state is dropped silently when entry is not current, when no listener was set, or
        // when the listener has been collected.
        if (currentAd == entry && stateListener != null) {
            AdStateListener listener = stateListener.get();
            if (listener != null) {
                listener.onInterstitialStateChange(entry, state);
            }
        }
    }

    public enum AdState implements KeepClass {
        NONE, STARTED, FINISHED, FAILED, DISPLAYED, NOT_READY
    }

    public interface AdStateListener {
        void onInterstitialStateChange(@NonNull InterstitialEntry entry, @NonNull AdState state);
    }

    /**
     * Reads the table as a BackgroundTask and receives its own result as the ResultCallback.
     */
    private final class AdEntriesLoader extends BackgroundTask<Map<String, InterstitialEntry>>
            implements BackgroundTask.ResultCallback<Map<String, InterstitialEntry>> {
        @Override
        protected final Map<String, InterstitialEntry> computeResult() throws Exception {
            InterstitialDatabase db = InterstitialDatabase.getInstance(context);
            Map<String, InterstitialEntry> dbAds = new HashMap<>();
            // Columns come back in DatabaseHelper.COLUMNS order, which the getString and getInt
            // indices below rely on; the two long fields are read with getInt.
            Cursor cursor = db.dbHelper.getReadableDatabase().query(InterstitialDatabase.DatabaseHelper.TABLE,
                    InterstitialDatabase.DatabaseHelper.COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String event = cursor.getString(0);
                dbAds.put(event, new InterstitialEntry(
                        event,
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getInt(3) > 0,
                        cursor.getInt(4),
                        cursor.getString(5)));
            }
            cursor.close();

            // An unchanged entry, judged by equals, is kept as the existing object so its ad and
            // manager link survive; a changed or new entry replaces it, and events no longer in
            // the table drop out.
            Map<String, InterstitialEntry> newAds = new HashMap<>();
            for (String event : dbAds.keySet()) {
                InterstitialEntry oldEntry = ads.get(event);
                InterstitialEntry newEntry = dbAds.get(event);
                if (oldEntry == null || !oldEntry.equals(newEntry)) {
                    newAds.put(event, newEntry);
                } else {
                    newAds.put(event, oldEntry);
                }

            }
            return newAds;
        }

        {
            // Instance initializer: each loader attaches its callback with the manager's handler
            // when it is constructed, before executeAsync runs.
            setCallback(this, handler);
        }

        @Override
        public final void onSuccess(BackgroundTask<Map<String, InterstitialEntry>> task) {
            // The whole map is replaced, so entries deleted from the table are forgotten even if
            // their ad is still loading.
            ads = task.result;
            for (InterstitialEntry entry : ads.values()) {
                // New entries have no manager until this line, and the callbacks in
                // InterstitialEntry need it.
                entry.manager = InterstitialManager.this;
                // Starts loading every preloaded entry that is not loaded yet, except
                // SHORTCUT_CLOSE, which waits for SHORTCUT_OPEN.
                if (!entry.isAdLoaded() && entry.preloadEnabled && !entry.event.equals("SHORTCUT_CLOSE")) {
                    entry.init(context);
                    entry.loadAd();
                }
            }
        }

        @Override
        public final void onFailure(BackgroundTask<Map<String, InterstitialEntry>> task) {
        }
    }
}
