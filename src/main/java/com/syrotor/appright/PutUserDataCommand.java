/*
 * Holds a metadata key and value and passes both, in that order, to the loaded putUserMetadata
 * method.
 */
package com.syrotor.appright;

final class PutUserDataCommand implements Command {

	private String key;
	private String value;

	PutUserDataCommand(final String key, final String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "put_user_data", key, value);		
	}
}
