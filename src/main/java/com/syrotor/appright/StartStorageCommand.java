/*
 * Holds start arguments including the external storage flag and, when run as the pending command,
 * calls the loaded start method with an empty virtual app name. The boolean is boxed to match that
 * method's Boolean parameter.
 */
package com.syrotor.appright;

import android.content.Context;

/**
 * Command that invokes the loaded library's start method
 */
final class StartStorageCommand implements Command {

	private Context context;
	private String accountId;
	private String lifecyclePhase;
	private boolean useExternalStorage;
	
	StartStorageCommand(final Context context, final String accountId, 
			final String lifecyclePhase, final boolean useExternalStorage) {
		this.context = context;
		this.accountId = accountId;
		this.lifecyclePhase = lifecyclePhase;
		this.useExternalStorage = useExternalStorage;
	}

	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "start", context, accountId, lifecyclePhase, useExternalStorage, "");		
	}
}
