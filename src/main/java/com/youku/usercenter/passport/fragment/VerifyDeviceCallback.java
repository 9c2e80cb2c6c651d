/*
 * Ends device verification. On success it shows the message, saves the fragment's loginType,
 * returns RESULT_OK and finishes the host activity. On failure it posts a VerifyDeviceFailureTask
 * to the UI thread to undo the loading state.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.util.ToastUtils;

class VerifyDeviceCallback implements ICallback {

    final SecurityDeviceFragment fragment;

    VerifyDeviceCallback(SecurityDeviceFragment f) {
        this.fragment = f;
    }

    public void handleSuccess(LoginResult result) {
        Activity activity = fragment.getActivity();
        ToastUtils.showToast(activity, result.getResultMsg());
        LoginHistory.getInstance(activity).saveLoginType(fragment.loginType);
        // The result is set before finish so the calling activity receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void handleFailure(LoginResult result) {
        // The view changes happen inside the task, which runOnUiThread runs on the UI thread.
        fragment.getActivity().runOnUiThread(new VerifyDeviceFailureTask(this, result));
    }

    @Override
    public void onFailure(Result result) {
        handleFailure((LoginResult) result);
    }

    @Override
    public void onSuccess(Result result) {
        handleSuccess((LoginResult) result);
    }
}
