// Stand-in for Google Mobile Ads (play-services-ads, not served): no ad network stands behind these
// classes, so every load ends as a network with no fill would end it, on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {
    }

    static void report(final AdListener listener, final Runnable done) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (done != null) {
                    done.run();
                }
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
