/*
 * Holds all five start arguments and, when run as the pending command, passes them unchanged to
 * the loaded start method. The boolean flag is boxed for its Boolean parameter, and a null virtual
 * app name is passed through as it is.
 */
package com.syrotor.appright;

import android.content.Context;

/**
 * Command that invokes the loaded library's start method
 */
final class StartVirtualCommand implements Command {

	private Context context;
	private String accountId;
	private String lifecyclePhase;
	private boolean useExternalStorage;
	private String virtualAppName;
	
	StartVirtualCommand(final Context context, final String accountId, 
			final String lifecyclePhase, final boolean useExternalStorage, final String virtualAppName) {
		this.context = context;
		this.accountId = accountId;
		this.lifecyclePhase = lifecyclePhase;
		this.useExternalStorage = useExternalStorage;
		this.virtualAppName = virtualAppName;
	}

	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "start", context, accountId, lifecyclePhase, useExternalStorage, virtualAppName);		
	}
}
