// Stand-in for ExoPlayer r1 (not served): an error while playing.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public ExoPlaybackException(String message) {
        super(message);
    }
}
