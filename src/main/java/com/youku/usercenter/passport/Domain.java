package com.youku.usercenter.passport;

/**
 * The passport servers to talk to.
 */
public enum Domain {

    DOMAIN_ONLINE("https://passport.example/"),

    DOMAIN_TRUNK("http://passport-test.example/");

    final String mBaseUrl;

    Domain(String baseUrl) {
        mBaseUrl = baseUrl;
    }
}
