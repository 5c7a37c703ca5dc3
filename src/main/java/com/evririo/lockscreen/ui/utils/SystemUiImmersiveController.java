/*
 * Keeps a view's system bars hidden on Lollipop and later; create returns this controller only
 * there and NoOpImmersiveMode otherwise. The constructor listens for system UI visibility changes,
 * applies the immersive flags and makes the navigation bar transparent. When the status bar
 * reappears, the visibility callback posts a message with a one-second delay. handleMessage then
 * re-applies enableImmersive unless disableImmersive has set immersiveActive in the meantime.
 * These callbacks share the flag and the Handler queue on the thread that created the Handler.
 */
package com.evririo.lockscreen.ui.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class SystemUiImmersiveController implements Handler.Callback, View.OnSystemUiVisibilityChangeListener, ImmersiveMode {

    /**
     * The only message this Handler acts on.
     */
    private static final int MSG_IMMERSIVE_REQUEST_RECEIVED = 1;

    private final View mView;
    private final Handler mHandler;
    /**
     * Set true by disableImmersive and false by enableImmersive; while true, delayed re-entry into
     * immersive mode is skipped.
     */
    private boolean immersiveActive = false;
    /**
     * Read only when enableImmersive runs, so a change takes effect on the next call; the
     * constructor's call always sees false.
     */
    private boolean includeStatusBar = false;

    private SystemUiImmersiveController(@NonNull View view, @NonNull Window window) {
        mView = view;
        mView.setOnSystemUiVisibilityChangeListener(this);
        // The Handler is created before enableImmersive runs, so it is ready for the visibility
        // callbacks.
        mHandler = new Handler(this);
        enableImmersive();
        setTranslucentNavigation(window);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTranslucentNavigation(@NonNull Window window) {
        if (isLollipopOrLater()) {
            // Clears the translucent flag and has the window draw a transparent bar background
            // instead; does nothing below Lollipop.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @SuppressLint("NewApi")
    public static void setupFullscreen(@Nullable View decorView, @NonNull Window window) {
        if (isLollipopOrLater()) {
            if (decorView != null) {
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        // Padding from the insets keeps content clear of the status and navigation
                        // bars while the layout extends behind them.
                        v.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
                        return insets;
                    }
                });
            }
            // Applied to the window's own decor view even when decorView is null.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT;
    }

    @NonNull
    public static ImmersiveMode create(@NonNull View view, @NonNull Window window) {
        return isLollipopOrLater() ? new SystemUiImmersiveController(view, window) : new NoOpImmersiveMode();
    }

    @Override
    public void disableImmersive() {
        // Keeps the layout flags so content does not shift, drops the hide flags and cancels any
        // pending re-entry.
        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        immersiveActive = true;
        mHandler.removeMessages(MSG_IMMERSIVE_REQUEST_RECEIVED);
    }

    @Override
    public void enableImmersive() {
        // Immersive mode: Request would like to enter immersive mode:
        int visibility = 0;
        if (includeStatusBar) {
            // The status bar is hidden only when includeStatusBar is true.
            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // SYSTEM_UI_FLAG_IMMERSIVE makes bars revealed by a swipe stay visible until the flags are
        // applied again.
        mView.setSystemUiVisibility(visibility);
        immersiveActive = false;
    }

    @Override
    public void setIncludeStatusBarToImmersive(boolean includeStatusBar) {
        this.includeStatusBar = includeStatusBar;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_IMMERSIVE_REQUEST_RECEIVED:
                if (!immersiveActive) {
                    enableImmersive();
                }
                break;
        }
        // Every message is reported as handled, including unknown ids.
        return true;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // When the status bar becomes visible again, re-enter immersive mode
        // after a delay unless immersive mode was disabled.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && !immersiveActive) {
            // Removing before sending keeps at most one re-entry pending, restarting the
            // one-second delay.
            mHandler.removeMessages(MSG_IMMERSIVE_REQUEST_RECEIVED);
            mHandler.sendEmptyMessageDelayed(MSG_IMMERSIVE_REQUEST_RECEIVED,
                    1000L);
        }
    }
}
