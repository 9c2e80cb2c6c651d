/*
 * Login result plus a tuser info key.
 */
package com.youku.usercenter.passport.result;

public class SNSLoginResult extends LoginResult {

    public String mTuserInfoKey;
}
