/*
 * Parcelable pair of a reader URL and an optional NotificationSource.SourceType that carries
 * NotificationReaderActivity's launch data in its intent extras.
 */
package com.evririo.magazinesdk.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.evririo.magazinesdk.notifications.source.NotificationSource;

class NotificationReaderData implements Parcelable {

    String url;

    @Nullable
    private NotificationSource.SourceType sourceType;

    /**
     * Fields are read in the order writeToParcel writes them, url then sourceType; changing one
     * side without the other breaks unparceling.
     */
    private NotificationReaderData(Parcel in) {
        url = in.readString();
        // Written with writeSerializable, so a null source type comes back as null.
        sourceType = (NotificationSource.SourceType) in.readSerializable();
    }

    public NotificationReaderData(String url, @Nullable NotificationSource.SourceType sourceType) {
        this.url = url;
        this.sourceType = sourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeSerializable(sourceType);
    }

    public static final Creator<NotificationReaderData> CREATOR = new Creator<NotificationReaderData>() {
        @Override
        public NotificationReaderData createFromParcel(Parcel in) {
            return new NotificationReaderData(in);
        }

        @Override
        public NotificationReaderData[] newArray(int size) {
            return new NotificationReaderData[size];
        }
    };
}
