/*
 * Subclass of GA whose two event registration overrides have empty bodies, so events handed to
 * either stop at this level. Its isPassiveMode answers true for every activation mode except
 * PASSIVE, a null mode included.
 */
package com.evririo.lockscreen.statistics;

import android.content.Context;

import com.evririo.lockscreen.ActivationMode;

public class ActiveModeTracker extends GA {

    protected ActiveModeTracker(Context appContext) {
        super(appContext);
    }

    @Override
    void registerEventSimple(String category, String eventName, String packageName, String val4, String val5, String val7, boolean isFlurry, boolean isForBi) {
    }

    @Override
    public void registerEvent(String category, String eventName, String packageName, String val4, String val5, String val7, boolean isFlurry, boolean isForBi, boolean addConnectionDate) {
    }

    @Override
    public boolean isPassiveMode(ActivationMode activationMode) {
        return !ActivationMode.PASSIVE.equals(activationMode);
    }
}
