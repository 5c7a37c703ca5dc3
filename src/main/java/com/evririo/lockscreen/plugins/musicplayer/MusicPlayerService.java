package com.evririo.lockscreen.plugins.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Holds the player that plays the music, so that it lives on while the lock screen comes and
 * goes. MusicPlayer binds to it and drives it through {@link IMusicPlayerService}.
 */
public class MusicPlayerService extends Service implements IMusicPlayerService {

    /**
     * The message that sets the volume (0 to 1), as ExoPlayer's audio renderer takes it.
     */
    private static final int MSG_SET_VOLUME = 1;

    public class PlayerBinder extends Binder {
        public IMusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    private final IBinder binder = new PlayerBinder();
    private ExoPlayer player;
    private ExoPlayer.Listener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void init() {
        if (player == null) {
            player = ExoPlayer.Factory.newInstance(this);
            if (listener != null) {
                player.addListener(listener);
            }
        }
    }

    @Override
    public void setPlayerListener(ExoPlayer.Listener listener) {
        if (player != null) {
            if (this.listener != null) {
                player.removeListener(this.listener);
            }
            player.addListener(listener);
        }
        this.listener = listener;
    }

    @Override
    public void prepare(Uri path) {
        player.prepare(path);
    }

    @Override
    public void reset() {
        player.stop();
        player.seekTo(0);
    }

    @Override
    public void seekTo(long ms) {
        player.seekTo(ms);
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void sendMessage(int what, Object value) {
        if (what == MSG_SET_VOLUME) {
            player.setVolume((Float) value);
        }
    }

    @Override
    public long getProgressMillis() {
        return player.getCurrentPosition();
    }
}
