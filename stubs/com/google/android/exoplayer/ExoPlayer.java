// Stand-in for ExoPlayer r1 (not served): the player's interface, its states and its listener. Factory
// makes a working player that hands the media on to android.media.MediaPlayer.
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(Context context) {
            return new MediaPlayerExoPlayer(context);
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /** Opens the media at uri; the stand-in's form of r1's prepare(TrackRenderer...). */
    void prepare(Uri uri);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    /** Sets the volume, 0 to 1; r1 sets it through a message to the audio renderer. */
    void setVolume(float volume);

    void stop();

    void release();

    long getDuration();

    long getCurrentPosition();
}
