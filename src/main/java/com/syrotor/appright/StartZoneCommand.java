/*
 * Holds a zone name and passes it to the loaded startZone method.
 */
package com.syrotor.appright;

final class StartZoneCommand implements Command {
	private String zoneName;

	StartZoneCommand(final String zoneName) {
		this.zoneName = zoneName;
	}

	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "start_zone", zoneName);		
	}
}
