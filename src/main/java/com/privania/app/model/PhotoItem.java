/*
 * Holds one photo's path and capture time and flattens both into a Parcel; CREATOR rebuilds an
 * item by reading the string and then the long, in the same order writeToParcel writes them.
 */
package com.privania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local photo: its file path (no "file://" scheme) and the time it was taken.
 */
public class PhotoItem implements Parcelable {

	private String imageUri;
	private long date;

	public PhotoItem(String imageUri, long date) {
		this.imageUri = imageUri;
		this.date = date;
	}

	public String getImageUri() {
		return imageUri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The string-then-long order must match the reads in createFromParcel, or the fields come
		// back misread.
		dest.writeString(imageUri);
		dest.writeLong(date);
	}

	public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
		@Override
		public PhotoItem createFromParcel(Parcel source) {
			return new PhotoItem(source.readString(), source.readLong());
		}

		@Override
		public PhotoItem[] newArray(int size) {
			return new PhotoItem[size];
		}
	};
}
