/*
 * Finds the network interface named wlan0 (case-insensitive) and formats its hardware address as
 * uppercase hex pairs joined by colons. It returns an empty string if no such interface exists, if
 * the interface has no hardware address, or if any exception is thrown; exceptions are logged. The
 * context argument is not used.
 */
package com.evririo.lockscreen.utils.DeviceIdSources;

import android.content.Context;

import com.evririo.lockscreen.utils.Logger;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkInterfaceMacAddressProvider implements MacAddressProvider {

    private static final String TAG = NetworkInterfaceMacAddressProvider.class.getSimpleName();

    @Override
    public String getMacAddress(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = intf.getHardwareAddress();

                    if (hardwareAddress == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte bt : hardwareAddress) {
                        // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A
                        // and 0xFF give "0A:FF:".
                        buf.append(String.format("%02X:", bt));
                    }
                    // Drops the trailing colon. An empty address array leaves the buffer empty, so
                    // this step is skipped.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getMacAddress() - exception was thrown!", e);
        }

        return "";
    }
}
