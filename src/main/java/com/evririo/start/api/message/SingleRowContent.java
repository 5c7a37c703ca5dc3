/*
 * Parcelable row holding three text fields and two Uris, parceled field by field in a fixed order:
 * title, description, action label, image Uri, icon Uri. readFromParcel must consume exactly that
 * sequence, so any change to writeToParcel needs the same change there. ContentResponse carries
 * arrays of these rows.
 */
package com.evririo.start.api.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SingleRowContent implements Parcelable {

	public static final Creator<SingleRowContent> CREATOR = new Creator() {

		@Override
		public SingleRowContent createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public SingleRowContent[] newArray(int size) {
			return newSingleRowContentArray(size);
		}

		public SingleRowContent readFromParcel(Parcel parcel) {
			SingleRowContent content = new SingleRowContent();
			content.setTitle(parcel.readString());
			content.setDescription(parcel.readString());
			content.setActionLabel(parcel.readString());
			
			// Uri.CREATOR reads the Uri written by imageUri.writeToParcel, and the icon Uri
			// follows directly after it.
			Uri imageUri = Uri.CREATOR.createFromParcel(parcel);
			content.setImageUri(imageUri);
			
			Uri iconUri = Uri.CREATOR.createFromParcel(parcel);
			content.setIconUri(iconUri);
			
			return content;
		}

		public SingleRowContent[] newSingleRowContentArray(int size) {
			return new SingleRowContent[size];
		}
	};

	private String title;
	private String description;
	private String actionLabel;
	private Uri imageUri;
	private Uri iconUri;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setActionLabel(String actionLabel) {
		this.actionLabel = actionLabel;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public void setIconUri(Uri iconUri) {
		this.iconUri = iconUri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(actionLabel);
		// Both Uris are written with no null marker, so imageUri and iconUri must be non-null or
		// this throws NullPointerException.
		imageUri.writeToParcel(dest, flags);
		iconUri.writeToParcel(dest, flags);
	}
}
