package com.evririo.lockscreen.controller;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.plugins.notifications.db.SmsStore;

/** Keeps what the user has seen of the missed calls and messages. */
public class MissedEventsController {

    private static final String LAST_SMS_DATE = "missed_events_last_sms_date";

    /** Remembers when the user last opened the SMS app. */
    public static void saveLastSmsDate(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(LAST_SMS_DATE, System.currentTimeMillis()).apply();
    }

    /** Marks every stored SMS and call as read. */
    public static void markAllRead(Context context) {
        SmsStore.getInstance(context).markAllRead();
    }
}
