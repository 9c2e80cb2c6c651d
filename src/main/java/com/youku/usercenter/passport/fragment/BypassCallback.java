/*
 * Receives the result of a bypass request made through a WebViewFragment's JS bridge. When
 * finishOnSuccess is set, a success ends the host activity: it shows a toast, saves the login
 * type, sets RESULT_OK, and then either opens nextUrl in a new MiscActivity web view or simply
 * finishes. In every other case, including all failures, the result's mBypassResult goes back to
 * the page through bridge.doCallback under callbackId.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.activity.MiscActivity;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.BypassResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.util.ToastUtils;

class BypassCallback implements ICallback {

    private final WebViewFragment.JsBridge bridge;
    private final boolean finishOnSuccess;
    private final String nextUrl;
    private final String callbackId;

    BypassCallback(WebViewFragment.JsBridge bridge, boolean finishOnSuccess, String nextUrl,
            String callbackId) {
        this.bridge = bridge;
        this.finishOnSuccess = finishOnSuccess;
        this.nextUrl = nextUrl;
        this.callbackId = callbackId;
    }

    public void handleSuccess(BypassResult result) {
        if (finishOnSuccess) {
            ToastUtils.showToast(bridge.fragment.getActivity(),
                    result.getResultMsg());
            // The login type is the second element of the fragment's args. It is null when args is
            // null or has fewer than two entries.
            String type = bridge.fragment.args != null && bridge.fragment.args.size() > 1 ? (String) bridge.fragment.args
                    .get(1) : null;
            LoginHistory.getInstance(bridge.fragment.getActivity()).saveLoginType(type);
            bridge.fragment.getActivity().setResult(Activity.RESULT_OK);
            if (!TextUtils.isEmpty(nextUrl)) {
                Intent intent = new Intent();
                intent.setClass(bridge.fragment.getActivity(),
                        MiscActivity.class);
                intent.putExtra("type", "webview");
                intent.putExtra("url", nextUrl);
                bridge.fragment.startActivity(intent);
                bridge.fragment.getActivity().finish();
                // getIdentifier looks the animations up by name in the host package and returns 0
                // when no such resource exists. The next two lines then fall back to the library's
                // own R.anim ids.
                int inId = bridge.fragment.getResources().getIdentifier(
                        "passport_slide_in_right", "anim",
                        bridge.fragment.getActivity().getPackageName());
                int stayId = bridge.fragment.getResources().getIdentifier(
                        "passport_stay_out", "anim",
                        bridge.fragment.getActivity().getPackageName());
                inId = inId == 0 ? R.anim.passport_slide_in_right : inId;
                stayId = stayId == 0 ? R.anim.passport_stay_out : stayId;
                // This is called right after startActivity and finish, so the slide-in animation
                // applies to that switch.
                bridge.fragment.getActivity().overridePendingTransition(inId, stayId);
            } else {
                bridge.fragment.getActivity().finish();
            }
        } else {
            bridge.doCallback(callbackId, result.mBypassResult);
        }
    }

    public void handleFailure(BypassResult result) {
        bridge.doCallback(callbackId, result.mBypassResult);
    }

    @Override
    public void onFailure(Result result) {
        // A result that is not a BypassResult fails this cast with a ClassCastException.
        handleFailure((BypassResult) result);
    }

    @Override
    public void onSuccess(Result result) {
        handleSuccess((BypassResult) result);
    }

}
