/*
 * Turns login arguments into form bodies and sends them asynchronously through LoginApiAuth. Each
 * method starts from a copy of the shared static form fields and then adds its own keys. Those
 * keys replace shared ones of the same name because they are put afterwards. Each call is
 * enqueued, so the method returns at once and the Retrofit callback later receives the response or
 * the failure.
 */
package com.youku.libumeng.api;

import com.youku.base.util.StringUtil;
import com.youku.libumeng.api.response.ApiResponse;
import com.youku.libumeng.vo.UserAuthInfo;

import java.util.Map;

import retrofit2.Call;

public class LoginDataSource {

    private LoginApiAuth loginApiAuth;

    public LoginDataSource(LoginApiAuth loginApiAuth) {
        this.loginApiAuth = loginApiAuth;
    }

    /**
     * Sends exactly three extra fields: code, state and response_type.
     */
    public void youkuH5Login(String code, String state, String responseType, retrofit2.Callback<ApiResponse<UserAuthInfo>> callback) {
        Map<String, Object> body = LoginApiServiceManager.getStaticFormMap();
        body.put("code", code);
        body.put("state", state);
        body.put("response_type", responseType);
        Call<ApiResponse<UserAuthInfo>> call = loginApiAuth.youkuH5Login(body);
        call.enqueue(callback);
    }

    /**
     * client is stored as an Integer, and Retrofit's form encoding turns it into its decimal text,
     * so 1 is sent as "1".
     */
    public void qqLogin(String accessToken, String uid, String openid, String expiresIn, String app, String reExpireIn, int client, retrofit2.Callback<ApiResponse<UserAuthInfo>> callback) {
        Map<String, Object> body = LoginApiServiceManager.getStaticFormMap();
        body.put("access_token", accessToken);
        body.put("uid", uid);
        // The openid argument travels under the key tuid, not openid.
        body.put("tuid", openid);
        body.put("expires_in", expiresIn);
        body.put("app", app);
        body.put("r_expire_in", reExpireIn);
        body.put("client", client);
        Call<ApiResponse<UserAuthInfo>> call = loginApiAuth.qqLogin(body);
        call.enqueue(callback);
    }

    /**
     * Reuses one value under two keys each: uid is sent as uid and tuid, and expiresIn as
     * expires_in and r_expire_in. This gives the same field names as the QQ request.
     */
    public void sinaLogin(String accessToken, String uid, String expiresIn, retrofit2.Callback<ApiResponse<UserAuthInfo>> callback) {
        Map<String, Object> body = LoginApiServiceManager.getStaticFormMap();
        body.put("access_token", accessToken);
        body.put("uid", uid);
        body.put("tuid", uid);
        body.put("expires_in", expiresIn);
        body.put("r_expire_in", expiresIn);
        Call<ApiResponse<UserAuthInfo>> call = loginApiAuth.sinaLogin(body);
        call.enqueue(callback);
    }

    /**
     * Only the authorization code is added to the shared fields.
     */
    public void wechatLogin(String code, retrofit2.Callback<ApiResponse<UserAuthInfo>> callback) {
        Map<String, Object> body = LoginApiServiceManager.getStaticFormMap();
        body.put("code", code);
        Call<ApiResponse<UserAuthInfo>> call = loginApiAuth.wechatLogin(body);
        call.enqueue(callback);
    }

    /**
     * passport and password are always sent. The four captcha-related fields are added only when
     * StringUtil.isNull reports false, so absent values are left out of the form rather than sent.
     */
    public void youkuLogin(String passport, String password, String jsToken, String sliderCaptchaSessionId, String captchaKey, String captchaCode, retrofit2.Callback<ApiResponse<UserAuthInfo>> callback) {
        Map<String, Object> body = LoginApiServiceManager.getStaticFormMap();
        body.put("passport", passport);
        body.put("password", password);
        if (!StringUtil.isNull(jsToken)) {
            body.put("js_token", jsToken);
        }
        if (!StringUtil.isNull(sliderCaptchaSessionId)) {
            body.put("slider_captcha_sessionid", sliderCaptchaSessionId);
        }
        if (!StringUtil.isNull(captchaKey)) {
            body.put("captcha_key", captchaKey);
        }
        if (!StringUtil.isNull(captchaCode)) {
            body.put("captcha_code", captchaCode);
        }
        Call<ApiResponse<UserAuthInfo>> call = loginApiAuth.youkuLogin(body);
        call.enqueue(callback);
    }

}
