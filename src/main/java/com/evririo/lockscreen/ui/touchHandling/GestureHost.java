/*
 * A touch listener that also exposes the gesture detector driving it.
 */
package com.evririo.lockscreen.ui.touchHandling;

public interface GestureHost<ParentType> extends TouchListener
{

	IGestureDetector<ParentType> getGestureController();

}
