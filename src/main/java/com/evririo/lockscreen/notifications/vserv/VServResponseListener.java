package com.evririo.lockscreen.notifications.vserv;

/**
 * Receives the result of a {@link VServRequestTask}.
 */
public interface VServResponseListener {
    void onEntityLoaded(String response);

    void onEntityLoadFailed(String error);
}
