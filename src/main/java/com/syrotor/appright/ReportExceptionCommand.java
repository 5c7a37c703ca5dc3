package com.syrotor.appright;

/**
 * Command that invokes the loaded library's reportException method
 */
final class ReportExceptionCommand implements Command {

	private Throwable exception;
	
	ReportExceptionCommand(final Throwable exception) {
		this.exception = exception;
	}

	@Override
	public final void execute() {
		// Maps to the library's public reportException(Throwable).
		AppRightDispatcher.getInstance().invokeMethod(null, "reportException", exception);		
	}
}
