/*
 * Holds a user class string and passes it to the loaded setUserClass method.
 */
package com.syrotor.appright;

final class SetUserClassCommand implements Command {
	private String userClass;

	SetUserClassCommand(final String userClass) {
		this.userClass = userClass;
	}

	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "set_user_class", userClass);		
	}
}
