package com.evririo.magazinesdk.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.evririo.magazinesdk.notifications.source.NotificationSource;

/**
 * What the service needs of a shown notification, carried in its intents: the system tag and id
 * it was posted under, its report values, its pages and its delays.
 */
public final class NotificationDataTransport implements Parcelable {
    /** Notification id from the server and the load index; they name the alarm intents. */
    String id;
    int index;
    /** Tag and id the system notification was posted with. */
    String tag;
    int systemId;
    String notificationId;
    String notificationName;
    NotificationBuilder.Template template;
    String contentUri;
    String shareUri;
    NotificationSource.SourceType readerParams;
    long snoozeDelay;
    long dismissDelayMillis;

    public NotificationDataTransport(MagazineNotification notification) {
        id = notification.notificationId;
        index = notification.loadCount;
        tag = notification.notificationId;
        systemId = notification.loadCount;
        notificationId = notification.getContentId();
        notificationName = notification.name;
        template = notification.template;
        if (notification.content != null && notification.content.urls != null) {
            contentUri = notification.content.urls.content;
            shareUri = notification.content.urls.share;
        }
        readerParams = notification.sourceType;
        snoozeDelay = notification.lastShownMillis;
        dismissDelayMillis = notification.cachedMillis;
    }

    private NotificationDataTransport(Parcel in) {
        id = in.readString();
        index = in.readInt();
        tag = in.readString();
        systemId = in.readInt();
        notificationId = in.readString();
        notificationName = in.readString();
        template = (NotificationBuilder.Template) in.readSerializable();
        contentUri = in.readString();
        shareUri = in.readString();
        readerParams = (NotificationSource.SourceType) in.readSerializable();
        snoozeDelay = in.readLong();
        dismissDelayMillis = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeInt(index);
        parcel.writeString(tag);
        parcel.writeInt(systemId);
        parcel.writeString(notificationId);
        parcel.writeString(notificationName);
        parcel.writeSerializable(template);
        parcel.writeString(contentUri);
        parcel.writeString(shareUri);
        parcel.writeSerializable(readerParams);
        parcel.writeLong(snoozeDelay);
        parcel.writeLong(dismissDelayMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationDataTransport> CREATOR = new Creator<NotificationDataTransport>() {
        @Override
        public NotificationDataTransport createFromParcel(Parcel in) {
            return new NotificationDataTransport(in);
        }

        @Override
        public NotificationDataTransport[] newArray(int size) {
            return new NotificationDataTransport[size];
        }
    };
}
