/*
 * Singleton over a private SharedPreferences file that keeps the last login's time, passport and
 * type. It also keeps config values: the token refresh interval, the config sign, the login and
 * register URL lists, the trusted domains and the top notices. Each save commits at once. With
 * nothing saved, getters give null, zero or the seven-day default. URL lists are stored as JSON
 * array text and parsed on every read.
 */
package com.youku.usercenter.passport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.youku.usercenter.passport.util.LogUtils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * What the passport keeps between runs besides the account: how and when the user last logged
 * in, and the values of the last fetched config.
 */
public class LoginHistory {

    private static final String PREFS_NAME = "passport_history";

    /**
     * Used until a config brings a token refresh interval: seven days.
     */
    private static final long DEFAULT_EXPIRE_TIME = 7L * 24 * 60 * 60 * 1000;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginHistory sInstance;

    private final SharedPreferences mPrefs;

    private LoginHistory(Context context) {
        // Uses the application context, so the singleton holds no short-lived context such as an
        // activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads calling first cannot make two instances; the context passed in
     * later calls is ignored.
     */
    public static synchronized LoginHistory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoginHistory(context);
        }
        return sInstance;
    }

    public void saveLoginType(String loginType) {
        mPrefs.edit().putString("loginType", loginType).commit();
    }

    public String getLoginType() {
        return mPrefs.getString("loginType", null);
    }

    public void savePassport(String passport) {
        mPrefs.edit().putString("passport", passport).commit();
    }

    public String getPassport() {
        return mPrefs.getString("passport", null);
    }

    public void saveLastLoginTime(long time) {
        // prepareTuser saves the passport manager's server time here after each login.
        mPrefs.edit().putLong("lastLoginTime", time).commit();
    }

    public long getLastLoginTime() {
        return mPrefs.getLong("lastLoginTime", 0);
    }

    /**
     * How long a login lasts before its PToken is extended: the config's token refresh interval.
     */
    public long getExpireTime() {
        // With nothing saved this is 7 × 24 × 60 × 60 × 1000 = 604800000 ms.
        return mPrefs.getLong("tokenRefreshInterval", DEFAULT_EXPIRE_TIME);
    }

    public void saveTokenRefreshInterval(long interval) {
        // Milliseconds, the same unit as the default that getExpireTime falls back to.
        mPrefs.edit().putLong("tokenRefreshInterval", interval).commit();
    }

    public String getConfigSign() {
        return mPrefs.getString("configSign", null);
    }

    public void saveConfigSign(String sign) {
        mPrefs.edit().putString("configSign", sign).commit();
    }

    public void saveLoginUrls(String urls) {
        mPrefs.edit().putString("loginUrls", urls).commit();
    }

    public ArrayList<String> getLoginUrls() {
        return toList(mPrefs.getString("loginUrls", null));
    }

    public void saveRegisterUrls(String urls) {
        mPrefs.edit().putString("registerUrls", urls).commit();
    }

    public ArrayList<String> getRegisterUrls() {
        return toList(mPrefs.getString("registerUrls", null));
    }

    public void saveTrustDomains(String domains) {
        mPrefs.edit().putString("trustDomains", domains).commit();
    }

    public String getTrustDomains() {
        return mPrefs.getString("trustDomains", null);
    }

    public void saveLoginTopNotice(String notice) {
        mPrefs.edit().putString("loginTopNotice", notice).commit();
    }

    public String getLoginTopNotice() {
        return mPrefs.getString("loginTopNotice", null);
    }

    public void saveRegisterTopNotice(String notice) {
        mPrefs.edit().putString("registerTopNotice", notice).commit();
    }

    public String getRegisterTopNotice() {
        return mPrefs.getString("registerTopNotice", null);
    }

    /**
     * A saved JSON array of strings as a list; empty when nothing was saved.
     */
    private static ArrayList<String> toList(String json) {
        // An empty or missing text gives an empty list without parsing. Text that is not a JSON
        // array is logged and also gives an empty list.
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return list;
    }
}
