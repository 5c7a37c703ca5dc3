/*
 * Forwards Custom Tabs service connect and disconnect events to a CustomTabsConnectionListener.
 * The listener is held only weakly, so once it has been collected both events are silently
 * dropped.
 */
package com.evririo.lockscreen.customtabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class CustomTabsConnection extends CustomTabsServiceConnection {

    /**
     * Weak so that this connection never keeps the listener alive by itself.
     */
    private WeakReference<CustomTabsConnectionListener> listenerRef;

    public CustomTabsConnection(CustomTabsConnectionListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        CustomTabsConnectionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onClientConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CustomTabsConnectionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onClientDisconnected();
        }
    }

}
