// Stand-in for the Yahoo Search SDK (not served): network helpers.
package com.yahoo.mobile.client.share.search.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    /** Whether images are worth loading: the device is connected. */
    public static boolean shouldLoadImages(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
