/*
 * A HorizontalScrollView whose scrolling is driven by its gesture detector. It tells a listener
 * when the ImageViews inside its first child scroll into or out of view. Each horizontal delta
 * from the detector scrolls the view, then a walk outward from the remembered leftIndex and
 * rightIndex reports the changes. After every layout the scroll position is restored and the
 * indices are rebuilt. The first child must be a ViewGroup holding only ImageViews, since both are
 * cast.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;
import com.evririo.lockscreen.ui.touchHandling.ScrollListener;

/**
 * Horizontal scroller of images that reports which images become visible or hidden.
 */
public class ImageHorizontalScroll extends HorizontalScrollView implements GestureHost<View>, ScrollListener {

	private TouchDelegate<ImageHorizontalScroll> touchDelegate;

	private ViewGroup contentGroup;
	private int lastScrollX;
	private ShowStateChangeListener showStateChangeListener;
    private Rect visibleRect  = new Rect();
    /**
     * These are indices into contentGroup of the leftmost and rightmost items last seen visible,
     * where -1 means none has been found yet.
     */
    private int leftIndex  = -1;
    private int rightIndex = -1;


	public ImageHorizontalScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageHorizontalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		touchDelegate = new TouchDelegate<ImageHorizontalScroll>(this);
		IGestureDetector<View> gestureDetector = touchDelegate.getGestureDetector();
		gestureDetector.setScrollType(IGestureDetector.ScrollType.HORIZONTAL);
		gestureDetector.setScrollListener(this);
	
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		return onTouch(ev);
	}

	@Override
	public boolean onTouch(final MotionEvent ev) {
		return touchDelegate.onTouch(ev);
	}

	@Override
	public void cancel() {
		touchDelegate.cancel();
	}

	@Override
	public IGestureDetector<View> getGestureController() {
		return touchDelegate.getGestureDetector();
	}

	@Override
	public void onFling(int x, int y, int velX, int velY) {

	}

	@Override
	public void onScroll(int dX) {
		super.scrollBy(dX, 0);
		lastScrollX = getScrollX();

		// A positive delta moves the content left, so new items can only appear on the right. A
		// delta of zero updates nothing.
		if (dX > 0){
			updateRightItems();
		}
		else if (dX < 0){
			updateLeftItems();
		}
	}

	@Override
	public void onDown() {
	}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Restores the position kept by onScroll and setScrollX, then recomputes visibility for
        // the laid-out content.
        setScrollX(lastScrollX);
        onContentChanged();
    }

	/**
	 * Scrolling forward. Reports items that appeared on the right as visible and items that left the view on the left as hidden.
	 */
	private void updateRightItems(){
        for (int i = rightIndex + 1; i < contentGroup.getChildCount(); i++) {
            ImageView item = (ImageView) contentGroup.getChildAt(i);
            getHitRect(visibleRect);
            if (item.getLocalVisibleRect(visibleRect)){
            	rightIndex = i;
            	if (showStateChangeListener  != null){
            		showStateChangeListener.onVisibilityChanged(item, true);
            	}
            }
            else{
            	// While rightIndex is still -1, items before the first visible one are skipped.
            	// Once a visible run has started, the first hidden item ends it.
            	if (rightIndex >=0)
            		break;
            }
        }
        // Items that scrolled off the left are reported hidden, starting from the old leftIndex,
        // until the first still-visible item becomes leftIndex.
        for (int i = leftIndex; i <= rightIndex; i++) {
        	if (i < 0)
        		continue;
            ImageView item = (ImageView) contentGroup.getChildAt(i);
            getHitRect(visibleRect);
            if (item.getLocalVisibleRect(visibleRect)){
            	leftIndex = i;
            	break;
            }
			else if (showStateChangeListener != null) {
				showStateChangeListener.onVisibilityChanged(item, false);
        	}

        }
	}

	/**
	 * Scrolling back. Reports items that left the view on the right as hidden and items that appeared on the left as visible.
	 */
	private void updateLeftItems(){
        // Walks back from rightIndex, reporting items that left on the right as hidden, until a
        // visible one becomes the new rightIndex. The -1 bound with continue only lets the loop
        // end.
        for (int i = rightIndex; i >= -1; i--) {
        	if (i < 0)
        		continue;
            ImageView item = (ImageView) contentGroup.getChildAt(i);
            getHitRect(visibleRect);
            if (item.getLocalVisibleRect(visibleRect)){
            	rightIndex = i;
            	break;
            }
        	else if (showStateChangeListener != null){
        		showStateChangeListener.onVisibilityChanged(item, false);
        	}
        }
        // Then extends leftward from leftIndex - 1, reporting each newly visible item and stopping
        // at the first hidden one.
        for (int i = leftIndex - 1; i >= -1; i--) {
        	if (i < 0)
        		continue;
            final ImageView item = (ImageView) contentGroup.getChildAt(i);
            getHitRect(visibleRect);
            if (item.getLocalVisibleRect(visibleRect)){
            	leftIndex = i;
            	if (showStateChangeListener != null){
            		showStateChangeListener.onVisibilityChanged(item, true);
            	}
            }
            else{
                break;
            }
        }
	}

	public void onContentChanged(){
    	contentGroup = (ViewGroup)getChildAt(0);
    	// Resetting both indices makes the pass start from item 0. For example, with items 2 to 4
    	// on screen it reports 2, 3 and 4 as visible, stops at 5, then reports 0 and 1 as hidden.
    	// Items are reported again after every layout.
    	leftIndex = -1;
    	rightIndex = -1;
        updateRightItems();
	}

	public void setShowStateChangeListener(ShowStateChangeListener showStateChangeListener) {
		this.showStateChangeListener = showStateChangeListener;
	}

	/**
	 * Remembers the scroll position so it can be restored after layout.
	 */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setScrollX(int scrollX) {
    	// View.setScrollX only exists from API 14, so below that level only the stored value
    	// changes.
    	if (Build.VERSION.SDK_INT >= 14){
    		super.setScrollX(scrollX);
    	}
    	lastScrollX = scrollX;
    }

	public interface ShowStateChangeListener {

		/**
		 * View visible state - if changed.
		 */
		public void onVisibilityChanged(final ImageView view, boolean visible);
	}
}
