/*
 * Result that carries a user's profile: names, ids, email, region, mobile and avatar url.
 */
package com.youku.usercenter.passport.result;

public class UserInfo extends Result {

    public String mUserName;

    public String mUid;

    public String mYoukuUid;

    public String mYid;

    public String mNickName;

    public String mEmail;

    public String mRegion;

    public String mMobile;

    public String mAvatarUrl;
}
