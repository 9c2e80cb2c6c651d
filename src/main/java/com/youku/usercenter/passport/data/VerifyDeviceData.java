/*
 * Holds the fields of a device verification by mobile SMS code.
 */
package com.youku.usercenter.passport.data;

public class VerifyDeviceData {

    public String mPassport;

    public String mMobile;

    public String mRegion;

    public String mMobileCode;

    public String mYtid;
}
