/*
 * A single back action that screens can implement.
 */
package com.youku.usercenter.passport.fragment;

public interface BackHandler {
    void goBack();
}
