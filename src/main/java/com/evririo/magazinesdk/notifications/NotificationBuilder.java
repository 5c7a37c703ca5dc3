/*
 * Bundles what one notification build needs (the context, the MagazineNotification, a
 * NotificationDataTransport made from it, and the data URI) with the layout templates and the
 * heads-up snooze wiring. MagazineNotification.onContentLoaded creates a builder for each load and
 * sets dataUri. It then reads the template layout ids and getAppIconResId and calls
 * applyHeadsUpSnooze. prepareSnoozedNotification repeats the snooze wiring when a snoozed
 * notification is shown again.
 */
package com.evririo.magazinesdk.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.evririo.magazinesdk.MagazineResources;
import com.evririo.magazinesdk.utils.KeepClass;
import com.evririo.magazinesdk.utils.NotificationImageLoader;

public final class NotificationBuilder {
    NotificationDataTransport transport;
    MagazineNotification notification;
    Context context;
    Uri dataUri;

    /**
     * Predefined notification configurations.
     */
    public enum Template implements KeepClass {
        /**
         * Zero heads-up ids mark a template without a heads-up view; MagazineNotification then
         * leaves that view out.
         */
        NORMAL_BIG(
            MagazineResources.LayoutRes.mz_sdk_notice_normal_layout_1,
            MagazineResources.LayoutRes.mz_sdk_notice_big_layout_1,
            0,
            0),
        /**
         * Heads-up notifications, used only on API 21+.
         */
        HEADS_UP(
            MagazineResources.LayoutRes.mz_sdk_notice_normal_layout_1,
            MagazineResources.LayoutRes.mz_sdk_notice_big_layout_1,
            MagazineResources.LayoutRes.mz_sdk_notice_heads_up_layout_1,
            MagazineResources.LayoutRes.mz_sdk_notice_heads_up_support_layout_1);

        private int mNormalLayoutResId;
        private int mBigLayoutResId;
        private int mHeadsUpLayoutResId;
        /**
         * Used instead of the heads-up layout when NotificationImageLoader.isLgeG3() is true.
         */
        private int mHeadsUpSupportLayoutResId;

        Template(int normalLayoutResId, int bigLayoutResId, int headsUpLayoutResId, int headsUpSupportLayoutResId) {
            mNormalLayoutResId = normalLayoutResId;
            mBigLayoutResId = bigLayoutResId;
            mHeadsUpLayoutResId = headsUpLayoutResId;
            mHeadsUpSupportLayoutResId = headsUpSupportLayoutResId;
        }

        public final int getNormalLayoutResId() {
            return mNormalLayoutResId;
        }

        public final int getBigLayoutResId() {
            return mBigLayoutResId;
        }

        public final int getHeadsUpLayoutResId() {
            return mHeadsUpLayoutResId;
        }

        public final int getHeadsUpSupportLayoutResId() {
            return mHeadsUpSupportLayoutResId;
        }
    }

    public NotificationBuilder(Context context, MagazineNotification notification) {
        this.context = context;
        this.notification = notification;
        // Built once from the notification and shared by the open, dismiss and snooze intents.
        transport = new NotificationDataTransport(notification);
    }

    /**
     * Reads the host app's icon from its ApplicationInfo; returns 0 if the package lookup fails.
     */
    final int getAppIconResId() {
        int resId = 0;
        try {
            resId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Readies a snoozed notification to be shown again: it takes the current time and gets a new
     * snooze button.
     */
    public static void prepareSnoozedNotification(Context context, NotificationDataTransport transport, Notification notification) {
        // when is reset so that the re-shown notification carries the current time.
        notification.when = System.currentTimeMillis();
        applyHeadsUpSnooze(context, transport, notification);
    }

    /**
     * Applies the logic related to snooze button of the heads-up notification to the given notification object
     *
     * @param notification notification to be presented as heads-up notification
     */
    public static void applyHeadsUpSnooze(Context context, NotificationDataTransport transport, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The action is added only for the HEADS_UP template with a heads-up view present, and
            // not when isLgeG3 is true, where onContentLoaded uses the support layout.
            if (transport.template == Template.HEADS_UP && notification.headsUpContentView != null &&
                !NotificationImageLoader.isLgeG3()) {
                Intent snoozeIntent = new Intent(context, NotificationsService.class);
                snoozeIntent.setAction("com.evririo.magazinesdk.notification.service.ACTION_SNOOZE_NOTIFICATION");
                NotificationsService.putTransportExtras(transport, snoozeIntent);
                // The notification object itself travels in the intent so that the service can
                // post it again later.
                snoozeIntent.putExtra("com.evririo.magazinesdk.notification.service.EXTRA_SNOOZED_NOTIFICATION", notification);
                // The elapsed-realtime value is folded into an int request code (high 32 bits XOR
                // low 32 bits). Because the flags are 0, a new code on each call keeps the system
                // from returning an earlier matching PendingIntent with its old extras.
                long uniqueId = SystemClock.elapsedRealtime();
                PendingIntent cancelIntent = PendingIntent.getService(context, (int) (uniqueId ^ (uniqueId >>> 32)), snoozeIntent, 0);
                notification.headsUpContentView.setOnClickPendingIntent(MagazineResources.IdRes.mz_sdk_snooze, cancelIntent);
            }
        }
    }
}
