/*
 * Reports whether the SDK allows location parameter reporting. A flag stored in the customization
 * preferences wins, and the boolean resource default applies only when that key is absent.
 */
package com.evririo.magazinesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.evririo.magazinesdk.MagazineResources;

public final class LocationReporting {

    public static boolean isLocationReportingAllowed(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_CUSTOMIZATION_CONFIG_DATA_STORAGE", Context.MODE_PRIVATE);
        final boolean defaultValue = context.getResources().getBoolean(MagazineResources.BoolRes.mz_sdk_loc_params_reporting_allowed_by_sdk_default);
        return prefs.getBoolean("loc_params_reporting_allowed_by_sdk_key", defaultValue);
    }
}
