/*
 * An owner interface that receives item picks and header clicks from these views.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

public interface PlayerCallback<T> {

    void onItemSelected(T item);

    void onHeaderClick();

}
