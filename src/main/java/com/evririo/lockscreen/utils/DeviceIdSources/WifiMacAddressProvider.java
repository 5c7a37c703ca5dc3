/*
 * Reads the MAC address from the system Wi-Fi service's current connection info and removes its
 * colons. It returns an empty string if the service is unavailable.
 */
package com.evririo.lockscreen.utils.DeviceIdSources;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.common.base.Strings;

public class WifiMacAddressProvider implements MacAddressProvider {

    @Override
    public String getMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(manager != null) {
            WifiInfo info = manager.getConnectionInfo();
            // A null MAC becomes an empty string, and "AA:BB:CC" becomes "AABBCC".
            return Strings.nullToEmpty(info.getMacAddress()).replace(":", "");
        } else {
            return "";
        }
    }
}
