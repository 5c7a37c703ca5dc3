package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.media.session.MediaSession;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;

/**
 *  This class provides a wrapper for StatusBarNotification to simplify modification parts of its contents
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationWrapper {

    private Notification mNotification;
    private StatusBarNotification statusBarNotification;
    private boolean hasMediaSession = false;

    /**
     * Leaves the notification fields null; such an instance equals only itself and hashes to 23.
     */
    protected NotificationWrapper() { super(); }

    /**
     * At the construction time the NotificationWrapper check and provide all needed data from StatusBarNotification.
     * @param sbn - StatusBarNotification
     */
    public NotificationWrapper(StatusBarNotification sbn){
        statusBarNotification = sbn;
        mNotification = statusBarNotification.getNotification();
        // Must run after mNotification is assigned, since it reads the notification's extras.
        checkMediaSession();
    }

    public Notification getNotification(){
        return mNotification;
    }

    public StatusBarNotification getStatusBarNotification() { return statusBarNotification; }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public boolean isGroupChild() {
        // A group child has a group key but is not the group summary; always false below API 20.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH &&
                mNotification.getGroup() != null
                && (mNotification.flags & Notification.FLAG_GROUP_SUMMARY) == 0;
    }

    public boolean isMediaSession() {
        return hasMediaSession;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void checkMediaSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the token's presence is recorded, not the token itself.
            final MediaSession.Token token = mNotification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
            if (token != null) {
                hasMediaSession = true;
            }
        }
    }

    /**
     * The check based on StatusBarNotification presence, but this is not enough to
     * confirm that 2 NotificationWrapper instances are equals.
     *
     * Now we check that they have the same user, the same package and the same id which is enough
     * to identify notification
     */
    @Override
    public boolean equals(Object obj) {
        // Identity is user, package and id only; the tag and the notification contents are not
        // compared.
        if (this == obj) return true;
        if (!(obj instanceof NotificationWrapper)) return false;
        final StatusBarNotification first = this.statusBarNotification;
        final StatusBarNotification other = ((NotificationWrapper) obj).statusBarNotification;
        if (first == null || other == null) return false;
        final int firstUser;
        final int otherUser;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compares the user handles by hash code, the same value hashCode() uses.
            firstUser = first.getUser().hashCode();
            otherUser = other.getUser().hashCode();
        } else {
            firstUser = first.getUserId();
            otherUser = other.getUserId();
        }
        final boolean eq = firstUser == otherUser
                && first.getPackageName().equals(other.getPackageName())
                && first.getId() == other.getId();

        return eq;
    }

    @Override
    public int hashCode() {
        // Combines the same user, package and id as equals(), so equal wrappers hash alike.
        int result = 23;
        if (statusBarNotification != null) {
            final int user;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                user = statusBarNotification.getUser().hashCode();
            } else {
                user = statusBarNotification.getUserId();
            }
            result = 37 * result + user;
            result = 37 * result + statusBarNotification.getPackageName().hashCode();
            result = 37 * result + statusBarNotification.getId();
        }
        return result;
    }

    /**
     * Create NotificationWrapper from StatusBarNotification.
     * Builds default contentViews for notifications which has null contentView (use some default way)
     *
     * @param sbn - Status bar notification
     * @return NotificationWrapper for sbn
     */
    @Nullable
    public static NotificationWrapper fromStatusBarNotification(Context context, StatusBarNotification sbn) {
        // Returns null below API 24 when contentView is null, or when the rebuilt contentView is
        // still null.
        final Notification receivedNotification = sbn.getNotification();
        if(receivedNotification.contentView != null){
            return new NotificationWrapper(sbn);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //re-built the notification views if they are null
            Notification.Builder builder = Notification.Builder.recoverBuilder(context, receivedNotification);
            // This replaces the views on the notification held by the caller's sbn, not on a copy.
            sbn.getNotification().contentView  = builder.createContentView();
            sbn.getNotification().bigContentView = builder.createBigContentView();
            // if a contentView still null we return null
            if (sbn.getNotification().contentView != null) return new NotificationWrapper(sbn);
        }
        return null;
    }
}
