package com.evririo.lockscreen;

/**
 * A int change listener.
 */
public interface IntChangeListener {

    /**
     * Called when the state changes.
     * @param state the new state
     */
    void onChanged(int state);
}
