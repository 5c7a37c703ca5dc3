/*
 * Operations MusicPlayer calls on the bound playback service: setup, a player listener, preparing
 * a Uri, transport control, messages and progress in milliseconds.
 */
package com.evririo.lockscreen.plugins.musicplayer;

import android.net.Uri;

import com.evririo.lockscreen.utils.KeepClass;
import com.google.android.exoplayer.ExoPlayer;

interface IMusicPlayerService extends KeepClass {

    void setPlayerListener(ExoPlayer.Listener listener);
    void prepare(Uri path);
    void init();
    void reset();
    void seekTo(long ms);
    void play();
    void pause();
    void sendMessage(int what, Object value);
    long getProgressMillis();
}
