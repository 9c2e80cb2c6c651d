/*
 * Caches the logged-in user built from Passport SDK state and copies its uid into
 * ApiServiceManager's static form values. isLogin and getUserId fill the cache lazily through
 * initUserInfo when Passport reports a login and nothing is cached yet. setUserInfo stores the
 * user and registers the uid, and loginOut reverses both steps. The single instance is created
 * with double-checked locking.
 */
package com.youku.app.wanju.manager;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.base.util.PreferencesUtil;
import com.youku.libumeng.vo.UserAuthInfo;
import com.youku.usercenter.passport.PassportManager;

/**
 * 本地用户数据的缓存
 */
public class LoginManager {

    private static LoginManager sInstance = null;

    private UserInfo mUserInfo;
    private UserAuthInfo userAuthInfo;

    private String deviceId;

    private LoginManager() {

    }

    /**
     * Kept only in memory and is false until a caller sets it.
     */
    private boolean isFirstLaunch = false;

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        isFirstLaunch = firstLaunch;
    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginManager();
                }
            }
        }
        return sInstance;
    }

    public void initUserInfo() {
        // When Passport is logged out the cache is left as it is, so a user stored earlier stays
        // in place.
        if (PassportManager.getInstance().isLogin()) {
            com.youku.usercenter.passport.result.UserInfo userInfoFromPassport = PassportManager.getInstance().getUserInfo();
            UserInfo userInfo = new UserInfo();
            userInfo.uid = userInfoFromPassport.mUid;
            // Passport's SToken becomes the cached auth_token, next to the Passport uid.
            userInfo.auth_token = PassportManager.getInstance().getSToken();
            setUserInfo(userInfo);
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        ApiServiceManager.getInstance().setStaticFormMap("uid", userInfo.uid);
    }

    /**
     * Clears the cached user after Passport logout, so isLogin reports false until Passport logs
     * in again, and drops the uid that setUserInfo gave the API's requests.
     */
    public void loginOut() {
        PassportManager.getInstance().logout();
        mUserInfo = null;
        ApiServiceManager.getInstance().removeStaticFormMap("uid");
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public boolean isLogin() {
        if (PassportManager.getInstance().isLogin()) {
            if (mUserInfo == null) {
                initUserInfo();
            }
        }

        // The result depends on the cache, so a user stored through setUserInfo counts as logged
        // in even while Passport does not.
        return mUserInfo != null;
    }

    public String getCookie() {
        // The cookie is returned only while Passport reports a login; otherwise the result is
        // null.
        return PassportManager.getInstance().isLogin()?PassportManager.getInstance().getCookie():null;
    }

    public String getUserId() {
        if (mUserInfo == null) {
            initUserInfo();
            // Returns null when Passport is logged out and nothing was cached.
            return mUserInfo != null ? mUserInfo.uid : null;
        } else {
            return mUserInfo.uid;
        }
    }

    private void save(String deviceId, String uid, long expireIn, String session) {
        PreferencesUtil.putValue("device_id", deviceId);
        PreferencesUtil.putValue("uid", uid);
        PreferencesUtil.putValue("expire_in", Long.valueOf(expireIn));
        // expireIn is in seconds and becomes an absolute time in milliseconds; for example, 3600
        // stores now plus 3,600,000.
        PreferencesUtil.putValue("expire_time", Long.valueOf(expireIn * 1000 + System.currentTimeMillis()));
        PreferencesUtil.putValue("session", session);
    }
}
