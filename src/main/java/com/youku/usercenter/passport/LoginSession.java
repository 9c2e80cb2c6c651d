/*
 * Builds the passport's requests and hands each to an HttpTask with a listener that reads the
 * reply. request starts every call with the config's base URL and the pid parameter.
 * requestWithToken adds the stored SToken and the manager's cookie for calls made for a logged-in
 * user. prepareTuser, which the static forwarder also reaches, copies a login reply's tokens and
 * profile into the account and records the login in LoginHistory. verifyCookie and exchangeToken
 * parse their replies inline. mRetried and mH5LoginCallback are state kept between calls.
 */
package com.youku.usercenter.passport;

import android.content.Context;
import android.text.TextUtils;

import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.callback.LoginCallback;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.data.LoginData;
import com.youku.usercenter.passport.data.RegisterData;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.data.SNSLoginBindData;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.data.VerifyDeviceData;
import com.youku.usercenter.passport.net.HttpRequest;
import com.youku.usercenter.passport.net.HttpTask;
import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.remote.IPassportCallback;
import com.youku.usercenter.passport.result.BindMobileResult;
import com.youku.usercenter.passport.result.BypassResult;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.ConfigResult;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.PassportExistResult;
import com.youku.usercenter.passport.result.QRAuthResult;
import com.youku.usercenter.passport.result.RegisterResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SMSResult;
import com.youku.usercenter.passport.result.SNSBindInfos;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.result.VerifyCookieResult;
import com.youku.usercenter.passport.util.LogUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The passport's requests to its server. Each sends a form POST to an endpoint under the base
 * URL on a worker thread; its handler reads the reply and calls the callback there.
 */
public class LoginSession {

    /**
     * Used to open LoginHistory, which needs a context for its preferences.
     */
    final Context mContext;

    /**
     * Set once an expired SToken was verified again, so a second expiry logs out.
     */
    boolean mRetried;

    /**
     * A web page's request to log in natively, answered when a login happens or the login pages
     * close.
     */
    IPassportCallback mH5LoginCallback;

    LoginSession(Context context) {
        mContext = context;
    }

    /**
     * Static forwarder to prepareTuser that adds nothing of its own.
     */
    static void access$5100(LoginSession session, JSONObject content, String passport, String loginType) {
        session.prepareTuser(content, passport, loginType);
    }

    /**
     * Keeps the tokens and profile of a login reply in the account, and remembers the login:
     * its time, the passport typed (when there is one) and how the user logged in.
     */
    void prepareTuser(JSONObject content, String passport, String loginType) {
        // optString gives an empty string rather than null for a missing key, so every field is
        // overwritten even when the reply lacks it.
        Account account = PassportManager.getInstance().getAccount();
        account.mSToken = content.optString("stoken");
        account.mPToken = content.optString("ptoken");
        account.mYktk = content.optString("yktk");
        account.mUid = content.optString("uid");
        account.mYoukuUid = content.optString("youkuUid");
        account.mYid = content.optString("yid");
        account.mUserName = content.optString("userName");
        account.nickname = content.optString("nickname");
        account.avatarUrl = content.optString("avatarUrl");
        account.email = content.optString("email");
        account.region = content.optString("region");
        account.mobile = content.optString("mobile");
        // Saved before the history is updated, so the account is on disk even if a later step
        // throws.
        account.save();

        // Reset so the next SToken expiry after this login gets one verification again.
        mRetried = false;
        LoginHistory history = LoginHistory.getInstance(mContext);
        // The time comes from the passport manager's getServerTime, not the device clock.
        history.saveLastLoginTime(PassportManager.getInstance().getServerTime());
        // Empty values leave the earlier passport and login type in place; for example, a call
        // with a null passport keeps the passport from the last login.
        if (!TextUtils.isEmpty(passport)) {
            history.savePassport(passport);
        }
        if (!TextUtils.isEmpty(loginType)) {
            history.saveLoginType(loginType);
        }
    }

    /**
     * Every request starts here: the config's base URL with the endpoint path appended, plus pid
     * from the product line id.
     */
    private HttpRequest request(String path) {
        PassportConfig config = PassportManager.getInstance().getConfig();
        return new HttpRequest(config.getBaseUrl() + path, true)
                .addParam("pid", config.mProductLineId);
    }

    /**
     * For calls made for a logged-in user: adds the current SToken and the manager's cookie
     * header. Both are read when the request is built, not when it is sent.
     */
    private HttpRequest requestWithToken(String path) {
        Account account = PassportManager.getInstance().getAccount();
        return request(path)
                .addParam("stoken", account.mSToken)
                .addHeader("Cookie", PassportManager.getInstance().getCookie());
    }

    private void send(HttpRequest request, HttpRequest.ImageLoadListener listener) {
        // Every request in this class leaves through this method.
        new HttpTask(request, listener).execute();
    }

    void login(LoginCallback callback, LoginData data) {
        HttpRequest request = request("login")
                .addParam("loginType", data.mLoginType)
                .addParam("passport", data.mPassport)
                .addParam("password", data.mPassword)
                .addParam("mobileCode", data.mMobileCode)
                .addParam("region", data.mRegion)
                .addParam("from", data.mFrom)
                .addParam("slideCaptchaSessionId", data.mSlideCaptchaSessionId)
                .addParam("umid", data.mUMID)
                .addParam("wua", data.mWua);
        // Captcha key and code are added only when mCheckCaptcha is set; every other field is
        // always passed to addParam.
        if (data.mCheckCaptcha) {
            request.addParam("captchaKey", data.mCaptchaKey)
                    .addParam("captchaCode", data.mCaptchaCode);
        }
        // The handler gets the login data, its login type and a new LoginResult.
        send(request, new LoginResponseHandler(this, data, data.mLoginType, new LoginResult(), callback));
    }

    void register(CaptchaCallback callback, RegisterData data) {
        HttpRequest request = request("register")
                .addParam("passport", data.mPassport)
                .addParam("mobileCode", data.mMobileCode)
                .addParam("password", data.mPassword)
                .addParam("region", data.mRegion)
                .addParam("captchaKey", data.mCaptchaKey)
                .addParam("captchaCode", data.mCaptchaCode)
                .addParam("from", data.mFrom)
                .addParam("slideCaptchaSessionId", data.mSlideCaptchaSessionId)
                .addParam("umid", data.mUMID)
                .addParam("wua", data.mWua);
        // Registration always passes RegisterData.REGISTER_MOBILE as the type, whatever the data
        // holds.
        send(request, new RegisterHandler(this, data, RegisterData.REGISTER_MOBILE, new RegisterResult(), callback));
    }

    void sendSMS(CaptchaCallback callback, SMSData data) {
        HttpRequest request = request("sms")
                .addParam("requestType", data.mRequestType)
                .addParam("mobile", data.mMobile)
                .addParam("region", data.mRegion);
        send(request, new SmsResultHandler(this, new SMSResult(), callback));
    }

    void getCaptcha(ICallback callback) {
        // The captcha request carries only the common pid parameter.
        send(request("captcha"), new CaptchaResponseHandler(this, new CaptchaResult(), callback));
    }

    void checkPassportExist(CaptchaCallback callback, String passport, String region) {
        HttpRequest request = request("passport_exist")
                .addParam("passport", passport)
                .addParam("region", region);
        send(request, new PassportExistResponseHandler(this, new PassportExistResult(), callback));
    }

    void SNSLogin(SNSLoginCallback callback, SNSLoginData data) {
        // The two expiry times are converted with String.valueOf before being added.
        HttpRequest request = request("sns_login")
                .addParam("tlsite", data.mTlsite)
                .addParam("userId", data.mUserId)
                .addParam("nickname", data.mNickName)
                .addParam("portrait", data.mPortrait)
                .addParam("openSid", data.mOpenSid)
                .addParam("accessToken", data.mAccessToken)
                .addParam("refreshToken", data.mRefreshToken)
                .addParam("accessTokenExpireTime", String.valueOf(data.mAccessTokenExpireTime))
                .addParam("refreshTokenExpireTime", String.valueOf(data.mRefreshTimeExpireTime))
                .addParam("from", data.mFrom)
                .addParam("umid", data.mUMID)
                .addParam("wua", data.mWua);
        // The handler is given the data's tlsite and null as its last argument.
        send(request, new SNSLoginHandler(this, new SNSLoginResult(), data.mTlsite, callback, null));
    }

    void SNSLoginBind(ICallback callback, SNSLoginBindData data) {
        HttpRequest request = request("sns_login_bind")
                .addParam("tuserInfoKey", data.mTuserInfoKey)
                .addParam("mobile", data.mMobile)
                .addParam("region", data.mRegion)
                .addParam("mobileCode", data.mMobileCode)
                .addParam("bindNewMobile", String.valueOf(data.mBindNewMobile));
        send(request, new BindMobileHandler(this, null, new BindMobileResult(), callback));
    }

    void verifyDevice(ICallback callback, VerifyDeviceData data) {
        HttpRequest request = request("verify_device")
                .addParam("passport", data.mPassport)
                .addParam("mobile", data.mMobile)
                .addParam("region", data.mRegion)
                .addParam("mobileCode", data.mMobileCode)
                .addParam("ytid", data.mYtid);
        // verifyDevice answers with a LoginResult, the same as login.
        send(request, new VerifyDeviceLoginHandler(this, data, null, new LoginResult(), callback));
    }

    void authQrLogin(ICallback callback, String shortUrl, String authCode, String authUrl) {
        // Needs a logged-in user: the SToken and cookie go along with the QR codes.
        HttpRequest request = requestWithToken("qr_auth")
                .addParam("shortUrl", shortUrl)
                .addParam("authCode", authCode)
                .addParam("authUrl", authUrl);
        send(request, new QRAuthHandler(this, new QRAuthResult(), callback));
    }

    void getSNSBindInfos(ICallback callback) {
        send(requestWithToken("sns_bind_infos"), new SNSBindInfosHandler(this, new SNSBindInfos(), callback));
    }

    void SNSAddBind(ICallback callback, String tlsite, String tuid, String accessToken) {
        HttpRequest request = requestWithToken("sns_add_bind")
                .addParam("tlsite", tlsite)
                .addParam("tuid", tuid)
                .addParam("accessToken", accessToken);
        send(request, new DefaultResultHandler(this, new Result(), callback));
    }

    void SNSDeleteBind(ICallback callback, String tlsite) {
        send(requestWithToken("sns_delete_bind").addParam("tlsite", tlsite),
                new PlainResultHandler(this, new Result(), callback));
    }

    /**
     * Sends a web page's request on to the server with the page's parameters. With isLogin, a
     * successful reply logs in.
     */
    void bypass(ICallback callback, String api, JSONObject params, boolean isLogin, String passport, String loginType) {
        // api is used directly as the endpoint path, so the web page chooses the endpoint.
        HttpRequest request = requestWithToken(api);
        // Each key in the page's params is added by name with its value as text, after pid and
        // stoken; for example, {"a":1} adds a=1.
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            request.addParam(key, params.optString(key));
        }
        send(request, new BypassHandler(this, isLogin, passport, loginType, new BypassResult(), callback));
    }

    /**
     * Public, unlike most requests here, and sent without a token.
     */
    public void fetchConfig(ICallback callback) {
        send(request("config"), new ConfigResponseHandler(this, new ConfigResult(), callback));
    }

    /**
     * Tells the server the user logged out; its reply changes nothing.
     */
    void logout() {
        send(requestWithToken("logout"), new NoopResponseListener(this));
    }

    void verifyCookie(final ICallback callback) {
        // The yktk sent is the one in memory, whether saved or not.
        final Account account = PassportManager.getInstance().getAccount();
        // Sends the yktk as a parameter on top of the stoken and the cookie header.
        HttpRequest request = requestWithToken("verify_cookie").addParam("yktk", account.mYktk);
        send(request, new HttpRequest.ImageLoadListener() {
            // One result object per request, filled inside the listener before the callback runs.
            final VerifyCookieResult result = new VerifyCookieResult();

            @Override
            public void onStart(ImageResponse response) {
            }

            @Override
            public void onResponse(ImageResponse response, byte[] body) {
                try {
                    // new String(body) decodes with the platform's default charset.
                    JSONObject json = new JSONObject(new String(body));
                    // A missing resultCode throws and is reported as -101, the same as any
                    // unreadable body.
                    int resultCode = json.getInt("resultCode");
                    JSONObject content = json.optJSONObject("content");
                    // currentTime comes from the reply's content when present and from the
                    // manager's server time otherwise, so the callback always gets a time.
                    result.mCurrentTime = content != null && content.has("currentTime")
                            ? content.getLong("currentTime") : PassportManager.getInstance().getServerTime();
                    result.setResultCode(resultCode);
                    result.setResultMsg(json.optString("resultMsg"));
                    // Only code 0 is success; any other code goes to onFailure with the reply's
                    // message.
                    if (resultCode == 0) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(result);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    // -101 marks a reply that could not be read; -102 below marks a failed
                    // request.
                    result.setResultCode(-101);
                    callback.onFailure(result);
                }
            }

            @Override
            public void onError(ImageResponse response) {
                // A failed request is reported as -102 with no message and with currentTime not
                // filled in.
                result.setResultCode(-102);
                callback.onFailure(result);
            }
        });
    }

    void extendCookie(ICallback callback) {
        Account account = PassportManager.getInstance().getAccount();
        // Built with request, not requestWithToken, so only pid and the PToken are sent.
        send(request("extend_cookie").addParam("ptoken", account.mPToken),
                new DefaultResultHandler(this, new Result(), callback));
    }

    /**
     * Trades the PToken for a new SToken and yktk cookie, kept in the account when granted.
     */
    public void exchangeToken() {
        final Account account = PassportManager.getInstance().getAccount();
        // Without a PToken there is nothing to trade, so nothing is sent and nobody is told.
        if (TextUtils.isEmpty(account.mPToken)) {
            return;
        }
        send(request("exchange_token").addParam("ptoken", account.mPToken), new HttpRequest.ImageLoadListener() {
            @Override
            public void onStart(ImageResponse response) {
            }

            @Override
            public void onResponse(ImageResponse response, byte[] body) {
                try {
                    JSONObject json = new JSONObject(new String(body));
                    // The token is kept only if the user is still logged in when the reply
                    // arrives, so a logout during the request is not undone.
                    if (json.getInt("resultCode") == 0 && PassportManager.getInstance().isLogin()) {
                        JSONObject content = json.getJSONObject("content");
                        // getString throws if stoken is missing, which leaves the account
                        // untouched; yktk keeps its old value when the reply lacks it.
                        account.mSToken = content.getString("stoken");
                        account.mYktk = content.optString("yktk", account.mYktk);
                        // save writes every field, not just the two tokens.
                        account.save();
                    } else {
                        // Failures are only logged; no caller hears of them.
                        LogUtils.error("exchangeToken failed: " + json.optString("resultMsg"));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(ImageResponse response) {
                // No retry is made; the account keeps its old SToken.
                LogUtils.error("exchangeToken network error");
            }
        });
    }

    /**
     * The last login or register page closed: a web page still waiting for a login hears that
     * none happened.
     */
    void onLoginPagesClosed() {
        // notifyH5Login gets -1 and a cancel message; nothing is sent when no page is waiting or a
        // login already happened.
        if (mH5LoginCallback != null && !PassportManager.getInstance().isLogin()) {
            PassportManager.getInstance().notifyH5Login(-1, "login cancelled");
        }
    }
}
