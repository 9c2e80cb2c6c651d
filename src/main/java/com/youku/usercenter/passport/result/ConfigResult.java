/*
 * Result that carries config data as one string beside the code and message.
 */
package com.youku.usercenter.passport.result;

public class ConfigResult extends Result {

    public String mConfigData;
}
