/*
 * Receives status bar notification events and relays each one as a Message to the Handler set
 * through setHandler. A posted notification is sent with what 0, a removal with 1, ranking updates
 * with 3 and the RankingMap, and a connection with 5, but only on API 21 or later. Events that
 * arrive while no handler is set are dropped.
 */
package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.KeepClass;

/**
 * Service that listens to status bar notifications and forwards updates to the registered handler.
 */
@TargetApi(18)
public class NotificationService extends NotificationListenerService {

    private Handler handler;

    @Override
    public void onListenerConnected() {
        if (handler != null && Build.VERSION.SDK_INT >= 21) {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap rankingMap) {
        if (handler != null) {
            final Message msg = Message.obtain(handler,
                    3, rankingMap);
            msg.sendToTarget();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (handler != null) {
            final Message msg = Message.obtain(handler,
                    0, sbn);
            msg.sendToTarget();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (handler != null) {
            final Message msg = Message.obtain(handler,
                    1, sbn);
            msg.sendToTarget();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent with the app's bind action gets the LocalBinder. Any other bind,
        // including the system's own listener binding, goes to NotificationListenerService, so
        // notification delivery keeps working.
        if (getString(R.string.action_bind).equals(intent.getAction())) {
            return new LocalBinder();
        }

        return super.onBind(intent);
    }

    /**
     * Passing null stops forwarding, and events are dropped until a new handler is set.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Lets an in-process client reach the service instance directly, for example to call
     * setHandler.
     */
    public final class LocalBinder extends Binder implements KeepClass {

        public NotificationService getService() {
            return NotificationService.this;
        }
    }
}
