package com.evririo.lockscreen.plugins.webview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A {@link ViewPager},
 * which may be blocked from intercepting touch events
 * by an adapter implementing {@link TouchInterceptGuard}.
 */
public class LockableViewPager extends ViewPager {
    /**
     * Instantiates a new {@link LockableViewPager}
     *
     * @param context is an instance of the context in which this
     * {@link ViewPager} is created
     */
    public LockableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        PagerAdapter adapter = getAdapter();

        // Returning false leaves the touch with the child view instead of turning pages. Adapters
        // without the guard keep normal paging.
        if ((adapter instanceof TouchInterceptGuard) && ((TouchInterceptGuard) adapter).blocksSwipe()) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
