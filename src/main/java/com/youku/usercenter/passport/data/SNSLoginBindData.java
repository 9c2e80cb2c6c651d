/*
 * Holds the fields for binding a third-party login to a mobile number.
 */
package com.youku.usercenter.passport.data;

public class SNSLoginBindData {

    public String mTuserInfoKey;

    public String mMobile;

    public String mRegion;

    public boolean mBindNewMobile;

    public String mMobileCode;
}
