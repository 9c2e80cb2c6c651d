/*
 * Holds what an SMS code request needs: its type, mobile and region.
 */
package com.youku.usercenter.passport.data;

public class SMSData {

    public String mRequestType;

    public String mMobile;

    public String mRegion;
}
