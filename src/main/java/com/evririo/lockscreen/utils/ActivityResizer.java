/*
 * Shrinks the activity's root content view to the visible window height when the soft keyboard is
 * up, so scrolling content stays above it. It does this only while the hide-status-bar setting is
 * on. The constructor captures the first child of the content frame and its
 * FrameLayout.LayoutParams. enable hooks a global layout listener that calls adjustLayout on every
 * layout pass, and disable unhooks it. adjustLayout keeps the last visible height and skips work
 * when it has not changed, so its own requestLayout does not trigger endless resizing.
 */
package com.evririo.lockscreen.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evririo.angrybirdsstart.R;

/**
 * Class to handle when keyboard shown and status bar state change for scrolling views
 * to be visible above the keyboard.
 */
public class ActivityResizer {
    private View contentView;
    private android.widget.FrameLayout.LayoutParams contentLayoutParams;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private Context mContext;

    public ActivityResizer(Activity activity) {
        // Must run after the activity's content view is set; otherwise getChildAt(0) returns null
        // and reading its layout params fails.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentLayoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();

        mContext = activity.getApplicationContext();
    }

    public void enable() {
        // Removing any earlier listener first keeps repeated enable calls from stacking several
        // listeners on the same view.
        removeLayoutListener();

        // add the listener only if the status bar is disabled
        if (PreferenceManager.getDefaultSharedPreferences(mContext)
                            .getBoolean(mContext.getString(R.string.setting_hide_status_bar), false)) {
        // The setting defaults to false when it was never stored, so by default no listener is
        // added.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                adjustLayout();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    public void disable() {
        removeLayoutListener();
        // Clearing the reference makes a later removeLayoutListener call a no-op.
        mGlobalLayoutListener = null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void removeLayoutListener() {
        if (mGlobalLayoutListener != null) {
            // removeGlobalOnLayoutListener is the older name; removeOnGlobalLayoutListener exists
            // only from Jelly Bean onward.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
            } else {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        }
    }

    /**
     * Starts at 0, so the first layout pass always runs the adjustment.
     */
    private int lastVisibleHeight;
    private void adjustLayout() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int keypadHeight = rootHeight - visibleHeight;

            // A gap over a quarter of the root is taken as a keyboard. Example: root 1920 and
            // visible 1000 give a gap of 920 > 480, so the height becomes 1000. Visible 1850 gives
            // 70, and the view reverts to MATCH_PARENT.
            if (keypadHeight > rootHeight / 4) {
                contentLayoutParams.height = rootHeight - keypadHeight;
            } else {
                contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system UI or the keyboard.
        return r.bottom - r.top;
    }
}
