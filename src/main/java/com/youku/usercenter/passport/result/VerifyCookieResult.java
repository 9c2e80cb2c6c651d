/*
 * Result that carries a current time as a long.
 */
package com.youku.usercenter.passport.result;

public class VerifyCookieResult extends Result {

    public long mCurrentTime;
}
