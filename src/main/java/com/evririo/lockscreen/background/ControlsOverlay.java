package com.evririo.lockscreen.background;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Shows and hides the controls laid over a full-screen view, and tells a listener when they do.
 */
public abstract class ControlsOverlay {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    protected final Activity mActivity;
    protected final View mAnchorView;
    protected final int mFlags;
    /** What subclasses switch: the overlay's listener is told through it. */
    protected final ControlsOverlay controls = this;
    private VisibilityListener visibilityListener;

    protected ControlsOverlay(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;
        mFlags = flags;
    }

    /** The system-UI flavour from Honeycomb on, the window one before. */
    public static ControlsOverlay create(Activity activity, View anchorView, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new SystemUiFullscreenHelper(activity, anchorView, flags);
        }
        return new WindowFullscreenHelper(activity, anchorView, flags);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    protected void setOverlayVisible(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visible);
        }
    }

    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    public abstract void setup();

    public abstract boolean isVisible();

    public abstract void show();

    public abstract void hide();
}
