package com.evririo.lockscreen.ui.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A class that is used as a bridge between Dispatch thread (Animator) and thread that creates this listener
 */
public abstract class HandlerAnimationListener implements Handler.Callback, Tween.TweenListener {
    private static final int MSG_START = 0;
    private static final int MSG_END = 1;
    
    private Handler mHandler;

    /**
     * Constructs listener that would be called back
     *
     * @param invokersLooper the {@link Looper} that is used to perform the callback
     */
    public HandlerAnimationListener(Looper invokersLooper) {
        // A null looper is rejected here with an explicit message.
        if ( invokersLooper == null ) {
            throw new RuntimeException("Can't create handler inside thread that has not called Looper.prepare()");
        }
        // This object is the callback, so messages reach handleMessage on the looper's thread.
        mHandler = new Handler(invokersLooper, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                onAnimationStart();
                break;
            case MSG_END:
                onAnimationEnd();
                break;
            // Unknown codes return false so the Handler's own handling still runs.
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onStart(Tween tween) {
        // Posted rather than called directly, so onAnimationStart runs later on the looper's
        // thread.
        mHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * Repeats are not forwarded to the looper thread.
     */
    @Override
    public void onRepeat(Tween tween) {
        // Not implemented
    }

    @Override
    public void onEnd(Tween tween) {
        mHandler.sendEmptyMessage(MSG_END);
    }

    public abstract void onAnimationStart();
    
    public abstract void onAnimationEnd();

}
