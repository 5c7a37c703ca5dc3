/*
 * Reports whether the device has a connected active network, using the application context's
 * ConnectivityManager.
 */
package com.evririo.magazinesdk.synchronization;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {

  private Context context;
  final ConnectivityManager connectivityManager;

  public NetworkChecker(Context context) {
    this.context = context.getApplicationContext();
    connectivityManager = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE));
  }

  /**
   * Builds a fresh checker on every call and keeps no cached state.
   */
  public static NetworkChecker forContext(Context context) {
    return new NetworkChecker(context);
  }

  public final boolean isConnected() {
    final NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
    // With no active network, the result is false.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
}
