/*
 * Copies each animated value into the alpha of the arrow's shared paint and redraws; the animator
 * must produce Integer values, as the cast requires.
 */
package com.evririo.magazinesdk.ui;

import android.animation.ValueAnimator;

/**
 * Applies the animated alpha value to the arrow paint.
 */
public final class ArrowAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ArrowView arrowView;

    public ArrowAlphaUpdateListener(ArrowView arrowView) {
        this.arrowView = arrowView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        arrowView.paint.setAlpha((Integer) animation.getAnimatedValue());
        arrowView.invalidate();
    }
}
