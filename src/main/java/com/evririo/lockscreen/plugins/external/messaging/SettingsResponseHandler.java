/*
 * Handles settings replies with message code 100 from one plugin service. The "settings" Bundle is
 * tagged with the ComponentName given at construction, under the "componentName" key that
 * PluginItem's bundle constructor reads, and then handed to the PluginRegistrationListener. Other
 * codes are ignored.
 */
package com.evririo.lockscreen.plugins.external.messaging;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evririo.lockscreen.plugins.external.PluginRegistrationListener;
import com.evririo.lockscreen.utils.Logger;

public class SettingsResponseHandler extends Handler {
	private String TAG = getClass().getSimpleName();
	private PluginRegistrationListener settingsListener;
	private ComponentName componentName;

	public SettingsResponseHandler(final ComponentName componentName, final PluginRegistrationListener listener) {
		this.settingsListener = listener;
		this.componentName = componentName;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 100: {
				Logger.debug(TAG, "got settings response from service");
				final Bundle bundle = ((Bundle) message.getData().getParcelable("settings"));
				// Tag the settings with the component that sent them
				bundle.putParcelable("componentName", componentName);
				// With a null listener, the reply is tagged and then dropped.
				if(settingsListener!=null){
					settingsListener.onPluginRegistered(bundle);
				}
				break;
			}

			default: {
				break;
			}
		}
	}
}
