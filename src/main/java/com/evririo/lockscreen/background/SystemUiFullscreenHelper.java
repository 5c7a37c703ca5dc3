/*
 * Switches the anchor view's system bars between normal and low-profile, and keeps a visible flag
 * and the controls overlay in step with what the system reports back. hide and show only request a
 * state; the listener added in setup updates mVisible, sets the window fullscreen and changes the
 * overlay, so setup must run first for isVisible to follow them.
 */
package com.evririo.lockscreen.background;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiFullscreenHelper extends WindowFullscreenHelper {

    /**
     * True until the first low-profile report, so that report shows the overlay and every later
     * one hides it.
     */
    private boolean notifyOnVisibilityChange = true;
    private int visibleFlags;
    private int hiddenFlags;
    private int fullscreenFlag;
    private boolean mVisible = true;

    @SuppressLint("InlinedApi")
    protected SystemUiFullscreenHelper(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            visibleFlags = View.SYSTEM_UI_FLAG_VISIBLE;
            hiddenFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            fullscreenFlag = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else {
            visibleFlags = 0;
            hiddenFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            fullscreenFlag = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
    }

    @Override
    public void setup() {
        // Replaces the parent setup without calling it, so the layout flags that setup would put
        // on the window are not set here.
        mAnchorView.setOnSystemUiVisibilityChangeListener(mVisibilityListener);
    }

    @Override
    public void hide() {
        mAnchorView.setSystemUiVisibility(hiddenFlags);
    }

    @Override
    public void show() {
        mAnchorView.setSystemUiVisibility(visibleFlags);
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    private View.OnSystemUiVisibilityChangeListener mVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int vis) {
            // Any report carrying the low-profile bit, even alongside other bits, counts as
            // hidden.
            if ((vis & fullscreenFlag) != 0) {
                mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                controls.setOverlayVisible(notifyOnVisibilityChange);
                notifyOnVisibilityChange = false;
                mVisible = false;
            } else {
                mAnchorView.setSystemUiVisibility(visibleFlags);
                controls.setOverlayVisible(true);
                mVisible = true;
            }
        }
    };
}
