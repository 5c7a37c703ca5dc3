/*
 * Shows a status bar notification's RemoteViews. When the notification has a big content view, a
 * multi-finger vertical drag resizes the frame between the content view's height and the big
 * view's height, and the frame then animates to whichever end the drag favoured. Touches come
 * through the view's own OnTouchListener. Single-finger gestures may go to a swipe-dismiss
 * listener, and a second finger switches to multi-touch unless a dismiss has begun or expansion is
 * off. MOVE events resize the frame through handleDrag, and UP or CANCEL settles it through
 * finishDrag. Heights are recorded in onLayout after setNotification clears them.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

/**
 * A frame layout that shows a notification's content view and, if the notification provides one,
 * expands to its big view on a multi-touch drag
 */
@TargetApi(16)
public class NotificationFrameLayout extends FrameLayout implements View.OnTouchListener {

    private View contentView;
    private View bigView;
    /**
     * -1 means not recorded yet. onLayout sets it from the content view's measured height, and
     * setNotification resets it to -1.
     */
    private int minHeight = -1;
    /**
     * The drag height after clamping; finishDrag starts its animation from this value.
     */
    private int currentHeight;
    /**
     * -1 until onLayout records the big view's measured height; it is the upper clamp for drags.
     */
    private int maxHeight = -1;
    private PointF downPoint = new PointF();
    /**
     * Pointer 0's position at the previous MOVE of a drag; handleDrag measures the next step from
     * it.
     */
    private PointF lastPoint = new PointF();
    /**
     * Which view is settled as shown. It decides the drag direction and changes only when a settle
     * animation finishes or in setNotification.
     */
    private boolean bigShown = false;
    private boolean dragging = false;
    /**
     * True from the second finger until UP or CANCEL. While it is set, the swipe listener gets no
     * events and this view consumes the touches.
     */
    private boolean multiTouch = false;
    /**
     * Sticky: once the swipe listener consumes any event of a gesture, this stays true until UP or
     * CANCEL and blocks the switch to multi-touch.
     */
    private boolean dismissing = false;
    private boolean expandAllowed = true;
    private NotificationWrapper notificationWrapper;
    /**
     * Non-null while a settle animation is set up or running; its end handler clears it.
     */
    private ValueAnimator heightAnimator;
    private SwipeDismissTouchListener swipeDismissListener;
    private SBScrollView customScrollView;

    public NotificationFrameLayout(Context context) {
        super(context);
        init();
    }

    public NotificationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    /**
     * Takes the gesture from child views as soon as a second finger is down, or while multi-touch
     * is already on, so the drag reaches onTouch. With expansion off, or with one finger, the
     * default decision applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //intercept touch events for multi-touch detection
        return (ev.getPointerCount() <= 1 && !multiTouch) || !expandAllowed ? super.onInterceptTouchEvent(ev) : true;
    }

    /**
     * Records each view's height on the first layout after the view exists, and pins its layout
     * height to that value, so the child keeps its own height while the frame is resized around
     * it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (bigView != null && maxHeight == -1) {
            maxHeight = bigView.getMeasuredHeight();
            ViewGroup.LayoutParams lp = bigView.getLayoutParams();
            if (lp.height != maxHeight) {
                lp.height = maxHeight;
            }
        }

        if (contentView != null && minHeight == -1) {
            minHeight = contentView.getMeasuredHeight();
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp.height != minHeight) {
                lp.height = minHeight;
            }
        }

        // A negative height means WRAP_CONTENT or MATCH_PARENT. Replacing it with measured pixels
        // gives setHeight a concrete value to change.
        if (getLayoutParams().height < 0 && getMeasuredHeight() > 0) {
            getLayoutParams().height = getMeasuredHeight();
        }
    }

    /**
     * Handles touch events for the view
     * The view will not handle the event if no notification is set
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consumed = false;

        // Without a notification there is nothing to resize, so the touch gets plain View
        // handling.
        if (notificationWrapper == null) {
            //don't handle
            consumed = super.onTouchEvent(motionEvent);
        } else {
            //handle swipe
            if (!multiTouch && swipeDismissListener != null) {
                //only allow dismiss when only one finger is used
                dismissing |= swipeDismissListener.onTouch(this, motionEvent);
            }

            // A second finger starts multi-touch only if no swipe dismiss has begun and expansion
            // is allowed. Once it has started, later events skip the swipe listener.
            if (motionEvent.getPointerCount() > 1 && !multiTouch && !dismissing && expandAllowed) {
                //cancel the ongoing single-touch gesture
                multiTouch = true;

                // The copy goes to onTouchEvent, not dispatchTouchEvent, so this listener is not
                // re-entered and resetTouchState does not undo the multi-touch flag. It ends the
                // view's own single-finger press handling.
                MotionEvent cancel = MotionEvent.obtain(motionEvent);
                cancel.setAction(MotionEvent.ACTION_CANCEL);

                onTouchEvent(cancel);
                cancel.recycle();
            }

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.x = motionEvent.getX(0);
                    downPoint.y = motionEvent.getY(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                // UP arrives only when the last finger lifts. Lifting one of two fingers is
                // POINTER_UP, which leaves multi-touch on.
                case MotionEvent.ACTION_UP:
                    resetTouchState();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Resizing needs a big content view. A notification without one still consumes
                    // the multi-touch gesture but never resizes.
                    if (!dismissing && multiTouch && notificationWrapper.getNotification().bigContentView != null) {
                        handleDrag(motionEvent);
                    }
                    break;
            }

            // When this returns false, View runs its own onTouchEvent, so plain taps and clicks
            // keep working.
            consumed = multiTouch || dismissing;
        }

        return consumed;
    }

    /**
     * Resets the multi-touch and dismiss flags to be ready for the next touch sequence
     */
    private void resetTouchState() {
        multiTouch = false;
        dismissing = false;
        if (customScrollView != null) {
            customScrollView.setScrollDisabled(false);
        }
        // Only a drag that received at least one MOVE is settled by animation.
        if (dragging) {
            finishDrag();
        }
    }

    /**
     * Handles the drag touch event and updates the view
     * @param motionEvent the original event sent by the system
     */
    private void handleDrag(MotionEvent motionEvent) {
        float dy = 0;
        // The first MOVE of a drag only starts it, with dy 0, and cancels any running settle
        // animation. That cancel runs the end handler, which fixes bigShown before the direction
        // is chosen below. Later moves use the change in pointer 0's y. Moving the finger down
        // gives a negative dy and a taller frame: last y 100, now 130, gives dy -30 and 30 more
        // pixels before clamping.
        if (dragging) {
            dy = lastPoint.y - motionEvent.getY(0);
        } else if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }

        if (bigShown) {
            showContentView((int) dy);
        } else {
            showBigView((int) dy);
        }

        setHeight(currentHeight);

        lastPoint.x = motionEvent.getX(0);
        lastPoint.y = motionEvent.getY(0);
    }

    /**
     * Drags from the content view towards the big view
     */
    private void showBigView(int dy) {
        // On the first step the big view is inflated if it is missing and swapped in at once, so
        // the frame grows with the big view visible.
        if (!dragging) {
            if (bigView == null) {
                createBigView(true);
            }
            contentView.setVisibility(GONE);
            bigView.setVisibility(VISIBLE);
            beginDrag();
        }
        updateHeight(dy);
    }

    /**
     * Drags from the big view towards the content view
     */
    private void showContentView(int dy) {
        if (!dragging) {
            if (contentView == null) {
                // A newly inflated content view is hidden at once. The big view stays visible
                // while the frame shrinks, and the swap happens only when the settle animation
                // ends.
                createContentView(true);
                contentView.setVisibility(GONE);
            }
            beginDrag();
        }
        updateHeight(dy);
    }

    /**
     * Inflates the big view using the notification wrapper
     */
    private void createBigView(boolean measure) {
        bigView = inflateView(notificationWrapper.getNotification().bigContentView, measure);
    }

    /**
     * Inflates the content view using the notification wrapper
     */
    private void createContentView(boolean measure) {
        contentView = inflateView(notificationWrapper.getNotification().contentView, measure);
    }

    /**
     * Applies the remote views, optionally measures the result and adds it to the layout
     */
    private View inflateView(RemoteViews remoteViews, boolean measure) {
        // apply takes this frame as the parent for inflation but does not attach the view; addView
        // below does that.
        View view = remoteViews.apply(getContext(), this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Missing params default to full width and wrap-content height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            height = lp.height;
        }
        if (measure) {
            // A positive declared height becomes an upper bound; otherwise the height is
            // unconstrained. For example, lp.height 256 gives a measured height of at most 256.
            int heightMeasureSpec = height > 0
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), heightMeasureSpec);
            // Views inflated without measuring get their height pinned in onLayout instead.
            lp.height = view.getMeasuredHeight();
        }
        addView(view, lp);
        return view;
    }

    private void beginDrag() {
        if (customScrollView != null) {
            customScrollView.setScrollDisabled(true);
        }
        dragging = true;
    }

    private void updateHeight(int dy) {
        // Starts from getHeight(), the height from the last layout pass, and clamps the result to
        // min and max. With min 100, max 300, height 280 and dy -40, the result is 320, clamped to
        // 300.
        currentHeight = getHeight() - dy;
        if (currentHeight < minHeight) {
            currentHeight = minHeight;
        } else if (currentHeight > maxHeight) {
            currentHeight = maxHeight;
        }
    }

    private void setHeight(int height) {
        // Negative values are ignored. While maxHeight is still -1, updateHeight can produce -1,
        // and the frame keeps its height for that step.
        if (height >= 0) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);

            //update scroll if needed
            if (customScrollView != null) {
                // getBottom is in the parent's coordinates, so subtracting scrollY gives the
                // bottom within the viewport. When it passes the viewport, the scroll moves by the
                // overflow: bottom 900 and scrollY 100 give 800; with a viewport of 700, the new
                // scrollY is 100 + 100 = 200.
                int currentBottom = getBottom() - customScrollView.getScrollY();
                if (currentBottom > customScrollView.getHeight()) {
                    int scrollY = customScrollView.getScrollY();
                    int offset = (currentBottom - customScrollView.getHeight()) + scrollY;
                    customScrollView.setSmoothScrollingEnabled(true);
                    customScrollView.smoothScrollTo(customScrollView.getScrollX(), offset);
                }
            }
        }
    }

    private void finishDrag() {
        if (dragging) {
            // From the big view, any shrink below max collapses to min, and a big view left at max
            // stays expanded. From the content view, any growth above min expands to max, and a
            // content view left at min stays collapsed.
            int target = maxHeight;
            final boolean showBig;
            dragging = false;
            if(bigShown && currentHeight < maxHeight) {
                target = minHeight;
                showBig = false;
            } else if (currentHeight > minHeight){
                showBig = true;
            } else {
                target = minHeight;
                showBig = bigShown;
            }

            int total = maxHeight - minHeight;
            int remaining = currentHeight - target;
            // The time scales with the distance left, with 300 ms for a full min-to-max move. With
            // min 100, max 300, at 250 going to 300: 300 × -50 / 200 = -75, so 75 ms after abs.
            // Equal heights give 0 instead of a division by zero.
            int duration = total == 0 ? 0 : 300 * remaining / total;

            heightAnimator = ValueAnimator.ofInt(currentHeight, target).setDuration(Math.abs(duration));
            heightAnimator.setInterpolator(new AccelerateInterpolator());
            heightAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationFinished();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationFinished();
                }

                // Runs on end and on cancel, so a cancel from handleDrag still swaps the views and
                // sets bigShown. Both views exist here because the drag inflated whichever one was
                // missing.
                private void onAnimationFinished() {
                    if (showBig) {
                        contentView.setVisibility(GONE);
                        bigView.setVisibility(VISIBLE);
                        bigShown = true;
                    } else {
                        contentView.setVisibility(VISIBLE);
                        bigView.setVisibility(GONE);
                        bigShown = false;
                    }
                    requestLayout();
                    heightAnimator = null;
                }
            });
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    // Each animation frame resizes through setHeight, so the scroll view follows
                    // the animation too.
                    setHeight((Integer)valueAnimator.getAnimatedValue());
                }
            });
            heightAnimator.start();
        }
    }

    public SwipeDismissTouchListener getSwipeDismissTouchListener() {
        return swipeDismissListener;
    }

    public void setSwipeDismissTouchListener(SwipeDismissTouchListener swipeListener) {
        this.swipeDismissListener = swipeListener;
    }

    public NotificationWrapper getNotificationWrapper() {
        return notificationWrapper;
    }

    /**
     * Drops both views and the recorded heights so the next layout records the new notification's
     * heights. Only one view is inflated now, unmeasured; the other is inflated on the first drag.
     * The big view is chosen only when preferBig is set and the notification has one, and
     * notification must not be null.
     */
    public void setNotification(NotificationWrapper notification, boolean preferBig) {
        removeAllViews();
        bigView = null;
        contentView = null;
        maxHeight = -1;
        minHeight = -1;
        notificationWrapper = notification;
        if(preferBig && notificationWrapper.getNotification().bigContentView != null) {
            createBigView(false);
            bigShown = true;
        } else {
            createContentView(false);
            bigShown = false;
        }
    }

    public SBScrollView getCustomScrollView() {
        return customScrollView;
    }

    /**
     * The scroll view is locked from the first drag step until UP or CANCEL, and setHeight scrolls
     * it to keep the growing frame visible.
     */
    public void setCustomScrollView(SBScrollView customScrollView) {
        this.customScrollView = customScrollView;
    }

    /**
     * Turning this off stops interception and keeps new touches out of multi-touch. Single-finger
     * swipe dismiss still works.
     */
    public void setExpandAllowed(boolean expandAllowed) {
        this.expandAllowed = expandAllowed;
    }
}
