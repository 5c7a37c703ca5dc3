/*
 * A ScrollView whose interception of touches can be switched off, so that a child such as
 * NotificationFrameLayout keeps a gesture that would otherwise become a scroll.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A custom scroll view that can disable scrolling when interacting with the content
 */
public class SBScrollView extends ScrollView {

    private boolean scrollDisabled = false;

    public SBScrollView(Context context) {
        super(context);
    }

    public SBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SBScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // While disabled it never intercepts, so touches reach the children. Its onTouchEvent is
        // not blocked, so a gesture it already owns keeps scrolling.
        return !isScrollDisabled() && super.onInterceptTouchEvent(motionEvent);
    }

    public boolean isScrollDisabled() {
        return scrollDisabled;
    }

    public void setScrollDisabled(boolean scrollDisabled) {
        this.scrollDisabled = scrollDisabled;
    }
}
