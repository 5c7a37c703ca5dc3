/*
 * Receives tab scroll progress and tab selections by position.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

public interface ScrollListener {
    void onTabScrolled(int position, int positionOffset);
    void onTabSelected(int position);
}
