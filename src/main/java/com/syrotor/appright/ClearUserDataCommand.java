/*
 * Calls the loaded clearUserMetadata method through the dispatcher, passing no arguments.
 */
package com.syrotor.appright;

final class ClearUserDataCommand implements Command {
	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "clear_user_data");		
	}
}
