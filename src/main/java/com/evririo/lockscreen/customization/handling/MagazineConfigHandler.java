/*
 * Applies a "CONFIGURATION_MAGAZINE" setter by copying the parsed ConfigurationForMagazineSdk
 * fields into four preferences, skipping values the server left out, and then running the magazine
 * initializer. The public constructor takes those preferences from Preferences. The
 * package-private constructor accepts them directly, so the handler can be built with any
 * Preference2 instances.
 */
package com.evririo.lockscreen.customization.handling;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.component.Preferences;
import com.evririo.lockscreen.devoptions.MagazineInitializer;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Settings2;
import com.evririo.start.server.recommender.model.ConfigurationForMagazineSdk;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.common.base.Strings;

import java.util.concurrent.ExecutionException;

/**
 * Handles Magazine config stuff
 */
class MagazineConfigHandler extends AbstractSetterHandler<ConfigurationForMagazineSdk> {
    private final MagazineInitializer magazineSdk;
    private final Settings2.Preference2<String> activationKey;
    private final Settings2.Preference2<Boolean> shortcutAvailable;
    private final Settings2.Preference2<String> publisherId;
    private final Settings2.Preference2<String> subPublisherId;

    public MagazineConfigHandler(MagazineInitializer magazineSdk,
                                 Preferences preferences) {
        this(magazineSdk,
                preferences.stringPreferences.activationKey,
                preferences.appPreferences.shortcutAvailable,
                preferences.stringPreferences.publisherId,
                preferences.stringPreferences.subPublisherId);
    }

    MagazineConfigHandler(MagazineInitializer magazineSdk,
                          Settings2.Preference2<String> activationKey,
                          Settings2.Preference2<Boolean> shortcutAvailable,
                          Settings2.Preference2<String> publisherId,
                          Settings2.Preference2<String> subPublisherId) {
        // This data type string is the key SetterHandlerRegistry uses to route incoming setters to
        // this handler.
        super(ConfigurationForMagazineSdk.class, "CONFIGURATION_MAGAZINE");

        this.magazineSdk = magazineSdk;
        this.publisherId = publisherId;
        this.activationKey = activationKey;
        this.subPublisherId = subPublisherId;
        this.shortcutAvailable = shortcutAvailable;
    }

    @Override
    protected void applyData(@NonNull ConfigurationForMagazineSdk data, @Nullable GeneralSetter generalSetter)
        throws ExecutionException {
        applyConfig(data, generalSetter);
    }

    /**
     * A partial config is merged, not replaced: a null or empty string, or a null shortcut flag,
     * keeps the stored value. Example: data holding only publisherId "p1" updates publisherId and
     * leaves activationKey, subPublisherId and shortcutAvailable unchanged. initialize() is called
     * after the writes, even when nothing was written.
     */
    protected void applyConfig(@NonNull ConfigurationForMagazineSdk configuration, @Nullable GeneralSetter generalSetter) {
        setIfNotEmpty(configuration.activationKey, this.activationKey);
        setIfNotEmpty(configuration.publisherId, this.publisherId);
        setIfNotEmpty(configuration.subPublisherId, this.subPublisherId);
        if (configuration.isShortcutAvailable != null)
            this.shortcutAvailable.set(configuration.isShortcutAvailable);

        Logger.debugFormat("CONFIGURATION_MAGAZINE", "handled data: %s", configuration);

        magazineSdk.initialize();
    }

    /**
     * Strings.isNullOrEmpty treats null and "" alike, so an empty string never clears a stored
     * preference.
     */
    private static void setIfNotEmpty(String val, Settings2.Preference2<String> preference) {
        if (!Strings.isNullOrEmpty(val)) {
            preference.set(val);
        }
    }
}
