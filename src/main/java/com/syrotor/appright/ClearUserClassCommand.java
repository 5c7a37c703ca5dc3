/*
 * Calls the loaded clearUserClass method through the dispatcher, passing no arguments.
 */
package com.syrotor.appright;

final class ClearUserClassCommand implements Command {
	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "clear_user_class");		
	}
}
