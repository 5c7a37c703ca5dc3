/*
 * Common start, stop and release contract for unlock authenticators.
 */
package com.evririo.lockscreen.security.auth;

public interface Authenticator {
    void startListening();
    void stopListening();
    void release();
}
