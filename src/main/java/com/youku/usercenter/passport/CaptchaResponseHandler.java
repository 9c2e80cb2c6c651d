/*
 * Parses a JSON captcha reply into a CaptchaResult and reports it through the callback. Three
 * result codes count as success and fill in the captcha key, image bytes and expiry. Any other
 * code passes the server's code and message on as a failure. Parse errors and onError also end in
 * onFailure.
 */
package com.youku.usercenter.passport;

import android.util.Base64;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.net.HttpTask.ImageLoadListener;
import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.util.LogUtils;

import org.json.JSONObject;

class CaptchaResponseHandler implements ImageLoadListener {

    final LoginSession owner;
    final CaptchaResult result;
    final ICallback callback;

    /**
     * 构造方法
     * @param result
     * @param callback
     */
    CaptchaResponseHandler(LoginSession owner, CaptchaResult result, ICallback callback) {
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
            // Decodes with the platform default charset; a null body or malformed JSON throws and
            // is reported as a failure below.
            JSONObject object = new JSONObject(new String(body));

            int resultCode = object.getInt("resultCode");
            String resultMsg = object.optString("resultMsg");

            // Example: a body with resultCode 549 and a content object is delivered through
            // onSuccess with its code rewritten to 0.
            if (resultCode == 0
                || resultCode == 549
                || resultCode == 309) {

                object = object.getJSONObject("content");

                result.mCaptchaKey = object.getString("captchaKey");
                // Bad Base64, or a missing content, captchaKey or captchaData, throws. The result
                // then goes to onFailure without its code being changed.
                result.mCaptchaData = Base64.decode(object.getString("captchaData"), Base64.DEFAULT);
                // optLong yields 0 when the key is absent.
                result.mCaptchaExpireTime = object.optLong("captchaExpireTime");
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
