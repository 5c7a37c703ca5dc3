/*
 * Copies the plugin name, plugin id and current screen number from an incoming broadcast's extras
 * into its own fields, and does nothing when there are no extras.
 */
package com.evririo.lockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DescriptionBlockReceiver extends BroadcastReceiver {
	private String pluginName;
	private int mCurrentScreen;
	private String mPluginId;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if(extras!=null){
			
		pluginName= (String) extras.get("BundlePluginName");
		mPluginId= (String) extras.get("BundlePluginId");
		mCurrentScreen=  (Integer) extras.get("BundleCurrentScreen");
		}

	}

}
