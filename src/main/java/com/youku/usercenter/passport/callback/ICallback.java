/*
 * A two-outcome callback; success and failure both carry the same Result subtype T.
 */
package com.youku.usercenter.passport.callback;

import com.youku.usercenter.passport.result.Result;

public interface ICallback<T extends Result> {

    void onSuccess(T result);

    void onFailure(T result);
}
