/*
 * Moves the lock screen plugin named by a "STARTER_POSITION" setter to a new drawing order.
 * Verification requires a starter name. Applying looks the plugin up in PluginsController by that
 * name, then sets the position from the data, or a value just below Integer.MAX_VALUE when the
 * setter is disabled.
 */
package com.evririo.lockscreen.customization.handling;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.StarterPositionData;
import com.google.common.base.Strings;

import java.util.concurrent.ExecutionException;

class StarterPositionHandler extends AbstractSetterHandler<StarterPositionData> {
    private static final String TAG = StarterPositionData.class.getSimpleName();
    private final PluginsController pluginController;

    StarterPositionHandler(PluginsController pluginController) {
        super(StarterPositionData.class, "STARTER_POSITION");
        this.pluginController = pluginController;
    }

    @Override
    protected void verifyData(@NonNull StarterPositionData data, @NonNull GeneralSetter generalSetter) throws VerificationException {
        // verifyPosition calls the base verifyData itself, so Verifiable data is still checked
        // even though super is not called on this line.
        verifyPosition(data, generalSetter);
    }

    @Override
    protected void applyData(@NonNull StarterPositionData data, @NonNull GeneralSetter generalSetter) throws ExecutionException {
        applyPosition(data, generalSetter);
    }

    protected void applyPosition(@NonNull StarterPositionData data, @NonNull GeneralSetter generalSetter) throws ExecutionException {
        final ILockScreenPlugin plugin = pluginController.getPluginByKey(data.getStarterName());
        if (plugin == null) {
            // An unknown starter name fails the whole setter with an ExecutionException whose
            // cause is null.
            throw new ExecutionException("No Plugin found " + data.getStarterName(), null);
        }

        // disabled starters are moved to the back
        final int drawingOrder = generalSetter.isEnable() ? data.getPosition()
                                                          : 2147483646;
        // Example: an enabled setter with position 3 gives drawing order 3. A disabled one gives
        // 2147483646, which is Integer.MAX_VALUE minus one.
        plugin.setDrawingOrder(drawingOrder);
    }


    protected void verifyPosition(@NonNull StarterPositionData data, @NonNull GeneralSetter generalSetter) throws VerificationException {
        super.verifyData(data, generalSetter);
        if (Strings.isNullOrEmpty(data.getStarterName())) {
            throw new VerificationException("empty StarterName");
        }
    }

}
