/*
 * Parses a reply that says whether a passport exists and reports it through a CaptchaCallback. On
 * resultCode 0 with content, it records verifyType and signals a captcha (with key, image and
 * expiry) or a slider when asked. It then fills in isExist and status and calls onSuccess. Other
 * codes, absent content, parse errors and onError all go to onFailure.
 */
package com.youku.usercenter.passport;

import android.util.Base64;

import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.net.HttpTask.ImageLoadListener;
import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.result.PassportExistResult;
import com.youku.usercenter.passport.util.LogUtils;

import org.json.JSONObject;

class PassportExistResponseHandler implements ImageLoadListener {

    final LoginSession owner;
    final PassportExistResult result;
    final CaptchaCallback callback;

    /**
     * 构造方法。
     * @param callback
     * @param result
     */
    PassportExistResponseHandler(LoginSession owner,
        PassportExistResult result, CaptchaCallback callback) {
        this.owner = owner;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void onStart(ImageResponse response) {

    }

    @Override
    public void onResponse(ImageResponse response, byte[] body) {

        try {
            JSONObject object = new JSONObject(new String(body));

            int resultCode = object.getInt("resultCode");
            String resultMsg = object.optString("resultMsg");
            JSONObject content = object.optJSONObject("content");

            // Code 0 without content, and any other code, end in onFailure.
            if (resultCode == 0 && content != null) {

                // optInt gives 0 when verifyType is absent; 0 matches neither 2 nor 3, so no
                // verification callback is made.
                int verifyType = content.optInt("verifyType");

                result.mVerifyType = verifyType;

                // 2: captcha verification, 3: slider verification
                if (verifyType == 2) {

                    result.mCaptchaKey = content.getString("captchaKey");
                    result.mCaptchaData = Base64.decode(content.getString("captchaData"), Base64.DEFAULT);
                    result.mCaptchaExpireTime = content.optLong("captchaExpireTime");
                    result.setResultCode(resultCode);

                    callback.onCaptchaRequired(result);

                } else if (verifyType == 3) {
                    result.setResultCode(resultCode);
                    callback.onSliderRequired(result);
                }

                // Read after any verification callback has already run. getBoolean throws when
                // isExist is missing or not a boolean, which sends the result to onFailure; status
                // falls back to an empty string.
                result.mPassportExist = content.getBoolean("isExist");
                result.mPassportStatus = content.optString("status");
                // resultCode is 0 on every path into this block; this line also covers the case
                // where neither verification branch set it.
                result.setResultCode(0);
                callback.onSuccess(result);

            } else {

                result.setResultCode(resultCode);
                result.setResultMsg(resultMsg);

                callback.onFailure(result);
            }

        } catch (Exception exception) {
            LogUtils.error(exception);
            callback.onFailure(result);
        }
    }

    @Override
    public void onError(ImageResponse response) {
        // onError has no body to parse, so the result gets the fixed code -102.
        result.setResultCode(-102);
        callback.onFailure(result);
    }
}
