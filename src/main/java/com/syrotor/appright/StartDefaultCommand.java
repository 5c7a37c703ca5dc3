/*
 * Holds start arguments and, when run as the pending command, calls the loaded start method with
 * external storage enabled and an empty virtual app name.
 */
package com.syrotor.appright;

import android.content.Context;

final class StartDefaultCommand implements Command {

	private Context context;
	private String accountId;
	private String lifecyclePhase;

	StartDefaultCommand(final Context context, final String accountId, final String lifecyclePhase) {
		this.context = context;
		this.accountId = accountId;
		this.lifecyclePhase = lifecyclePhase;
	}

	@Override
	public final void execute() {
		AppRightDispatcher.getInstance().invokeMethod(null, "start", context, accountId, lifecyclePhase, true, "");		
	}
}
