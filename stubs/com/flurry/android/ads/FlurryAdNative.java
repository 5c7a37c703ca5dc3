// Stand-in for the Flurry ads SDK (not served): a native ad that fetches nothing and tells its listener
// so, as a network with no fill would, on the main thread. It never holds assets.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class FlurryAdNative {
    /** Flurry's code for an ad space with no ad to serve. */
    private static final int NO_FILL = 20;

    private final Context context;
    private final String adSpace;
    private FlurryAdNativeListener listener;
    private View trackingView;

    public FlurryAdNative(Context context, String adSpace) {
        this.context = context;
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public FlurryAdNativeAsset getAsset(String name) {
        return null;
    }

    public void setTrackingView(View view) {
        trackingView = view;
    }

    public void removeTrackingView() {
        trackingView = null;
    }
}
