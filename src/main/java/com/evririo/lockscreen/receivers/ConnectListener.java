/*
 * Callback that ConnectionStateListener invokes, passing its context, when the network becomes
 * usable.
 */
package com.evririo.lockscreen.receivers;

import android.content.Context;

public interface ConnectListener{
	public void onConnectionChanged(Context context);
}
