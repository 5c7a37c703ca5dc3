/*
 * Name/value pair, usable wherever a NameValuePair parameter is taken, that can also travel
 * through a Parcel. writeToParcel writes name then value, and the Parcel constructor reads them
 * back in that order, so the two must stay in step. Android rebuilds instances through the CREATOR
 * field.
 */
package com.evririo.lockscreen.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

public class ParcelableNameValuePair implements Parcelable, NameValuePair {
    String name;
    String value;

    /**
     * Reads name then value, matching the order used by writeToParcel.
     */
    public ParcelableNameValuePair(final Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }

    /**
     * Parcel looks this up by the exact public static name CREATOR.
     */
    public static final Parcelable.Creator<ParcelableNameValuePair> CREATOR = new Parcelable.Creator<ParcelableNameValuePair>() {
        public ParcelableNameValuePair createFromParcel(final Parcel in) {
            return readPair(in);
        }

        public ParcelableNameValuePair[] newArray(final int size) {
            return newPairArray(size);
        }

        public ParcelableNameValuePair readPair(final Parcel in) {
            return new ParcelableNameValuePair(in);
        }

        public ParcelableNameValuePair[] newPairArray(final int size) {
            return new ParcelableNameValuePair[size];
        }
    };

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public String toString() {
        // Joins the raw fields as name=value with no encoding; null fields print as "null".
        return name + "=" + value;
    }
}
