/*
 * Listener that, once its animator ends, starts a 500 ms morph of the arrow from the open-right
 * shape to the closed shape. It stores that morph as the view's morphAnimator, so a later morphTo
 * call can cancel it.
 */
package com.evririo.magazinesdk.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * When the animation ends, morphs the arrow from the open shape back to the closed one.
 */
public final class ArrowCloseOnEndListener implements Animator.AnimatorListener {
    final ArrowView arrowView;

    public ArrowCloseOnEndListener(ArrowView arrowView) {
        this.arrowView = arrowView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        arrowView.morphAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        arrowView.morphAnimator.setDuration(500);
        // The morph listener applies per-frame deltas of openRightPoints minus closedPoints, so
        // the arrow lands exactly on closedPoints only if currentPoints equals openRightPoints
        // when this starts.
        arrowView.morphAnimator.addUpdateListener(arrowView.new ShapeMorphListener(arrowView.openRightPoints, arrowView.closedPoints));
        arrowView.morphAnimator.start();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
