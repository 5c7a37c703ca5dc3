/*
 * Touch detector contract that reports clicks, presses and scrolls to listeners; ScrollType picks
 * the axis, if any, on which a scroll may start.
 */
package com.evririo.lockscreen.ui.touchHandling;

public interface IGestureDetector<ControlledType> extends TouchListener
{

	public enum ScrollType { HORIZONTAL, VERTICAL, NONE }
	
	void setClickListener(ClickListener<ControlledType> clickListener);

	void setPressListener(PressListener pressListener);

	void setScrollListener(ScrollListener scrollListener);

	void setScrollType(ScrollType scrollType);

	ClickListener<ControlledType> getClickListener();

}
