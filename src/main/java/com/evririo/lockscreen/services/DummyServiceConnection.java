/*
 * Provides a service connection whose connect and disconnect callbacks do nothing, for binds that
 * need neither the binder nor a disconnect notice.
 */
package com.evririo.lockscreen.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DummyServiceConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {}

	@Override
	public void onServiceDisconnected(ComponentName name) {}

}
