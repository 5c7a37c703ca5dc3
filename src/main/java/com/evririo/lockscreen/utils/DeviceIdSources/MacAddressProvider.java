/*
 * Contract for obtaining a device MAC address string from an Android context.
 */
package com.evririo.lockscreen.utils.DeviceIdSources;

import android.content.Context;

public interface MacAddressProvider {

    String getMacAddress(Context context);
}
