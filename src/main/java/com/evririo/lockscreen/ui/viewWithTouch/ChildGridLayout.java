/*
 * A ViewGroup that lays its children out as a grid of equal cells, filled row by row, and routes
 * its touches through a TouchDelegate. onMeasure works out the row count and sizes every child to
 * one cell. onLayout then reuses that stored row count, so it relies on Android running measure
 * before layout.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.GestureHost;

/**
 * GridLayout class to handle it's own touch events.
 */
public class ChildGridLayout extends ViewGroup implements GestureHost<View> {

	private int columnNumber = 3;
	private int rowNumber = 0;
	private int minRowNumber = 3;
	
	private TouchDelegate<ChildGridLayout> touchDelegate;

    public ChildGridLayout(final Context context) {
        super(context);
        init();
    }

    public ChildGridLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
    	touchDelegate = new TouchDelegate<ChildGridLayout>(this);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return onTouch(ev);
    }

    @Override
    public boolean onTouch(final MotionEvent event) {
    	return touchDelegate.onTouch(event);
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
	public void setOnClickListener(final OnClickListener listener) {
		touchDelegate.getGestureDetector().setClickListener(TouchDelegate.wrapClickListener(listener));
	}
    
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
    	super.onMeasure(widthSpec, heightSpec);
    	final int childrenCount = getChildCount();
    	// The row count is the child count divided by the column count, rounded up. For example, 7
    	// children in 3 columns give 2 + 1 = 3 rows, while 6 children give exactly 2.
    	rowNumber = (childrenCount % columnNumber == 0) ? childrenCount / columnNumber : childrenCount / columnNumber + 1;
    	// The grid never has fewer rows than minRowNumber, so with the defaults 4 children still
    	// get 3 rows and each cell is a third of the height.
    	if (rowNumber < minRowNumber)
    		rowNumber = minRowNumber;
    	// Measured cells use the full spec size. For example, a spec of 300 by 600 with 4 rows
    	// measures each child at exactly 100 by 150.
    	int width = MeasureSpec.getSize(widthSpec) / columnNumber;
    	int height = MeasureSpec.getSize(heightSpec) / rowNumber;
    	measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	final int childrenCount = getChildCount();
    	// Layout cells come from the area inside the padding, and they use the row count stored by
    	// the last onMeasure.
    	final int width = (getWidth() - (getPaddingLeft() + getPaddingRight())) / columnNumber;
    	final int height = (getHeight() - (getPaddingTop() + getPaddingBottom())) / rowNumber;
    	int left = getPaddingLeft();
    	int top = getPaddingTop();
    	int i = 0;
    	for (int j = 0; j < childrenCount; j++) {
    		final View view = getChildAt(j);
    		view.layout(left, top, left + width, top + height);
    		left += width;
    		// After columnNumber children the cursor returns to the left padding and drops one
    		// cell, so with 3 columns child 3 starts the second row.
    		if (++i >= columnNumber) {
    			left = getPaddingLeft();
    			top += height;
    			i = 0;
    		}
    	}
    }
    
    public int getMinRowNumber() {
		return minRowNumber;
	}

	public void setMinRowNumber(int minRowNumber) {
		this.minRowNumber = minRowNumber;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}
}
