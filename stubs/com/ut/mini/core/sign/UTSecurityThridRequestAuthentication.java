package com.ut.mini.core.sign;

/** Stand-in for the user-tracking SDK's app key and secret signing; it keeps the pair and signs nothing. */
public class UTSecurityThridRequestAuthentication implements IUTRequestAuthentication {
    private final String appKey;
    private final String appSecret;

    public UTSecurityThridRequestAuthentication(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
