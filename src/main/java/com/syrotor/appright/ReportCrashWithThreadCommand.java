package com.syrotor.appright;

/**
 * Command that invokes the loaded library's reportCrash method with a thread
 */
final class ReportCrashWithThreadCommand implements Command {

	private Throwable exception;
	private Thread thread;
	
	ReportCrashWithThreadCommand(final Throwable exception, final Thread thread) {
		this.exception = exception;
		this.thread = thread;
	}

	@Override
	public final void execute() {
		// This key selects the two-argument reportCrash overload, registered separately from the
		// one-argument one.
		AppRightDispatcher.getInstance().invokeMethod(null, "reportCrashWithThread", exception, thread);		
	}
}
