/*
 * Fetches the stack below the addMarker call on AppRightApi, then passes it with the message to
 * the loaded marker method.
 */
package com.syrotor.appright;

final class AddMarkerCommand implements Command {
	private String message;

	AddMarkerCommand(final String message) {
		this.message = message;
	}

	@Override
	public final void execute() {
		AppRightDispatcher dispatcher = AppRightDispatcher.getInstance();
		Object calls = dispatcher.invokeMethod(null, "getStackTraceBelowCurrent", AppRightApi.class, "addMarker");
		dispatcher.invokeMethod(null, "addMarker", this.message, calls);		
	}
}
