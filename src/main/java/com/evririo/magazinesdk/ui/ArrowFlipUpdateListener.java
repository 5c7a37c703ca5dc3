/*
 * Drives a horizontal flip of the arrow: each frame sets its scaleX from the animator's Float
 * value and redraws.
 */
package com.evririo.magazinesdk.ui;

import android.animation.ValueAnimator;

/**
 * Applies the animated horizontal scale to the arrow and switches its angle to the current gravity.
 */
public final class ArrowFlipUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ArrowView arrowView;

    public ArrowFlipUpdateListener(ArrowView arrowView) {
        this.arrowView = arrowView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        arrowView.scaleX = (Float) animation.getAnimatedValue();
        // Rotate drawing at 50% of animation time
        if (animation.getAnimatedFraction() >= 0.5f) {
            // Reads the gravity field directly; setGravity already applies the angle at once, so
            // this midpoint switch matters only when gravity was assigned without it.
            arrowView.canvasAngle = arrowView.gravity.mCanvasAngle;
        }
        arrowView.invalidate();
    }
}
