/*
 * Carries passport setup values between processes. writeToParcel flattens the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * A new field must go at the same position on both sides, or every later field shifts.
 */
package com.youku.usercenter.passport.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The config another process sets the passport up with; see PassportConfig.Builder.
 */
public class PassportConfigData implements Parcelable {

	public static final Parcelable.Creator<PassportConfigData> CREATOR = new Parcelable.Creator<PassportConfigData>() {
		@Override
		public PassportConfigData createFromParcel(Parcel source) {
			return new PassportConfigData(source);
		}

		@Override
		public PassportConfigData[] newArray(int size) {
			return new PassportConfigData[size];
		}
	};

	public String appStore;
	public String guid;
	public String productLineId;
	public String productLineCode;
	public boolean snsLoginFirst;
	public boolean snsLoginSecond;
	public boolean snsLoginThird;
	public boolean snsLoginFourth;
	public boolean snsLoginFifth;
	public String appIdFirst;
	public String appIdSecond;
	public String appIdThird;
	public String appIdFourth;
	public String appUrl;
	public boolean debug;
	public String theme;

	public PassportConfigData() {
	}

	PassportConfigData(Parcel source) {
		appStore = source.readString();
		guid = source.readString();
		productLineId = source.readString();
		productLineCode = source.readString();
		// The five login flags travel as one boolean array, and the reader's array must be exactly
		// 5 long to match the writer, since readBooleanArray rejects a different length.
		boolean[] sns = new boolean[5];
		source.readBooleanArray(sns);
		snsLoginFirst = sns[0];
		snsLoginSecond = sns[1];
		snsLoginThird = sns[2];
		snsLoginFourth = sns[3];
		snsLoginFifth = sns[4];
		appIdFirst = source.readString();
		appIdSecond = source.readString();
		appIdThird = source.readString();
		appIdFourth = source.readString();
		appUrl = source.readString();
		// debug travels as an int, 1 for true and 0 for false; any nonzero value reads as true.
		debug = source.readInt() != 0;
		theme = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appStore);
		dest.writeString(guid);
		dest.writeString(productLineId);
		dest.writeString(productLineCode);
		// Flags go first to fifth, and the constructor unpacks indices 0 to 4 into the same
		// fields.
		dest.writeBooleanArray(new boolean[]{snsLoginFirst, snsLoginSecond, snsLoginThird, snsLoginFourth, snsLoginFifth});
		dest.writeString(appIdFirst);
		dest.writeString(appIdSecond);
		dest.writeString(appIdThird);
		dest.writeString(appIdFourth);
		dest.writeString(appUrl);
		dest.writeInt(debug ? 1 : 0);
		dest.writeString(theme);
	}
}
