/*
 * Delayed-activation schedule delivered as JSON inside a GeneralSetter whose data type is
 * DELAYED_ACTIVATION_EVENT. fromSetter lets Gson fill the three fields by name and keeps the
 * result only if it passes validation; updatePersistentStorage then writes the values to the
 * conditional preferences and broadcasts the setter so the receiver reschedules from them.
 */
package com.evririo.lockscreen.delayedActivation;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class DelayedActivationSetter implements KeepClass {
    private static final String TAG = DelayedActivationSetter.class.getSimpleName();

    private static final String DATA_TYPE = "DELAYED_ACTIVATION_EVENT";

    private int timeToFirstActivation;

    private int timeBetweenEvents;

    private int numberOfIterations;

    public static boolean isDelayedActivationSetter(@NonNull GeneralSetter generalSetter) {
        return DATA_TYPE.equals(generalSetter.getDataType());
    }

    public static DelayedActivationSetter fromSetter(GeneralSetter generalSetter) {
        DelayedActivationSetter setter = null;
        Gson gson = new Gson();
        try {
            String setterData = generalSetter.getData();
            // Fields missing from the JSON stay 0, and Gson returns null for null or empty input.
            setter = gson.fromJson(setterData, DelayedActivationSetter.class);
            if (setter != null && !setter.checkValidity(generalSetter.isEnable())) {
                setter = null;
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and yields null, the same as failed validation.
            Logger.debug(TAG, "fromSetter() Invalid data received! ", e);
        }

        return setter;
    }

    /**
     * enable is unboxed for the broadcast, so null throws NullPointerException; the values are
     * stored before the broadcast so its handler reads them.
     */
    public void updatePersistentStorage(Boolean enable) {
        Logger.debugFormat(TAG, "updatePersistentStorage() - timeToFirstActivation = %s, " +
                "timeBetweenEvents = %s, numberOfIterations = %s",
                timeToFirstActivation, timeBetweenEvents, numberOfIterations);

        Application.getInstance().getComponentProvider().conditionalPreferences.minutesTillFirstActivation.set
                (timeToFirstActivation);
        Application.getInstance().getComponentProvider().conditionalPreferences.minutesBetweenActivations.set
                (timeBetweenEvents);
        Application.getInstance().getComponentProvider().conditionalPreferences.numberOfIterations.set
                (numberOfIterations);

        Logger.debug(TAG, "updatePersistentStorage() - send broadcast!");
        DelayedActivationBroadcastReceiver.sendDelayedActivationSetter(Application.getInstance(), enable);
    }

    private boolean checkValidity(boolean isEnable) {
        // Only an enabled setter with nonzero iterations is checked, and then all three values
        // must be positive. Example: enabled with 3 iterations and 0 minutes to the first event
        // fails, while the same data disabled passes.
        if (isEnable && numberOfIterations != 0) {
            if(numberOfIterations > 0 && timeToFirstActivation > 0 && timeBetweenEvents > 0) {
                return true;
            }
        } else {
            return true;
        }
        Logger.debug(TAG, "checkValidity() - setter is NOT valid!");
        return false;
    }
}
