package com.brilerex.plugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * What the device's connections are, for the server requests. Values that can't be read are empty.
 */
public final class NetworkInfoUtils {

    private NetworkInfoUtils() {
    }

    /** "true" when the active connection is Wi-Fi, else "false". */
    public static String getActiveWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return String.valueOf(info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /** The access point name of the active mobile connection. */
    public static String getApnName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
            return "";
        }
        return info.getExtraInfo();
    }

    /** The name of the Wi-Fi network the device is connected to, without quotes. */
    public static String getWifiSsid(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = manager == null ? null : manager.getConnectionInfo();
            if (wifi == null || wifi.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(wifi.getSSID())) {
                return "";
            }
            return wifi.getSSID().replace("\"", "");
        } catch (SecurityException e) {
            return "";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
