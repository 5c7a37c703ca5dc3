/*
 * Parcelable record of a plugin's setting entry: package name, title, description, image and sort
 * order. writeToParcel writes the fields in a fixed order, and readFromParcel reads them back in
 * that same order through the setters. Adding or moving a field therefore means changing both
 * places together.
 */
package com.evririo.start.api.message;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PluginSettingInfo implements Parcelable {

	public static final Creator<PluginSettingInfo> CREATOR = new Creator() {

		@Override
		public PluginSettingInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public PluginSettingInfo[] newArray(int size) {
			return newPluginSettingInfoArray(size);
		}

		public PluginSettingInfo readFromParcel(Parcel parcel) {
			PluginSettingInfo settingInfo = new PluginSettingInfo();
			settingInfo.setPackageName(parcel.readString());
			settingInfo.setTitle(parcel.readString());
			settingInfo.setDescription(parcel.readString());
			// The bitmap is read with no null marker before it, matching writeToParcel, which
			// writes the bitmap directly.
			settingInfo.setImage(Bitmap.CREATOR.createFromParcel(parcel));
			settingInfo.setSortOrder(parcel.readInt());
			return settingInfo;
		}

		public PluginSettingInfo[] newPluginSettingInfoArray(int size) {
			return new PluginSettingInfo[size];
		}
	};

	private String packageName;
	private String title;
	private String description;
	private Bitmap image;
	private int sortOrder;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(title);
		dest.writeString(description);
		// Uses the bitmap's own writeToParcel, so image must be set before parceling; a null image
		// throws NullPointerException.
		image.writeToParcel(dest, flags);
		dest.writeInt(sortOrder);
	}
}
