/*
 * Parses an SNS signing reply. On resultCode 0, the content's authInfo string becomes the result's
 * signed parameters and onSuccess is called. Any other code carries the server's code and message
 * to onFailure. Malformed JSON, a missing content or authInfo key, and onError also end in
 * onFailure.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.net.HttpTask.ImageLoadListener;
import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.result.SNSSignResult;
import com.youku.usercenter.passport.util.LogUtils;

import org.json.JSONObject;

class SnsSignResponseHandler implements ImageLoadListener {

    final LoginSession owner;
    final SNSSignResult result;
    final ICallback callback;

    /**
     * 构造方法
     * @param result
     * @param callback
     */
    SnsSignResponseHandler(LoginSession owner, SNSSignResult result, ICallback callback) {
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

            if (resultCode == 0) {

                object = object.getJSONObject("content");

                // getString throws when authInfo is missing or null, so success is only reported
                // when a value is present.
                result.mSignedParams = object.getString("authInfo");

                result.setResultCode(0);
                callback.onSuccess(result);
            } else {
                result.setResultCode(resultCode);
                // resultMsg is copied only on this path; the catch path leaves the message as it
                // was.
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
