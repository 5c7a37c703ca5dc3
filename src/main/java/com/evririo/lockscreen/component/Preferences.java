package com.evririo.lockscreen.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.utils.Performance;

/**
 * All settings should be accessible from here
 */
public class Preferences {

    public final BooleanSettings appPreferences;
    public final StringPreferences stringPreferences;
    public final IntegerSettings conditionalPreferences;
    public final SetPreferences setPreferences;

    /**
     * Creates all the groups of application settings.
     * @param context any context; its application context is used
     */
    public Preferences(@NonNull Context context) {
        final Performance.Trace trace = Performance.Trace.getNull();

        // Only the application context is handed to the settings groups, so they never hold a
        // shorter-lived context passed in by the caller.
        context = context.getApplicationContext();
        appPreferences = new BooleanSettings(context);
        stringPreferences = new StringPreferences(context);
        // Must follow appPreferences, whose value is read once here and passed in. Later changes
        // to that setting do not reach this IntegerSettings instance.
        conditionalPreferences = new IntegerSettings(context, this.appPreferences.previousBluModeOrSavedResource.get());
        setPreferences = new SetPreferences(context);

        trace.done();
    }

}
