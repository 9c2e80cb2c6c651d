/*
 * Copies a user's profile between processes as nine strings, written by writeToParcel and read
 * back by the Parcel constructor.
 */
package com.youku.usercenter.passport.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoData implements Parcelable {

	public static final Parcelable.Creator<UserInfoData> CREATOR = new UserInfoCreator();

	public String userName;
	public String uid;
	public String youkuUid;
	public String yid;
	public String nickName;
	public String email;
	public String region;
	public String mobile;
	public String avatarUrl;

	public UserInfoData() {
	}

	/**
	 * Reads the nine strings in the order writeToParcel writes them; reordering either side swaps
	 * values, for example putting uid into userName.
	 */
	UserInfoData(Parcel source) {
		userName = source.readString();
		uid = source.readString();
		youkuUid = source.readString();
		yid = source.readString();
		nickName = source.readString();
		email = source.readString();
		region = source.readString();
		mobile = source.readString();
		avatarUrl = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(uid);
		dest.writeString(youkuUid);
		dest.writeString(yid);
		dest.writeString(nickName);
		dest.writeString(email);
		dest.writeString(region);
		dest.writeString(mobile);
		dest.writeString(avatarUrl);
	}
}
