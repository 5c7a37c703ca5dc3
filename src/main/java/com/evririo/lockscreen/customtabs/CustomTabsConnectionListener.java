/*
 * Receives the client connect and disconnect notices that CustomTabsConnection forwards.
 */
package com.evririo.lockscreen.customtabs;

import android.support.customtabs.CustomTabsClient;

public interface CustomTabsConnectionListener {

    void onClientConnected(CustomTabsClient client);

    void onClientDisconnected();

}
