/*
 * Calls the loaded sendNow method through the dispatcher, passing no arguments.
 */
package com.syrotor.appright;

final class SendNowCommand implements Command {
	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "sendNow");		
	}
}
