/*
 * Callback that receives the controlled object once a press is held long enough.
 */
package com.evririo.lockscreen.ui.touchHandling;

public interface LongPressListener<ControlledType>
{

	void onLongPress(ControlledType controlled);

}
