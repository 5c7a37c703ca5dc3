/*
 * Holds a search provider's text fields and two flags, and lets them cross Android component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order: seven strings, then one boolean array holding the enabled and active flags.
 */
package com.evririo.lockscreen.plugins.search.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchProviderServerResponse implements Parcelable {
    private String mDescription;
    private String mProviderParams;
    private String mIconUrl;
    private String mInnerIconUrl;
    private String mAutocompleteSdk;
    private String mTitle;
    private String mName;
    private boolean mIsEnabled;
    private boolean mIsActive;

    /**
     * Used by the Android framework to rebuild instances from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<SearchProviderServerResponse> CREATOR = new Parcelable.Creator<SearchProviderServerResponse>(){

        @Override
        public SearchProviderServerResponse createFromParcel(Parcel source) {
            return new SearchProviderServerResponse(source);
        }

        @Override
        public SearchProviderServerResponse[] newArray(int size) {
            return new SearchProviderServerResponse[size];
        }
    };

    public SearchProviderServerResponse() {}

    public SearchProviderServerResponse(Parcel parcel) {
        mDescription = parcel.readString();
        mProviderParams = parcel.readString();
        mIconUrl = parcel.readString();
        mInnerIconUrl = parcel.readString();
        mAutocompleteSdk = parcel.readString();
        mTitle = parcel.readString();
        mName = parcel.readString();

        // The two flags travel as one boolean array. readBooleanArray needs an array of the same
        // length as the one written, so adding a flag means growing both arrays together.
        final boolean[] bools = new boolean[2];
        parcel.readBooleanArray(bools);
        mIsEnabled = bools[0];
        mIsActive = bools[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mDescription);
        out.writeString(mProviderParams);
        out.writeString(mIconUrl);
        out.writeString(mInnerIconUrl);
        out.writeString(mAutocompleteSdk);
        out.writeString(mTitle);
        out.writeString(mName);
        out.writeBooleanArray(new boolean[] {
                mIsEnabled,
                mIsActive
        });
    }
}
