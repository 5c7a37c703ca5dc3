/*
 * Builds three string-set settings, each from a key resource plus a string-array resource passed
 * to PreferenceFactory.createStringSet as its default. Each setting is also published under a
 * second field name that holds the same object, so a write through either name is seen through the
 * other.
 */
package com.evririo.lockscreen.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.evririo.lockscreen.utils.Settings2.PreferenceFactory;

import java.util.Set;

/**
 * Settings for Set<String>
 */
public final class SetPreferences extends ContextBoundSettings {

    public final Preference2<Set<String>> excludedShortcutApps;
    public final Preference2<Set<String>> includedShortcutApps;
    public final Preference2<Set<String>> gcmSenderIds;
    /**
     * These three fields hold no separate settings; the constructor points each at one of the
     * fields above.
     */
    public final Preference2<Set<String>> senderIds, recentFallbackPackages, excludedTextPackages;


    /**
     * Package-private, so only code in this package can create an instance; the aliases must be
     * assigned after their targets.
     */
    SetPreferences(@NonNull final Context context) {
        super(context);
        excludedShortcutApps = PreferenceFactory.createStringSet(getContext(), R.string.excluded_app_shortcuts_key, R.array.excluded_apps_shortcuts);
        includedShortcutApps = PreferenceFactory.createStringSet(getContext(), R.string.included_app_shortcuts_key, R.array.recents_pkgs);
        gcmSenderIds = PreferenceFactory.createStringSet(getContext(), R.string.gcm_sender_ids_key, R.array.gcm_sender_ids);
        senderIds = gcmSenderIds;
        recentFallbackPackages = includedShortcutApps;
        excludedTextPackages = excludedShortcutApps;
    }
}
