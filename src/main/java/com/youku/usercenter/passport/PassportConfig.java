/*
 * Holds the passport's settings, filled through Builder and read by the rest of the passport.
 * Builder writes straight into one PassportConfig. Its build() derives the forgotten-password and
 * online-service page URLs from the base URL, loads the login and register URL prefixes from
 * LoginHistory, and returns that same object. The base URL comes from a system property when one
 * is set, else from the chosen Domain, so both must be settled before build().
 */
package com.youku.usercenter.passport;

import android.content.Context;
import android.text.TextUtils;

import com.youku.usercenter.passport.activity.LoginActivity;
import com.youku.usercenter.passport.activity.RegisterActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PassportConfig {

    /**
     * A base URL given in this system property is used in place of the domain's.
     */
    public static final String PROPERTY_BASE_URL = "wanju.passport.url";

    public enum PassportTheme {

        THEME_YOUKU(0xFF2692FF),

        THEME_TUDOU(0xFFFF6600);

        /**
         * Main color as an ARGB int, fixed per theme and returned unchanged by getMainColor.
         */
        private final int mMainColor;

        PassportTheme(int mainColor) {
            mMainColor = mainColor;
        }

        public int getMainColor() {
            return mMainColor;
        }
    }

    public Context mContext;

    public String mProductLineId;

    public String mProductLineCode;

    /**
     * Third-party logins shown: weibo, taobao, wechat, qq, alipay.
     */
    public boolean[] mSNSLoginSupport = new boolean[5];

    /**
     * App ids of weibo, wechat, qq and alipay.
     */
    public String[] mAppIds = new String[4];

    /**
     * Redirect URL of the weibo authorization.
     */
    public String mAppUrl;

    public boolean mDebug;

    public HashMap<String, String> mStatistics = new HashMap<String, String>();

    /**
     * Theme, domain and the two activity classes keep these defaults unless a Builder setter or
     * later code replaces them.
     */
    public PassportTheme mTheme = PassportTheme.THEME_YOUKU;

    public Domain mDomain = Domain.DOMAIN_ONLINE;

    public Class<?> mLoginActivity = LoginActivity.class;

    public Class<?> mRegisterActivity = RegisterActivity.class;

    public String mForgetPasswordUrl;

    public String mOnlineService;

    /**
     * Pages that, when a web view opens them, are replaced by the native login or register.
     */
    public ArrayList<String> mLoginUrls = new ArrayList<String>();

    public ArrayList<String> mRegisterUrls = new ArrayList<String>();

    /**
     * Returns the base URL always ending in exactly one slash, so appended paths such as
     * "page/forget_password" need no slash of their own. For example, a base of "host/api" gives
     * "host/api/", and "host/api/" is kept as is. An empty or unset system property falls through
     * to the domain's URL.
     */
    public String getBaseUrl() {
        String url = System.getProperty(PROPERTY_BASE_URL);
        if (TextUtils.isEmpty(url)) {
            url = mDomain.mBaseUrl;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static class Builder {

        /**
         * The one config this builder fills: every setter writes into it and build() returns it,
         * so setters called after build() change the config already handed out.
         */
        private final PassportConfig mConfig = new PassportConfig();

        public Builder(Context context) {
            // Only the application context is kept, so the config holds no activity;
            // PassportManager.init later casts this context to Application.
            mConfig.mContext = context.getApplicationContext();
        }

        public Builder setProductLineInfo(String productLineId, String productLineCode) {
            mConfig.mProductLineId = productLineId;
            mConfig.mProductLineCode = productLineCode;
            return this;
        }

        public Builder setSNSLoginSupport(boolean weibo, boolean taobao, boolean wechat, boolean qq, boolean alipay) {
            mConfig.mSNSLoginSupport = new boolean[]{weibo, taobao, wechat, qq, alipay};
            return this;
        }

        public Builder setAppIdsAndUrl(String weiboAppKey, String wechatAppId, String qqAppId, String alipayAppId, String appUrl) {
            // Index 0 holds the weibo key, which SnsAuthManager.createProvider reads when it
            // builds the weibo provider.
            mConfig.mAppIds = new String[]{weiboAppKey, wechatAppId, qqAppId, alipayAppId};
            mConfig.mAppUrl = appUrl;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mConfig.mDebug = debug;
            return this;
        }

        public Builder setStatistics(HashMap<String, String> statistics) {
            mConfig.mStatistics = statistics;
            return this;
        }

        public Builder setTheme(PassportTheme theme) {
            mConfig.mTheme = theme;
            return this;
        }

        public Builder setDomain(Domain domain) {
            mConfig.mDomain = domain;
            return this;
        }

        public PassportConfig build() {
            // Both page URLs are fixed here from the base URL at build time; a later setDomain or
            // change of the system property does not update them.
            String baseUrl = mConfig.getBaseUrl();
            mConfig.mForgetPasswordUrl = baseUrl + "page/forget_password";
            mConfig.mOnlineService = baseUrl + "page/online_service";
            LoginHistory history = LoginHistory.getInstance(mConfig.mContext);
            // Replaces whatever the two prefix lists held with the ones LoginHistory keeps for
            // this context.
            mConfig.mLoginUrls = history.getLoginUrls();
            mConfig.mRegisterUrls = history.getRegisterUrls();
            return mConfig;
        }
    }
}
