/*
 * Holds what a pending taobao login needs once the SDK answers: the manager that started it, the
 * context, the caller's callback and the source tag given to login.
 */
package com.youku.usercenter.passport.b;

import android.content.Context;

import com.youku.usercenter.passport.callback.SNSLoginCallback;

/**
 * One taobao login waiting for its SDK's answer.
 */
class TaobaoLoginRequest {

    final TaobaoLoginManager manager;
    final Context context;
    final SNSLoginCallback callback;
    final String from;

    TaobaoLoginRequest(TaobaoLoginManager manager, Context context, SNSLoginCallback callback, String from) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
        this.from = from;
    }
}
