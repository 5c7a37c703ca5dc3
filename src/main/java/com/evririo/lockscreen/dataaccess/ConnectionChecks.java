/*
 * Supplies CacheFallbackFetcher with a connectivity check that asks the shared
 * ConnectionStateListener, on every call, whether network use is allowed.
 */
package com.evririo.lockscreen.dataaccess;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.dataaccess.repository.CacheFallbackFetcher;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.google.common.base.Function;

public class ConnectionChecks {
    @NonNull
    public static CacheFallbackFetcher.ConnectivityCheck createConnectionCheck() {
        return new CacheFallbackFetcher.ConnectivityCheck() {
            @Override
            public boolean isConnected() {
                return ConnectionStateListener.getInstance().isNetworkAllowed();
            }
        };
    }
    /**
     * Private identity function that returns its input unchanged.
     */
    private static final Function<Object, Object> IDENTITY_FUNCTION = new Function<Object, Object>() {
        @Override
        public Object apply(Object input) {
            return input;
        }
    };


}
