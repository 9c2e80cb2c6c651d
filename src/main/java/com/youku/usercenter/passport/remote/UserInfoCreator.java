/*
 * Rebuilds UserInfoData objects and arrays from parcels for the Binder layer; the two
 * Parcelable.Creator overrides delegate to fromParcel and createArray.
 */
package com.youku.usercenter.passport.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class UserInfoCreator implements Parcelable.Creator<UserInfoData> {

	public UserInfoData fromParcel(Parcel source) {
		// Field order is set by the UserInfoData parcel constructor.
		return new UserInfoData(source);
	}

	public UserInfoData[] createArray(int size) {
		return new UserInfoData[size];
	}

	@Override
	public UserInfoData createFromParcel(Parcel source) {
		return this.fromParcel(source);
	}

	@Override
	public UserInfoData[] newArray(int size) {
		return this.createArray(size);
	}

}
