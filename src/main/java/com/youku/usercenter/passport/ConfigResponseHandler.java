/*
 * Handles a configuration reply in two independent steps. First it takes the server clock from the
 * HTTP Date header and passes it to PassportManager.setServerTime. Then it parses the JSON body.
 * On resultCode 0, the content object without its timestamp key is stored as a string in the
 * ConfigResult and reported through onSuccess. Other codes, parse errors and onError report
 * onFailure.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.net.HttpTask.ImageLoadListener;
import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.result.ConfigResult;
import com.youku.usercenter.passport.util.LogUtils;

import java.util.Date;

import org.json.JSONObject;

class ConfigResponseHandler implements ImageLoadListener {
    final LoginSession owner;
    final ConfigResult result;
    final ICallback callback;

    /**
     * 构造方法.
     * @param result
     * @param callback
     */
    ConfigResponseHandler(LoginSession owner, ConfigResult result, ICallback callback) {
        this.owner = owner;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void onStart(ImageResponse response) {

    }

    @Override
    public void onResponse(ImageResponse response, byte[] body) {
        /**
         * 解析服务器时间
         */
        try {
            // A missing or unparseable Date header throws inside this try and is only logged, so
            // the body is still parsed.
            String serverTime = response.getConnection().getHeaderField("Date");
            Date nowDate = new Date(serverTime);
            PassportManager passportManager = PassportManager.getInstance();
            passportManager.setServerTime(nowDate.getTime());
        } catch (Exception exception) {
            LogUtils.error(exception);
        }

        try {
            String r = new String(body);
            JSONObject response1 = new JSONObject(r);

            int resultCode = response1.getInt("resultCode");
            String resultMsg = response1.optString("resultMsg");

            if (resultCode == 0) {

                JSONObject content = response1.getJSONObject("content");

                // Example: content {"a":1,"timestamp":5} is stored as {"a":1}. With no timestamp
                // key, the remove changes nothing.
                content.remove("timestamp");

                result.mConfigData = content.toString();
                result.setResultCode(0);

                callback.onSuccess(result);
            } else {

                result.setResultCode(resultCode);
                result.setResultMsg(resultMsg);

                // resultMsg is copied only on this path; the catch path leaves the message as it
                // was.
                callback.onFailure(result);
            }
        } catch (Exception exception) {
            LogUtils.error(exception);
            callback.onFailure(result);
        }
    }

    @Override
    public void onError(ImageResponse response) {
        result.setResultCode(-102);
        // onError has no body to parse, so the result gets the fixed code -102.
        callback.onFailure(result);
    }
}
