/*
 * Callback that ReversibleIntAnimator runs once when its animation finishes, after which it drops
 * the listener.
 */
package com.evririo.lockscreen.ui.animation;

public interface AnimationFinishListener {
    void onFinished();
}
