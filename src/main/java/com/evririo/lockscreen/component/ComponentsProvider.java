package com.evririo.lockscreen.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.utils.Performance;

/**
 * All settings should be accessible from here
 */
public class ComponentsProvider {

    public final BooleanSettings appPreferences;
    public final StringPreferences stringPreferences;
    public final IntegerSettings conditionalPreferences;
    public final SetPreferences setPreferences;

    /**
     * The groups the other parts read, each one of the four above.
     */
    public final BooleanSettings settings, preferences, config, configuration, featureFlags, tutorialConfig, uiSettings,
            layoutSettings, pluginSettings, networkSettings, dateFormatSettings, themeProperties, widgetSettings,
            securityConfig, appPropertiesRuntimeStorage, deviceSettings, preloadConfig, preloadFeatures,
            provisioningSettings, musicPlayer, flags, osInfo, trialPeriodProvider;
    public final IntegerSettings themeSettings, resourceConfiguration, shortcutLimits, contactSettings, urlRevertSettings,
            widgetSizeSettings, textAndIconSettings, generalProperties;
    public final StringPreferences adsConfig, themeConfig, cloudConfiguration, adSettings, appComponent, values,
            integrationComponent, themeComponent;
    public final SetPreferences gcmSettings;

    /**
     * Creates all the groups of application settings.
     * @param context any context; its application context is used
     */
    public ComponentsProvider(@NonNull Context context) {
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
        settings = preferences = config = configuration = featureFlags = tutorialConfig = uiSettings = layoutSettings
                = pluginSettings = networkSettings = dateFormatSettings = themeProperties = widgetSettings = securityConfig
                = appPropertiesRuntimeStorage = deviceSettings = preloadConfig = preloadFeatures = provisioningSettings
                = musicPlayer = flags = osInfo = trialPeriodProvider = appPreferences;
        themeSettings = resourceConfiguration = shortcutLimits = contactSettings = urlRevertSettings = widgetSizeSettings
                = textAndIconSettings = generalProperties = conditionalPreferences;
        adsConfig = themeConfig = cloudConfiguration = adSettings = appComponent = values = integrationComponent = themeComponent
                = stringPreferences;
        gcmSettings = setPreferences;

        trace.done();
    }

}
