package com.evririo.lockscreen.plugins;

import com.evririo.angrybirdsstart.R;

/** The state that can represent the current network connection. */
public enum ConnectionState {
    OK(R.string.connection_state_no_network), NO_NETWORK(R.string.connection_state_no_network), ERROR(
            R.string.connection_state_error);

    /**
     * Set once for each constant. getStringId reads it to choose the text shown for this
     * connection state.
     */
    private final int stringId;

    /**
     * Instantiates a {@link ConnectionState} and assigns it the given {@code stringId}
     * @param stringId The resource id of the text the connection state will show
     */
    ConnectionState(final int stringId) {
        this.stringId = stringId;
    }

    /**
     * @return The string resource id of the text this state will show
     */
    public int getStringId() {
        return stringId;
    }
}
