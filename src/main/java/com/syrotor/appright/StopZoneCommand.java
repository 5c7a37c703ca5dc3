/*
 * Calls the loaded stopZone method through the dispatcher, passing no arguments.
 */
package com.syrotor.appright;

final class StopZoneCommand implements Command {
	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "stop_zone");		
	}
}
