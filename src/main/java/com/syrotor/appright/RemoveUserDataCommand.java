/*
 * Holds a metadata key and passes it to the loaded removeUserMetadata method.
 */
package com.syrotor.appright;

final class RemoveUserDataCommand implements Command {

	private String key;

	RemoveUserDataCommand(final String key) {
		this.key = key;
	}

	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "remove_user_data", key);		
	}
}
