/*
 * Plain data holder for one tracking entry: a key and value with extra data, a sign and start and
 * end times, plus two type constants, sys and ad.
 */
package com.youku.usercenter.passport.model;

public class TrackingRecord {

	public static String TYPE_SYS = "sys";
	public static String TYPE_AD = "ad";

	public String key;
	public String value;
	public String extra;
	public String sign;
	public long startTime;
	public long endTime;
}
