/*
 * Fetches the stack below AppRightApi's reportBug, then passes it with the message to the loaded
 * bug method; a failed fetch passes null.
 */
package com.syrotor.appright;

final class ReportBugCommand implements Command {
	private String message;

	ReportBugCommand(final String message) {
		this.message = message;
	}

	@Override
	public final void execute() {
		AppRightDispatcher dispatcher = AppRightDispatcher.getInstance();
		Object calls = dispatcher.invokeMethod(null, "getStackTraceBelowCurrent", AppRightApi.class, "reportBug");
		dispatcher.invokeMethod(null, "reportBug", this.message, calls);		
	}
}
