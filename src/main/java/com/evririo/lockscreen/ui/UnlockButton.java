/*
 * Builds a full-screen swipe-to-unlock control from an inflated layout and unlocks when a
 * horizontal drag ends far enough right. Touches on the icon view go to a GestureDetector, and its
 * scroll callback records the finger's raw screen X and swaps between the lock and proportional
 * icons. On up or cancel, the touch listener either activates the listener or restores the icon,
 * then clears the drag state. The threshold is set on the first global layout, so it stays 0 until
 * then, and any drag counts as past it.
 */
package com.evririo.lockscreen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.animation.ArrowOpacityAnimation;
import com.evririo.lockscreen.ui.child.BaseChild.ActionListener;

/**
 * Full screen unlock button used by themes. Contains code to handle the "swipe to unlock" gesture
 */
public class UnlockButton {
    private UnlockGestureListener scrollListener;
    private GestureDetector mDetector;
    private Context mContext;
    /**
     * Raw screen X of the latest scroll, compared against the threshold, which comes from the
     * container width.
     */
    private float touchX;
    private boolean dragging = false;
    private float threshold;
    private Drawable proportionalIcon;
    private Drawable lockIcon;
    private ViewGroup container;
    private ImageView iconView;
    private ActionListener listener;
    private ArrowDrawable arrowHint;

    /**
     * The detector runs first so that onScroll can update dragging and touchX before the release
     * check below reads them.
     */
    private android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = mDetector.onTouchEvent(event);
            if ((event.getAction() == MotionEvent.ACTION_UP)
                            || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                if (dragging && touchX >= threshold && listener != null) {
                    listener.onChildActivated(null);
                } else if (dragging) {
                    iconView.setImageDrawable(proportionalIcon);
                }
                dragging = false;
                // Resetting here stops a later gesture from reusing an old position if it ends
                // without any scroll.
                touchX = 0;
            }
            return ret;
        }
    };

    public UnlockButton(Context context) {
        // The application context is kept for inflation and services, while the drawables load
        // from the caller's context.
        mContext = context.getApplicationContext();
        scrollListener = new UnlockGestureListener();
        mDetector = new GestureDetector(mContext, scrollListener);
        proportionalIcon = context.getResources().getDrawable(R.drawable.lock_proportional);
        lockIcon = context.getResources().getDrawable(R.drawable.icon_lock);
    }

    public ViewGroup getView(ViewGroup parent, ActionListener listener) {
        this.listener = listener;
        // Later calls reuse the first container: they only swap in the new listener and reset the
        // icon, and the parent argument is ignored.
        if (container !=null) {
            iconView.setImageDrawable(proportionalIcon);
            return container;
        }
        container = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.theme_full_screen_unlock_btn, parent, false);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Integer division, so a 1080 px wide container gives a threshold of 360. The
                // listener removes itself so the threshold is computed only once.
                threshold = container.getWidth() / 3;
                if (Build.VERSION.SDK_INT < 16) {
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        iconView = (ImageView) container.findViewById(R.id.theme_fullscreen_unlock_btn);
        iconView.setOnTouchListener(touchListener);
        arrowHint = new ArrowDrawable(mContext, ArrowOpacityAnimation.Direction.RIGHT);
        ImageView arrow = (ImageView) container.findViewById(R.id.theme_fullscreen_arrow_hint);
        arrow.setImageDrawable(arrowHint);

        return container;
    }

    private class UnlockGestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (arrowHint.isAnimated())
                arrowHint.stopAnimation();
            touchX = e2.getRawX();
            if (touchX >= threshold) {
                iconView.setImageDrawable(lockIcon);
            } else {
                iconView.setImageDrawable(proportionalIcon);
            }
            dragging = true;
            return dragging;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * Returning true makes the touch listener consume ACTION_DOWN, so the view keeps getting
         * the rest of the gesture. Clearing dragging starts each gesture fresh.
         */
        public boolean onDown(MotionEvent e) {
            dragging = false;
            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            arrowHint.startAnimation();
            return true;
        }
    }

}
