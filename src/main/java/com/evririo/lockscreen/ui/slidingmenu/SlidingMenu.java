package com.evririo.lockscreen.ui.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The side menu of the lock screen: its content fills the layout, and the menu view comes in over
 * it from the right edge when the user swipes from that edge to the left. While sliding is
 * disabled (edit mode) the menu neither opens nor follows a swipe.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private View menu;
    private boolean slidingEnabled = true;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private float downX = -1;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the view that the menu comes in over.
     */
    public void setContent(View content) {
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds the menu view on top of the content, hidden until the menu opens.
     */
    public void setMenu(View menu) {
        if (this.menu != null) {
            removeView(this.menu);
        }
        this.menu = menu;
        menu.setVisibility(View.GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        if (menu == null || isMenuShowing() || !slidingEnabled) {
            return;
        }
        if (openListener != null) {
            openListener.onOpen();
        }
        menu.setVisibility(View.VISIBLE);
        menu.bringToFront();
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    public void close() {
        if (isMenuShowing()) {
            menu.setVisibility(View.GONE);
            if (closedListener != null) {
                closedListener.onClosed();
            }
        }
    }

    /**
     * A down within 24dp of the right edge followed by a move 48dp to the left opens the menu.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final float density = getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = slidingEnabled && !isMenuShowing() && event.getX() >= getWidth() - 24 * density ? event.getX() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (downX >= 0 && downX - event.getX() > 48 * density) {
                downX = -1;
                showMenu();
                return true;
            }
            break;
        default:
            downX = -1;
        }
        return false;
    }

    /**
     * A swipe from the edge that no child took comes here whole; it opens the menu as above.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onInterceptTouchEvent(event);
        return downX >= 0;
    }
}
