/*
 * Obtains a verification token from a security SDK and checks login user names. getTokenSecurity
 * builds a SecurityVerification on the shared field, fetches a token in an async task and reports
 * the outcome to a CallBackTokenInterface. showSecurityUI opens a no-captcha screen and, on a
 * success result, chains into getTokenSecurity, so the caller receives both the token and the
 * screen's session id. isCanUseUserName accepts a name that is either a mobile number or an email
 * address, and the email check first rejects any three-byte character.
 */
package com.youku.libumeng.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityVerification;
import com.youku.base.net.YoukuAsyncTask;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginSecurityManager {

    /**
     * Created lazily by getInstance on its first call and reused afterwards; the constructor is
     * private, so this class makes no other instance.
     */
    private static LoginSecurityManager INSTANCE;

    private static final String TAG = "LoginSecurityManager";

    /**
     * Replaced on each getTokenSecurity call and read by the background step; it stays null until
     * a construction succeeds.
     */
    private SecurityVerification securityVerification = null;

    private static final int VERFIFICATION_TIMEOUT = 12;


    private LoginSecurityManager() {

    }


    public static LoginSecurityManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LoginSecurityManager();
        }
        return INSTANCE;
    }


    /**
     * 接口
     */
    public interface CallBackTokenInterface {


        void successGetToken(String tokenStr);

        void failGetToken();
    }


    public void getTokenSecurity(Context mContext, final CallBackTokenInterface callBackTokenInterface) {
        Context context = mContext.getApplicationContext();

        // If construction throws, the field keeps its earlier value, which is null on the first
        // call, and a null field makes the background step return null so failGetToken runs.
        try {
            this.securityVerification = new SecurityVerification(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        YoukuAsyncTask<String, String, String> asyncTask = new YoukuAsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try {
                    if (LoginSecurityManager.this.securityVerification != null) {
                        // Passes no extra data and the fixed timeout constant; a JAQException
                        // leaves result null, which again leads to the failure callback.
                        result = LoginSecurityManager.this.securityVerification.doJAQVerfificationSync(null, VERFIFICATION_TIMEOUT);
                    }
                    Log.e(TAG, String.format("getTokenSecurity Result: %s", result != null ? "received" : "null"));
                } catch (JAQException e) {
                    e.printStackTrace();
                    Log.d(TAG, String.format("getTokenSecurity ErrorCode: %d", e.getErrorCode()));
                }
                return result;
            }

            @Override
            protected void onPostExecute(String mToken) {

                // Chooses between the two callbacks on the fetched token; either callback is
                // skipped when the caller passed null.
                if (!StringUtil.isNull(mToken)) {
                    if (callBackTokenInterface != null) {
                        callBackTokenInterface.successGetToken(mToken);
                    }

                } else {
                    if (callBackTokenInterface != null) {
                        callBackTokenInterface.failGetToken();
                    }
                }
            }
        };

        asyncTask.execute("");

    }


    /**
     * 接口
     */
    public interface VerifyUICallback {

        void onVerifySuccess(String tokenStr, String sessionIdStr);

        void onVerifyFailed();
    }

    /**
     * 显示验证界面
     */
    public void showSecurityUI(final Context mContext, final VerifyUICallback verifyUICallback) {

        VerifyActivity.startSimpleVerifyUI(mContext, VerifyType.NOCAPTCHA,
                new IActivityCallback() {


                    @Override
                    public void onResult(int result, Map response) {
                        Logger.w("=====VERIFY_SUCC==sessionId===" + result + " response: " + response);
                        try {
                            // Result 0 reports failure, 1 starts a token fetch, and any other
                            // value reports nothing; in each case without an exception the verify
                            // screen is then closed.
                            switch (result) {
                                case 0:
                                    if (verifyUICallback != null) {
                                        verifyUICallback.onVerifyFailed();
                                    }
                                    break;
                                case 1: {
                                    // Concatenation turns a missing sessionID entry into the text
                                    // "null" rather than a null reference.
                                    final String sessionIdStr = "" + response.get("sessionID");
                                    getTokenSecurity(mContext, new CallBackTokenInterface() {
                                        @Override
                                        public void successGetToken(String tokenStr) {
                                            verifyUICallback.onVerifySuccess(tokenStr, sessionIdStr);
                                        }

                                        @Override
                                        public void failGetToken() {
                                            verifyUICallback.onVerifyFailed();
                                        }
                                    });
                                    break;
                                }
                                default:
                                    break;
                            }
                            // Runs right after the token fetch is started, without waiting for it
                            // to finish.
                            VerifyActivity.finishVerifyUI();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (verifyUICallback != null) {
                                verifyUICallback.onVerifyFailed();
                            }
                        }

                    }

                    @Override
                    public void onNotifyBackPressed() {
                        Logger.w("onNotifyBackPressed");
                    }
                });
    }


    /**
     * 获取token
     *
     * @param mContext
     */
    private void getSecurityToken(Context mContext) {


        // Starts a token fetch and discards both outcomes.
        getTokenSecurity(mContext, new CallBackTokenInterface() {
            @Override
            public void successGetToken(String tokenStr) {

            }

            @Override
            public void failGetToken() {

            }
        });

    }


    /**
     * 判断邮箱 或 手机号码
     *
     * @param username
     * @return
     */
    public boolean isCanUseUserName(String username) {
        // True when either check passes, with the phone check first; for example "13812345678"
        // passes as a phone number without reaching checkEmail.
        return isMobileNO(username) || checkEmail(username);
    }

    /**
     * 检测email
     *
     * @param line
     * @return
     */
    private boolean checkEmail(String line) {
        boolean result = false;
        // Any character counted as three bytes rejects the address before the pattern runs.
        if (getChineseCharCount(line) != 0) {
            result = false;
            return result;
        } else {
            Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            Matcher m = p.matcher(line);
            result = m.matches();
        }
        return result;
    }


    /**
     * Counts characters that take three bytes in the default charset.
     */
    private int getChineseCharCount(String str) {
        int count = 0;
        String tempStr;
        for (int i = 0; i < str.length(); i++) {
            tempStr = String.valueOf(str.charAt(i));
            // Under UTF-8, the Android default, a CJK character such as 中 encodes to three bytes
            // and an ASCII letter to one, so only the former is counted.
            if (tempStr.getBytes().length == 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * 判断手机格式是否正确
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {

        // An 11-digit number: 1, then one of 3, 4, 5, 7 or 8, then nine more digits; "13812345678"
        // matches, while "12812345678" fails on its second digit.
        String telRegex = "[1][34578]\\d{9}";
        // Null or empty input returns false before any matching.
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }


}
