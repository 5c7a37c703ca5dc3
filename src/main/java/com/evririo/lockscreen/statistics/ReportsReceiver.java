/*
 * Forwards a broadcast to GA.getInstance(context).registerEventSimple when its action matches the
 * report action and it carries extras. The six string extras are passed on in order, and both
 * trailing flags are always true, so the sender cannot choose them.
 */
package com.evririo.lockscreen.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evririo.lockscreen.utils.Logger;

/**
 * Broadcast receiver that can be used to signal to application that event should be reported to
 * analytics
 */
public class ReportsReceiver extends BroadcastReceiver {

    private static final String TAG = ReportsReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        Logger.debug(TAG, "onReceive() - action = " + action);
        // The action is compared ignoring case, and a matching broadcast without extras is dropped
        // once its action has been logged.
        if (!TextUtils.isEmpty(action) &&
                action.equalsIgnoreCase("com.evririo.lockscreen.report.action") && extras != null) {

            // Bundle.getString yields null for a missing key, so absent extras reach
            // registerEventSimple as null values.
            String category = extras.getString("category_key");
            String event = extras.getString("event_key");
            String packageName = extras.getString("package_name");
            String val4 = extras.getString("fourth_level_value");
            String val5 = extras.getString("fifth_level_value");
            String val7 = extras.getString("seventh_level_value");

            Logger.debug(TAG, "category = " + category + " \n event = " + event +
                    " packageName = " + packageName + " \n val4 = " + val4 + " \n val5: " + val5 +
                    "\n val6 =  val7 = " + val7);
            GA.getInstance(context)
                    .registerEventSimple(category, event, packageName, val4, val5, val7, true, true);
        }

    }
}
