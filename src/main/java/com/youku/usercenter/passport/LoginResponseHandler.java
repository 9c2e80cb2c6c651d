/*
 * Turns the server's login reply into one of the LoginCallback outcomes. After recording the
 * server time from the Date header, it reads resultCode and dispatches. Code 0 finishes through
 * LoginSession.access$5100 and reports success; captcha codes return the captcha image; 314 asks
 * for a slider; 740 asks for verification with the phone details; 316 to 319 report a risk
 * intercept; anything else is a plain failure. Any exception, including a missing field that a
 * branch requires, is caught and reported as onFailure.
 */
package com.youku.usercenter.passport;

import android.util.Base64;

import com.youku.usercenter.passport.callback.LoginCallback;
import com.youku.usercenter.passport.data.LoginData;
import com.youku.usercenter.passport.net.HttpTask.ImageLoadListener;
import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.util.LogUtils;

import java.util.Date;

import org.json.JSONObject;

class LoginResponseHandler implements ImageLoadListener {

    final LoginSession owner;
    final LoginData data;
    final String passportId;
    final LoginResult result;
    final LoginCallback callback;

    /**
     * 构造方法
     * @param data
     * @param passportId
     * @param result
     * @param callback
     */
    LoginResponseHandler(LoginSession owner,
        LoginData data, String passportId, LoginResult result, LoginCallback callback) {
        this.owner = owner;
        this.data = data;
        this.passportId = passportId;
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
            // Nested so that a bad or absent Date header is logged without abandoning the login
            // reply.
            try {
                String serverTime = response.getConnection().getHeaderField("Date");
                Date nowDate = new Date(serverTime);
                PassportManager passportManager = PassportManager.getInstance();
                passportManager.setServerTime(nowDate.getTime());
            } catch (Exception exception) {
                LogUtils.error(exception);
            }

            String r = new String(body);

            JSONObject response1 = new JSONObject(r);

            int resultCode = response1.getInt("resultCode");
            String resultMsg = response1.optString("resultMsg");

            // optJSONObject returns null when content is absent. Branches that dereference it
            // without a check then throw and land in the catch as onFailure.
            JSONObject content = response1.optJSONObject("content");

            switch (resultCode) {
                case 0:

                    // Called with the raw content, the passport from the request data and the
                    // passportId given to this handler, before any callback runs.
                    LoginSession.access$5100(owner, content, data.mPassport, passportId);

                    result.mRiskErrorCode = content.optInt("riskErrorCode");
                    result.mRiskUserInterceptorUrl =
                            content.optString("riskUserInterceptorUrl");

                    result.setResultCode(0);
                    callback.onSuccess(result);

                    // Runs only after the caller's onSuccess has returned, so the caller sees
                    // success before the login state is broadcast with USER_LOGIN.
                    PassportManager.getInstance().notifyLoginState(
                            PassportManager.LogoutReason.USER_LOGIN);

                    break;

                case 309:
                case 510:
                case 511:
                case 549:
                    // Without a captchaKey these codes end in onFailure.
                    if (content == null || !content.has("captchaKey")) {
                        result.setResultCode(resultCode);
                        callback.onFailure(result);
                        return;
                    }

                    // When captchaKey is present, captchaData must also be present and valid
                    // Base64; otherwise the exception sends the result to onFailure.
                    result.mCaptchaKey = content.getString("captchaKey");
                    result.mCaptchaData = Base64.decode(content.getString("captchaData"), Base64.DEFAULT);
                    result.mCaptchaExpireTime = content.optLong("captchaExpireTime");
                    // The server's own code (309, 510, 511 or 549) is kept here rather than
                    // rewritten to 0.
                    result.setResultCode(resultCode);

                    callback.onCaptchaRequired(result);
                    break;

                case 314:
                    result.setResultCode(resultCode);
                    callback.onSliderRequired(result);

                    break;

                case 740:
                    // ytid and the phone fields fall back to empty strings. profile is required:
                    // getJSONObject throws if it is missing, which ends in onFailure.
                    String ytid = content.optString("ytid");
                    result.mYtid = ytid;

                    JSONObject userInfo = content.getJSONObject("profile");
                    String mobileNo = userInfo.optString("noRegionMobile");
                    String region = userInfo.optString("region");
                    String maskMobile = userInfo.optString("maskMobile");
                    result.mMobile = mobileNo;
                    result.mRegion = region;
                    result.mMaskMobile = maskMobile;

                    // This branch sets no result code before calling back.
                    callback.onVerifyRequired(result);
                    break;

                case 316:
                case 317:
                case 318:
                case 319:
                    result.setResultCode(resultCode);

                    // Empty string when the URL is absent.
                    result.mRiskUserInterceptorUrl =
                            content.optString("riskUserInterceptorUrl");

                    callback.onRiskIntercept(result);
                    break;

                default:
                    result.setResultCode(resultCode);
                    // Only this branch copies resultMsg into the result.
                    result.setResultMsg(resultMsg);

                    callback.onFailure(result);
                    break;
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
