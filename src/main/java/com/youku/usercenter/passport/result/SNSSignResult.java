/*
 * Result that carries signed parameters as one string.
 */
package com.youku.usercenter.passport.result;

public class SNSSignResult extends Result {

    public String mSignedParams;
}
