/*
 * Holds the logged-in user's ids, tokens and profile in public fields, loaded from a private
 * SharedPreferences file when the object is built. Callers change the fields and then call save to
 * write all of them at once. clear empties both the fields and the file. resetSToken drops unsaved
 * SToken and yktk changes, and refreshToken asks the passport service for a new SToken.
 */
package com.youku.usercenter.passport;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in account, kept in SharedPreferences so it survives a restart.
 */
public class Account {

    private static final String PREFS_NAME = "passport_account";

    private final SharedPreferences mPrefs;

    public String mUid;
    public String mYoukuUid;
    public String mYid;
    public String mUserName;
    public String mSToken;
    public String mPToken;
    public String mYktk;
    public String nickname;
    public String avatarUrl;
    public String email;
    public String region;
    public String mobile;

    /**
     * Package-private, so only passport classes create it; a missing key loads as null.
     */
    Account(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mUid = mPrefs.getString("uid", null);
        mYoukuUid = mPrefs.getString("youkuUid", null);
        mYid = mPrefs.getString("yid", null);
        mUserName = mPrefs.getString("userName", null);
        mSToken = mPrefs.getString("stoken", null);
        mPToken = mPrefs.getString("ptoken", null);
        mYktk = mPrefs.getString("yktk", null);
        nickname = mPrefs.getString("nickname", null);
        avatarUrl = mPrefs.getString("avatarUrl", null);
        email = mPrefs.getString("email", null);
        region = mPrefs.getString("region", null);
        mobile = mPrefs.getString("mobile", null);
    }

    public void save() {
        // commit writes synchronously, so the values are on disk when save returns; a null field
        // reads back as null on the next load.
        mPrefs.edit()
                .putString("uid", mUid)
                .putString("youkuUid", mYoukuUid)
                .putString("yid", mYid)
                .putString("userName", mUserName)
                .putString("stoken", mSToken)
                .putString("ptoken", mPToken)
                .putString("yktk", mYktk)
                .putString("nickname", nickname)
                .putString("avatarUrl", avatarUrl)
                .putString("email", email)
                .putString("region", region)
                .putString("mobile", mobile)
                .commit();
    }

    /**
     * Reads the SToken and cookie back from storage, dropping any kept only in memory.
     */
    public void resetSToken() {
        mSToken = mPrefs.getString("stoken", null);
        mYktk = mPrefs.getString("yktk", null);
    }

    /**
     * Asks the server for a new SToken in exchange for the PToken.
     */
    public void refreshToken() {
        PassportManager.getInstance().getService().exchangeToken();
    }

    public void clear() {
        mUid = null;
        mYoukuUid = null;
        mYid = null;
        mUserName = null;
        mSToken = null;
        mPToken = null;
        mYktk = null;
        nickname = null;
        avatarUrl = null;
        email = null;
        region = null;
        mobile = null;
        // Removes every key in the file, including any that no field maps to.
        mPrefs.edit().clear().commit();
    }
}
