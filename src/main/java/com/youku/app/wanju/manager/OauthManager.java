/*
 * Holds one session string in memory together with a lifetime in seconds counted from the moment
 * it was set. setSession records both values with the current time in epoch seconds. getSession
 * uses isExpire to return the session only inside that window, while oauthSessionSync returns the
 * stored value without any time check.
 */
package com.youku.app.wanju.manager;

import android.text.TextUtils;

public class OauthManager {

    private String mSession;

    private long mSetingTime;
    private long mExpireTime;

    private static OauthManager sInstance;

    private OauthManager() {
    }

    public static OauthManager getInstance() {
        if (sInstance == null) {
            synchronized (OauthManager.class) {
                if (sInstance == null) {
                    sInstance = new OauthManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置session
     *
     * @param session
     * @param expire  有效时长（秒）
     */
    public void setSession(String session, long expire) {
        this.mSession = session;
        this.mExpireTime = expire;
        // Stored in seconds to match expire; for example, set at 1000 with expire 300, the session
        // is valid while the current time is below 1300.
        this.mSetingTime = System.currentTimeMillis() / 1000;
    }

    /**
     * 获取session，未在有效期内或为空时返回null
     */
    public String getSession() {
        if (!isExpire() || TextUtils.isEmpty(mSession)) {
            return null;
        }
        return mSession;
    }

    /**
     * 返回true表示session仍在有效期内
     */
    public boolean isExpire() {
        // The comparison is strict, so the result is false at exactly the end time. Before
        // setSession is first called, both values are 0 and the result is false.
        return (mSetingTime + mExpireTime) > (System.currentTimeMillis() / 1000);
    }

    /**
     * 同步获取session
     */
    public String oauthSessionSync() {
        // The session is returned without a time check, so it may be expired or null.
        return mSession;
    }
}
