/*
 * Posts or removes the status bar notification for delayed activation. showActivationNotification
 * checks the suspended-mode preference first, and only when it is on does it build a notification
 * with fixed title, text and icons and post it. cancelActivationNotification removes the
 * notification under the same fixed id. Tapping the notification sends one broadcast action and
 * dismissing it sends another, each through its own PendingIntent.
 */
package com.evririo.lockscreen.delayedActivation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;

/**
 * Shows and cancels the delayed activation status bar notification
 */
public class ActivationNotification {

    private static final String TAG = ActivationNotification.class.getSimpleName();

    /**
     * Set once by the constructor; used both for the builder and for decoding the large icon.
     */
    private Context mContext;

    public ActivationNotification(Context context) {
        mContext = context;
    }

    /**
     * Build notification.
     *
     * @param title title
     * @param text text
     * @param smallIcon icon
     * @param largeIcon icon
     * @return the Notification created
     */
    protected Notification buildNotification(final String title, final String text, final int smallIcon, final int largeIcon) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(smallIcon);
        // The large icon arrives as a drawable resource id and is decoded to a bitmap here, while
        // the small icon stays a resource id as the builder expects.
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), largeIcon);
        builder.setLargeIcon(bm);

        // The content intent fires when the user taps the notification; the delete intent fires
        // when the user clears it.
        builder.setContentIntent(createEnableStartIntent(mContext));
        builder.setDeleteIntent(createDeleteIntent(mContext));

        return builder.build();
    }

    /**
     * Enable start from activator intent
     *
     * @param context context
     * @return pending intent
     */
    public final static PendingIntent createEnableStartIntent(Context context) {
        // Uses its own resource id as the request code, so it stays separate from the delete
        // intent. Flags 0 reuse a matching PendingIntent that already exists.
        return PendingIntent.getBroadcast(context, R.id.delay_activation_notification_bar_event,
                new Intent("com.evririo.lockscreen.ENABLE_START_FROM_ACTIVATION_INTENT"), 0);
    }

    /**
     * Create delete intent
     * @param context
     * @return pending intent
     */
    private static PendingIntent createDeleteIntent(Context context) {
        return PendingIntent.getBroadcast(context, R.id.delay_activation_user_delete_notification_bar_event,
                new Intent("com.evririo.lockscreen.DELETE_ACTIVATION_NOTIFICATION_BAR_MESSAGE"), 0);
    }

    /**
     * Creates a status bar activation notification
     *
     * @param context context
     */
    public static void showActivationNotification(Context context) {
        // When suspended mode is off, nothing is built or posted and the call only logs.
        if (Application.getInstance().getComponentProvider().preferences.suspendedModeEnabled.get()) {

            ActivationNotification notification = new ActivationNotification(context);

            Notification n = notification.buildNotification(
                                    context.getString(R.string.delay_activation_notification_bar_title),
                                    context.getString(R.string.delay_activation_notification_bar_content),
                                    R.drawable.app_icon_white,
                                    R.drawable.app_icon);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same fixed id replaces an earlier copy instead of adding a second
            // one, and it is the id that cancelActivationNotification removes.
            mNotificationManager.notify(R.id.delay_activation_notification_bar_message_id, n);
        } else {
            Logger.debug(TAG, "createStatucBarActivationNotification() - Suspended mode is OFF! will NOT show notification!");
        }
    }

    /**
     * Cancels displaying the activation status bar notification
     *
     * @param context context
     */
    public static void cancelActivationNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing does nothing, so this is fine to call at any time.
        mNotificationManager.cancel(R.id.delay_activation_notification_bar_message_id);
    }

}
