/*
 * Loads the dex class and registers its methods off the main thread, then posts the pending start
 * command to the main looper.
 */
package com.syrotor.appright;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.syrotor.dexloader.AppRightLoader;

class LoadDexRunnable implements Runnable {
    private AppRightDispatcher dispatcher;

    LoadDexRunnable(AppRightDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        // Skips loading when the class is already set.
        if (dispatcher.appRightClass == null) {
            try {
                dispatcher.appRightClass = AppRightLoader.loadAppRightClass(dispatcher.context, "com.syrotor.appright.AppRight");
                dispatcher.registerMethods();
                // Recorded only after a successful load, making later initializations load inline.
                SharedPreferences pref = dispatcher.context.getSharedPreferences("appright_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("appright_load_dex_async", false);
                editor.commit();
            } catch (Throwable ex) {
                Log.e("appright", "failed to load dex: " + ex);
                dispatcher.appRightClass = null;
                dispatcher.methods.clear();
            }
        }

        // Posted even after a failure, so the start command still runs and logs its missing
        // method.
        Handler mainHandler = new Handler(dispatcher.context.getMainLooper());
        mainHandler.post(new PendingCommandRunnable(dispatcher));
    }
}
