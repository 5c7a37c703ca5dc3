package com.evririo.lockscreen;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;

/**
 * Handles what CtGCMBroadcastReceiver hands on from GCM: a push message shows as a notification
 * whose click opens the message's URL (or the lock screen), and its impression is reported.
 */
public class GCMIntentService extends IntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public GCMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        final CtGcmMessage message = CtGcmMessage.fromExtras(extras);
        Logger.d(TAG, "onMessage: type=" + message.getType() + " url=" + message.getUrl());
        if (TextUtils.isEmpty(message.getMessage())) {
            return;
        }
        final Intent open = TextUtils.isEmpty(message.getUrl())
                ? new Intent(this, LockerActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(message.getUrl()));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon_white)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message.getMessage())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(TAG.hashCode(), builder.build());
        GA.getInstance(this).getGcmReporter().reportImpression(message, Application.getInstance().getActivationMode());
    }
}
