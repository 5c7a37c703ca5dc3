/*
 * Forwards battery broadcasts to the battery widget by posting each intent onto the UI-thread
 * handler, where the manager given to setWidgetManager is read.
 */
package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.evririo.lockscreen.widgets.WidgetManager;

public class BatteryStateReceiver extends BroadcastReceiver {

    private WidgetManager widgetManager = null;
    private Handler handler = ExecutorsController.INSTANCE.UI_THREAD;;

	public BatteryStateReceiver(PluginMarker activity) {
		super();
	}
	
	private void postBatteryUpdate(final Intent intent){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the posted task executes, so an intent arriving before
                // a manager is set is dropped.
                if (widgetManager != null)
                    widgetManager.getBatteyWidget().updateFromIntent(intent);
            }
        });
	}
	
	public void setWidgetManager(WidgetManager widgetManager){
		this.widgetManager = widgetManager;
	}

	public void onReceive(Context context, Intent intent) {
		postBatteryUpdate(intent);
	}

}
