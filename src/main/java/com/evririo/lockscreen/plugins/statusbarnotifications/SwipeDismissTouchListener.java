package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A {@link android.view.View.OnTouchListener} that makes a single view dismissable by swiping it
 * horizontally. Once the swipe is completed the view is collapsed and the {@link DismissCallbacks}
 * are notified.
 */
@TargetApi(12)
public class SwipeDismissTouchListener implements View.OnTouchListener {
    
    /**
     * The callback interface used by {@link SwipeDismissTouchListener} to inform its client
     * about a successful dismissal of the view.
     */
    public interface DismissCallbacks {
        
        /**
         * @return True if the view with the given token allows to be dismissed, or false otherwise.
         */
        boolean canDismiss(Object token);

        /**
         * Called to notify the client about a successful dismissal of the view.
         */
        void onDismiss(View view, Object token);
    }

    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long animationDuration;

    // Fixed properties
    private View mView;
    private DismissCallbacks callbacks;
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

    // Transient properties
    private float downX;
    private float downY;
    private boolean swiping;
    private int swipeDirection;
    private Object token;
    private VelocityTracker mVelocityTracker;
    private float translationOffset;

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     *
     * @param view The view which should be dismissable.
     * @param token An object passed back to the callbacks.
     * @param callbacks The callbacks to trigger when the user has indicated that she would like to
     * dismiss the view.
     */
    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The system minimum fling speed is raised 16 times, so a short drag dismisses only with a
        // fast fling. For example, a system minimum of 50 px/s gives a threshold of 800 px/s.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationDuration = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mView = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // offset because the view is translated during swipe
        motionEvent.offsetLocation(translationOffset, 0);

        boolean result = false;
        // The width is read again on each event until it is at least 2, because the view may not
        // be laid out yet when the listener is built.
        if (viewWidth < 2) {
            viewWidth = mView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                // A tracker is obtained only when dismissal is allowed. Every other action returns
                // early while it is null, so a view that cannot be dismissed ignores the whole
                // gesture.
                if (callbacks.canDismiss(this.token)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;
                mVelocityTracker.addMovement(motionEvent);
                // 1000 gives velocities in pixels per second, the same unit as the
                // ViewConfiguration fling limits.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses at any speed. With a 600 px view that is
                // more than 300 px.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= Math.abs(velocityX) && Math.abs(velocityX) <= mMaxFlingVelocity
                        && velocityY < Math.abs(velocityX) && velocityY < Math.abs(velocityX) && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // The slide-out direction follows the sign of the fling velocity.
                    dismissRight = mVelocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    // dismiss
                    mView.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The collapse starts only after the slide-out ends, so the
                                    // height shrink never overlaps the horizontal movement.
                                    animateDismiss();
                                }
                            });
                } else if (swiping) {
                    // cancel
                    mView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(null);
                }
                // Per-gesture state is reset here. The tracker is recycled once and then cleared,
                // so later events see it as null until the next ACTION_DOWN.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                translationOffset = 0;
                downX = downY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                // On cancel the view is always animated back to rest, whether or not a swipe had
                // started.
                mView.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(animationDuration)
                        .setListener(null);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                translationOffset = 0;
                downX = downY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // Swiping starts only when horizontal travel passes the touch slop and vertical
                // travel is under half of it. For example, 40 px across allows less than 20 px
                // down.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Storing the slop with the drag's sign lets the translation below start near
                    // zero when swiping begins, instead of jumping by the slop distance.
                    swipeDirection = (deltaX > 0 ? mSlop : -mSlop);
                    // From here on, the parent may not take this gesture, for example to scroll.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);

                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // A cancel copy of this move is sent to the view itself so it drops any press
                    // state. The pointer index is kept in the action bits.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    translationOffset = deltaX;
                    mView.setTranslationX(deltaX - swipeDirection);
                    // Alpha falls linearly and reaches 0 at half the width. With a 600 px view, a
                    // 150 px drag gives 1 - 2*150/600 = 0.5.
                    mView.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // The move is consumed only while swiping, so plain taps still reach the view.
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Animates dismissal of the view. The view is collapsed and, after the animation completes,
     * the callbacks are notified and the {@link android.view.View} values are reset.
     */
    private void animateDismiss() {
        // Create an animation to collapse the view
        final ViewGroup.LayoutParams lp = mView.getLayoutParams();
        final int originalHeight = mView.getHeight();

        // The height shrinks from the current measured height to 1 px over the same short duration
        // as the slide.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // View has hidden, resets everything
                callbacks.onDismiss(mView, token);
                // Alpha, translation and height are restored after onDismiss, so the same view
                // looks as it did before if it is shown again.
                mView.setAlpha(1f);
                mView.setTranslationX(0);
                lp.height = originalHeight;
                mView.setLayoutParams(lp);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Setting the layout params again each frame is what makes the new height take
                // effect.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                mView.setLayoutParams(lp);
            }
        });

        animator.start();
    }
}
