package com.syrotor.appright;

/**
 * Command that invokes the loaded library's reportCrash method
 */
final class ReportCrashCommand implements Command {

	private Throwable exception;
	
	ReportCrashCommand(final Throwable exception) {
		this.exception = exception;
	}

	@Override
	public final void execute() {
		// Maps to the library's one-argument reportCrash(Throwable).
		AppRightDispatcher.getInstance().invokeMethod(null, "reportCrash", exception);		
	}
}
