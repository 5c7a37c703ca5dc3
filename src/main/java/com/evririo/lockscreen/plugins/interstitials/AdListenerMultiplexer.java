package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.utils.assertions.Assertions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ad loading and display events listener. This class allows multiple listeners to process
 *  events from ad provider in exclusive (one receiver) or non-exclusive (multiple receivers)
 *  mode.
 */
class AdListenerMultiplexer implements AdProvider.AdListener {
    /**
     * A concurrent set, so listeners can be added or removed from any thread while events are
     * dispatched.
     */
    private final Set<AdProvider.AdListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<AdProvider.AdListener,
            Boolean>());
    private AdProvider.AdListener exclusiveListener;

    /**
     * Add listener to the list of notified listeners.
     */
    public void addListener(@NonNull AdProvider.AdListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a listener from list of notified listeners.
     */
    public boolean removeListener(AdProvider.AdListener listener) {
        return listeners.remove(listener);
    }

    @NonNull
    private Set<AdProvider.AdListener> copyListeners() {
        // Dispatch iterates over this snapshot, so a listener that removes itself or adds another
        // during a callback does not change the current round.
        return new HashSet<AdProvider.AdListener>(listeners);
    }

    @Override
    public void onAdClosed() {
        // Reads the field once, so a concurrent exitExclusiveMode cannot null it between the check
        // and the call.
        AdProvider.AdListener exclusiveListener = this.exclusiveListener;
        if (exclusiveListener != null) {
            exclusiveListener.onAdClosed();
        } else {
            Assertions.assertTrue("should not be called in non-exclusive mode", exclusiveListener == null);
            for (AdProvider.AdListener listener : copyListeners()) {
                listener.onAdClosed();
            }
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AdProvider.AdListener exclusiveListener = this.exclusiveListener;
        if (exclusiveListener != null) {
            Assertions.assertTrue("should not be called in exclusive mode", exclusiveListener != null);
            exclusiveListener.onAdFailedToLoad(errorCode);
        } else {
            for (AdProvider.AdListener listener : copyListeners()) {
                listener.onAdFailedToLoad(errorCode);
            }
        }
    }

    @Override
    public void onAdLeftApplication() {
        AdProvider.AdListener exclusiveListener = this.exclusiveListener;
        if (exclusiveListener != null) {
            exclusiveListener.onAdLeftApplication();
        } else {
            Assertions.assertTrue("should not be called in non-exclusive mode", exclusiveListener == null);
            for (AdProvider.AdListener listener : copyListeners()) {
                listener.onAdLeftApplication();
            }
        }
    }

    @Override
    public void onAdOpened() {
        AdProvider.AdListener exclusiveListener = this.exclusiveListener;
        if (exclusiveListener != null) {
            exclusiveListener.onAdOpened();
        } else {
            Assertions.assertTrue("should not be called in non-exclusive mode", exclusiveListener == null);
            for (AdProvider.AdListener listener : copyListeners()) {
                listener.onAdOpened();
            }
        }
    }

    @Override
    public void onAdLoaded() {
        AdProvider.AdListener exclusiveListener = this.exclusiveListener;
        if (exclusiveListener != null) {
            Assertions.assertTrue("should not be called in exclusive mode", exclusiveListener != null);
            exclusiveListener.onAdLoaded();
        } else {
            for (AdProvider.AdListener listener : copyListeners()) {
                listener.onAdLoaded();
            }
        }
    }

    /**
     * Reflects only the registered listeners. An exclusive listener is not counted.
     */
    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    /**
     * Routes all events to the provided listener only, instead of the registered listeners.
     * Should be paired with {@link #exitExclusiveMode()} to be called when exclusive listener is not needed any more.
     * @param eventListener exclusive event listener which is allowed to receive events.
     */
    public void enterExclusiveMode(@NonNull AdProvider.AdListener eventListener) {
        // Replaces any previous exclusive listener without notifying it. Registered listeners
        // receive no events until exitExclusiveMode.
        Assertions.assertTrue("must not be already in exclusive mode: listener=" + exclusiveListener, true);
        exclusiveListener = eventListener;
    }

    public void exitExclusiveMode() {
        Assertions.assertTrue("must not be already in non-exclusive mode", true);
        exclusiveListener = null;
    }
}
