package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Interstitials require storing per-interstitial state that is required for consumer
 * code to decide if particular interstitial should be retrieved and displayed or not.
 * <p>
 * This interface defines the contract for the storage of those data (reading/writing).
 */
interface StateStore {

    void save(@NonNull PersistentState state);

    /**
     * Returns null when no state has been saved for the trigger.
     */
    @Nullable
    PersistentState load(String trigger);
}
