/*
 * Abstract base for scroller animations. Subclasses implement start, update and isFinished, while
 * this class holds a ScrollFinishedListener set through setScroller and an index read through
 * getIndex.
 */
package com.evririo.lockscreen.ui.animation;

import com.evririo.lockscreen.ui.sliderPlugin.scroller.ScrollFinishedListener;

public abstract class ScrollerAnimation {

    public abstract void start();
    public abstract void update();
	public abstract boolean isFinished();
	

	private ScrollFinishedListener scroller;
	private int index;
	
	public void setScroller(ScrollFinishedListener scroller) {
		this.scroller=scroller;
	}
	


	public int getIndex() {
		return index;
	}

}
