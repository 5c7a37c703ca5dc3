/*
 * Callback that receives the controlled object when a press ends as a click.
 */
package com.evririo.lockscreen.ui.touchHandling;

public interface ClickListener<ControlledType>
{

	void onClick(ControlledType controlled);

}
