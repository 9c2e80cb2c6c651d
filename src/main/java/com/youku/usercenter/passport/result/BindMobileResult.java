/*
 * Adds nothing to Result, so only a code and message come back.
 */
package com.youku.usercenter.passport.result;

public class BindMobileResult extends Result {

}
