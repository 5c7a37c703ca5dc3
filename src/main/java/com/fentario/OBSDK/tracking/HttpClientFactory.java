package com.fentario.OBSDK.tracking;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The advertising id that fetches send as the user id, from Google Play services.
 */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    /** Blocks; call off the main thread. Throws when Play services can't give the id. */
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdvertisingIdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }

    public static final class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdvertisingIdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
