/*
 * Callback interface invoked when an in-progress gesture is aborted.
 */
package com.evririo.lockscreen.ui.touchHandling;

public interface CancelListener<ControlledType>
{

	void onCancel();

}
