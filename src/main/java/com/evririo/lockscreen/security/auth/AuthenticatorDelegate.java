/*
 * On Android M and later it wraps a fingerprint authenticator, and otherwise a no-op one. Every
 * call is forwarded to it, so callers never check the release.
 */
package com.evririo.lockscreen.security.auth;

import android.content.Context;
import android.os.Build;

public class AuthenticatorDelegate implements Authenticator {
    /**
     * Chosen once in the constructor; both branches assign it.
     */
    public final Authenticator delegate;

    public AuthenticatorDelegate(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            delegate = new FingerprintAuthenticator(context);
        } else {
            delegate = new NoOpAuthenticator();
        }
    }

    @Override
    public void startListening() {
        delegate.startListening();
    }

    @Override
    public void stopListening() {
        delegate.stopListening();
    }

    @Override
    public void release() {
        if(delegate != null) {
            delegate.release();
        }
    }
}
