/*
 * Base class for time-driven notification animations; subclasses supply the rendering through
 * draw. A caller sets the notification, optionally attaches a slider, calls start, and then calls
 * onDraw on every frame. onDraw draws only while the animation is running. It calls stop once
 * wall-clock time passes the start time plus the duration, so frames must keep arriving for the
 * end callback to fire. getProgress turns elapsed time into a fraction clamped to 1 before
 * interpolation. getAdjustedY adds the slider's scroll offset for notifications anchored to the
 * drawer.
 */
package com.evririo.lockscreen.notifications.animation;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.ui.OverlayImage;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;

import java.lang.ref.WeakReference;

public abstract class NotificationAnimation {

    private static final String TAG = NotificationAnimation.class.getSimpleName();

    /**
     * A value of -1 means not started; in that state getProgress returns 1.
     */
    protected long mStartTime = -1;
    protected long mDuration = 300;

    protected Interpolator mInterpolator;
    protected boolean mIsRunning = false;
    protected AbstractNotification notification;
    protected SliderPanel slider;
    protected WeakReference<SliderChild> sliderChildRef;
    protected AnimationListener listener;

    public void onDraw(Canvas canvas) {
        if (mStartTime >= 0 && mIsRunning) {
            draw(canvas);
            // The frame is drawn before the end check, so the last frame past the duration still
            // renders with progress clamped at 1.
            if (System.currentTimeMillis() > mStartTime + mDuration) {
                stop();
            }
        }
    }

    protected abstract void draw(Canvas canvas);

    public boolean isRunning() {
        return mIsRunning;
    }

    public void start() {
        mIsRunning = true;
        mStartTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onAnimationStart();
        }
    }

    public void stop() {
        mIsRunning = false;
        mStartTime = -1;
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setNotification(AbstractNotification notification) {
        this.notification = notification;
    }

    /**
     * Must follow setNotification, because it reads the notification. If the plugin lookup fails,
     * sliderChildRef keeps whatever value it had before.
     */
    public void attachSlider(SliderPanel slider) {
        this.slider = slider;

        if (notification.getImagePosition() == OverlayImage.ImagePosition.SPECIFIC_RIGHT_TO_DRAWER
                && notification.getTargetStarter() != null) {
            final ILockScreenPlugin pluginById =
                    PluginsController.getDefaultInstance()
                            .getPluginById(notification.getTargetStarter());
            if (pluginById != null) {
                final SliderChild sliderChild =
                        this.slider.findChildByPluginId(pluginById.getPluginId());
                // sliderChild may be null when no child matches the plugin id; callers check get()
                // before using it.
                sliderChildRef = new WeakReference<SliderChild>(sliderChild);
            }
        }
    }

    protected float getProgress() {
        float progress = 1.0f;
        if (mStartTime >= 0 && mDuration > 0) {
            final long currTime = System.currentTimeMillis();
            // Covers the frame at the exact start millisecond, and any clock step backwards, by
            // pinning progress to 0.
            if (currTime <= mStartTime) {
                progress = 0;
            } else {
                // Example: duration 300 and 150 ms elapsed give 0.5 before the interpolator; an
                // overshooting interpolator can push the result above 1.
                progress = (float) (currTime - mStartTime) / (float) mDuration;
                progress = Math.min(progress, 1.0f);
                if (mInterpolator != null) {
                    progress = mInterpolator.getInterpolation(progress);
                }
            }
        }
        return progress;
    }

    /**
     * Returns the view's Y position. Drawer-anchored notifications with a target starter add the
     * slider's scroll offset, but only when a slider has been attached.
     */
    protected float getAdjustedY() {
        float y = notification.getView().getY();
        if (notification.getImagePosition() == OverlayImage.ImagePosition.SPECIFIC_RIGHT_TO_DRAWER && notification
                .getTargetStarter() != null) {
            if (slider != null) {
                y += slider.getScrollOffset();
            }
        }

        return y;
    }

    public interface AnimationListener {

        public void onAnimationStart();

        public void onAnimationEnd();
    }
}
