/*
 * Declares a single callback, onAction, that takes no arguments and returns nothing.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

public interface PlayerActionListener {
    void onAction();
}
