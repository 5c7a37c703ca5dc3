/*
 * Every call does nothing; used before Android M, where FingerprintManager does not exist.
 */
package com.evririo.lockscreen.security.auth;

public class NoOpAuthenticator implements Authenticator {
    @Override
    public void startListening() {
        // no-op
    }

    @Override
    public void stopListening() {
        // no-op
    }

    @Override
    public void release() {
        // no-op
    }
}
