/*
 * A contract for views that can reload their shown content on request.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

public interface Refreshable {

    public void refresh();

}
