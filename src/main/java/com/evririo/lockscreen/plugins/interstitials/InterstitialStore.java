package com.evririo.lockscreen.plugins.interstitials;

import android.support.annotation.NonNull;

import com.evririo.start.server.recommender.model.InterstitialData;

import java.util.List;

/**
 * Defines the contract for the storage of interstitial data (reading/writing).
 */
interface InterstitialStore {

    /**
     * Persist a single interstitial entity.
     *
     * @param interstitialData interstitial data to persist.
     */
    void save(@NonNull InterstitialData interstitialData);


    /**
     * Remove interstitial from the data store by specified unique identifier.
     */
    void deleteById(final String trigger);

    /**
     * @return The entire list of all stored interstitial data.
     */
    List<InterstitialData> getAll();

}
