/*
 * Handles "INTERSTITIAL" setters. After the base class parses and verifies InterstitialData, the
 * data is inserted as a trigger into InterstitialsManager, and that insert is posted through
 * ExecutorsController to the UI thread.
 */
package com.evririo.lockscreen.customization.handling;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.InterstitialData;

import java.util.concurrent.ExecutionException;

/**
 * Shows interstitial
 */
class InterstitialHandler extends AbstractSetterHandler<InterstitialData> {
    private final InterstitialsManager interstitialsManager;

    public InterstitialHandler(InterstitialsManager interstitialsManager) {
        super(InterstitialData.class, "INTERSTITIAL");
        this.interstitialsManager = interstitialsManager;
    }

    @Override
    protected void applyData(@NonNull InterstitialData data, @NonNull GeneralSetter generalSetter) throws ExecutionException {
        showInterstitial(data, generalSetter);
    }

    protected void showInterstitial(@NonNull final InterstitialData interstitialData, @NonNull GeneralSetter generalSetter) throws ExecutionException {
        // The insert runs inside a Runnable on the UI thread, which is why interstitialData is
        // final and can be captured. The setter's enable flag is not consulted, and this method
        // never throws ExecutionException itself.
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialsManager.insertTrigger(interstitialData);
            }
        });
    }
}
