package com.evririo.magazinesdk.utils;

import android.content.Context;
import android.os.Build;

import com.evririo.magazinesdk.Magazine;
import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.storage.LocationReporting;
import com.evririo.magazinesdk.storage.ShortcutPrefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The form parameters of a sync request: the host's access values, the user id the server gave
 * and the device's description.
 */
public final class RequestParamsProvider {
    private final Context context;

    public RequestParamsProvider(Context context) {
        this.context = context;
    }

    public Map<String, String> provide(Environment environment) {
        final DeviceInfo info = DeviceInfo.getInstance(context);
        final Map<String, String> params = new HashMap<>();
        params.put("publisherId", info.getPublisherId());
        params.put("publisherKey", info.getActivationKey());
        params.put("subPartnerId", info.getSubPublisherId());
        params.put("userId", environment.suid);
        params.put("uuid", info.getUuid());
        params.put("advertisingId", info.getAdvertisingIdOrOptOut());
        params.put("packageName", context.getPackageName());
        params.put("sdkVersion", Magazine.getVersion());
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("manufacturer", String.valueOf(Build.MANUFACTURER));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("locale", Locale.getDefault().toString());
        // Cell values only when both the host and the user allow location reporting.
        if (ShortcutPrefs.isLocParamsReportingAllowedByHost(context)
                && LocationReporting.isLocationReportingAllowed(context)) {
            final Map<DeviceInfo.CellInfoKey, String> carrier = info.getCarrierInfo();
            for (DeviceInfo.CellInfoKey key : carrier.keySet()) {
                params.put(key.name().toLowerCase(Locale.US), carrier.get(key));
            }
        }
        return params;
    }
}
