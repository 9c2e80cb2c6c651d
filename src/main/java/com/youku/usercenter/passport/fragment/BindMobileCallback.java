/*
 * Receives the result of the bind request sent from BindMobileFragment2 and casts each generic
 * result to BindMobileResult, so the caller must only hand it that type. Failures go through the
 * fragment's showError, which posts to the UI thread. Success shows the server message, records
 * the login type and finishes the activity with RESULT_OK.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.ToastUtils;
import com.youku.usercenter.passport.result.BindMobileResult;
import com.youku.usercenter.passport.result.Result;

class BindMobileCallback implements ICallback {

    final BindMobileFragment2 fragment;

    BindMobileCallback(BindMobileFragment2 fragment) {
        this.fragment = fragment;
    }

    public void handleFailure(BindMobileResult result) {
        fragment.showError(result.getResultCode(), result.getResultMsg());
    }

    public void handleSuccess(BindMobileResult result) {
        Activity activity = fragment.getActivity();
        ToastUtils.showToast(activity, result.getResultMsg());
        // loginType comes from the fragment's arguments and is null when the "login_type" argument
        // was absent.
        LoginHistory.getInstance(activity).saveLoginType(fragment.loginType);
        // RESULT_OK is set before finish so the activity that started this screen sees the bind as
        // completed.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onFailure(Result result) {
        handleFailure((BindMobileResult) result);
    }

    @Override
    public void onSuccess(Result result) {
        handleSuccess((BindMobileResult) result);
    }

}
