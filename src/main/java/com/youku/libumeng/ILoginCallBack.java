/*
 * Outcome of a third-party login: the user's auth info, or a failure message.
 */
package com.youku.libumeng;

import com.youku.libumeng.vo.UserAuthInfo;

public interface ILoginCallBack {

    void onLoginSuccessBack(THIRD_TYPE type, UserAuthInfo userAuthInfo);

    void onLoginFailBack(THIRD_TYPE type, String msg);
}
