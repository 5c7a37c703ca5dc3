/*
 * Parcelable wrapper that carries an array of SingleRowContent rows across a Parcel; writeToParcel
 * writes the array, and the CREATOR reads it back into a fresh instance through setContents.
 */
package com.evririo.start.api.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ContentResponse implements Parcelable {

	public static final Creator<ContentResponse> CREATOR = new Creator() {

		@Override
		public ContentResponse createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public ContentResponse[] newArray(int size) {
			return newContentResponseArray(size);
		}

		public ContentResponse readFromParcel(Parcel parcel) {
			ContentResponse response = new ContentResponse();

			// A null array written by writeToParcel reads back as null here, and contents is then
			// left unset.
			Parcelable[] parcelables = parcel.readParcelableArray(SingleRowContent.class.getClassLoader());
			if (parcelables != null) {
				// Copies into a typed array because the parcel yields Parcelable[]; an element of
				// any other class throws ArrayStoreException.
				SingleRowContent[] contents = Arrays.copyOf(parcelables, parcelables.length, SingleRowContent[].class);
				response.setContents(contents);
			}
			return response;
		}

		public ContentResponse[] newContentResponseArray(int size) {
			return new ContentResponse[size];
		}
       
	};

	private SingleRowContent[] contents;

	public void setContents(SingleRowContent[] contents) {
		this.contents = contents;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelableArray(contents, flags);
	}
}
