/*
 * Process-wide facade over the passport. One lazily created instance holds the config, the stored
 * account, the login session, the token refresh scheduler, the activity tracker and the
 * third-party login and bind helpers. init, or else the first accessor through ensureInit, creates
 * these once; loading the account and setting initialized happen in InitWorker, off the main
 * thread. Being logged in means the account has a non-empty stoken. A login goes out through
 * notifyLoginState and a logout through logout, each sending a broadcast that carries a
 * LogoutReason name. Most request methods only forward to the LoginSession.
 */
package com.youku.usercenter.passport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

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
import com.youku.usercenter.passport.remote.IPassportCallback;
import com.youku.usercenter.passport.remote.PassportService;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.result.UserInfo;
import com.youku.usercenter.passport.task.TopNoticeUpdater;
import com.youku.usercenter.passport.util.LogUtils;

import org.json.JSONObject;

/**
 * The passport's entry point: the login state, the login screens and the requests behind them.
 */
public class PassportManager {

    /**
     * Its name() is the EXTRA_REASON value of both the login and the logout broadcasts; logout()
     * sends USER_LOGOUT.
     */
    public enum LogoutReason {
        USER_LOGIN,
        REGISTER,
        USER_LOGOUT,
        EXPIRE_LOGOUT
    }

    /**
     * Broadcast after a login or register, and after a logout; EXTRA_REASON holds the
     * LogoutReason name.
     */
    public static final String ACTION_LOGIN = "com.youku.usercenter.passport.action.LOGIN";

    public static final String ACTION_LOGOUT = "com.youku.usercenter.passport.action.LOGOUT";

    public static final String EXTRA_REASON = "reason";

    private static PassportManager sInstance;

    private Context mContext;

    private PassportConfig mConfig;

    private Account mAccount;

    private LoginSession mSession;

    private ActivityTracker mActivityTracker;

    private RefreshScheduler mRefreshScheduler;

    private SnsLoginManager mSnsLoginManager;

    private SnsAuthManager mSnsAuthManager;

    /**
     * Server clock minus device clock in milliseconds, stored by setServerTime and added by
     * getServerTime; it is zero until a server time is seen.
     */
    private long mServerTimeOffset;

    /**
     * Set true only in InitWorker.onPostExecute, on the main thread; until then onAppForeground
     * does nothing.
     */
    boolean initialized;

    InitWorker initWorker;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PassportManager getInstance() {
        if (sInstance == null) {
            sInstance = new PassportManager();
        }
        return sInstance;
    }

    /**
     * Sets the passport up with the given config. Setup ends in the background; until then
     * isInitialized is false. A later call only replaces the config.
     */
    public synchronized void init(PassportConfig config) {
        // mConfig doubles as the first-call flag that ensureInit also tests: once it is non-null,
        // the session, scheduler, helpers and lifecycle registration are never built again.
        boolean first = mConfig == null;
        mConfig = config;
        if (!first) {
            return;
        }
        mContext = config.mContext;
        mSession = new LoginSession(mContext);
        mRefreshScheduler = new RefreshScheduler(mContext);
        mSnsLoginManager = new SnsLoginManager();
        mSnsAuthManager = new SnsAuthManager();
        mActivityTracker = new ActivityTracker(config);
        ((Application) mContext).registerActivityLifecycleCallbacks(mActivityTracker);
        // The rest of start-up runs later on the main thread, after init has returned, through
        // this posted runnable.
        new Handler(Looper.getMainLooper()).post(new ManagerStartRunnable(this));
    }

    /**
     * Loads the account off the main thread, then starts the token refresh and the background
     * checks.
     */
    class InitWorker extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Creates the stored account here, off the main thread, so later getAccount calls on
            // the main thread find it already made.
            getAccount();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            initialized = true;
            if (isLogin()) {
                // Token refresh only starts for an account already logged in; a later login starts
                // it through notifyLoginState.
                mRefreshScheduler.startRefresh();
            }
            new BackgroundManagerTask(PassportManager.this, mContext).executeTask();
        }
    }

    /**
     * Checks the login with the server and fetches the config. Runs on a worker thread.
     */
    void runBackgroundTask() {
        // The server check of the stoken is skipped while logged out; the TopNoticeUpdater runs
        // either way.
        if (isLogin()) {
            mSession.verifyCookie(new STokenVerifyCallback(mSession));
        }
        new TopNoticeUpdater(mContext).run();
    }

    void onAppForeground() {
        // Foreground checks wait until start-up has finished, because InitWorker starts its own
        // background task at that point.
        if (initialized) {
            new BackgroundManagerTask(this, mContext).executeTask();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The application context: the one given at init, else the running application's.
     */
    Context getContext() {
        // Before init, the context comes from ActivityThread.currentApplication through
        // reflection. If that throws, the error is logged and null is returned, which makes
        // isLogin false.
        if (mContext == null) {
            try {
                mContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return mContext;
    }

    /**
     * Sets the passport up with a default config when the host did not.
     */
    private synchronized void ensureInit() {
        // Falls back to a config built with default settings from getContext(); synchronized
        // together with init so the default is built only once.
        if (mConfig == null) {
            init(new PassportConfig.Builder(getContext()).build());
        }
    }

    public PassportConfig getConfig() {
        ensureInit();
        return mConfig;
    }

    public LoginSession getService() {
        ensureInit();
        return mSession;
    }

    LoginSession getLoginController() {
        return getService();
    }

    public synchronized Account getAccount() {
        // Created once and cached; synchronized so that InitWorker and the main thread share one
        // Account.
        if (mAccount == null) {
            mAccount = new Account(getContext());
        }
        return mAccount;
    }

    public boolean isLogin() {
        // Logged in means a non-empty stoken in the stored account; without a context no account
        // is read at all.
        return getContext() != null && !TextUtils.isEmpty(getAccount().mSToken);
    }

    public String getSToken() {
        return isLogin() ? getAccount().mSToken : null;
    }

    public String getYktk() {
        return isLogin() ? getAccount().mYktk : null;
    }

    /**
     * The login cookie for requests to the app's servers, or null when logged out.
     */
    public String getCookie() {
        String yktk = getYktk();
        // For example, a yktk of "abc" gives "yktk=abc"; an empty yktk or a logged-out state gives
        // null.
        return TextUtils.isEmpty(yktk) ? null : "yktk=" + yktk;
    }

    public UserInfo getUserInfo() {
        if (!isLogin()) {
            return null;
        }
        Account account = getAccount();
        // A new UserInfo filled from the account's profile fields, so callers never get the
        // Account object itself.
        UserInfo info = new UserInfo();
        info.mUid = account.mUid;
        info.mYoukuUid = account.mYoukuUid;
        info.mYid = account.mYid;
        info.mUserName = account.mUserName;
        info.mNickName = account.nickname;
        info.mAvatarUrl = account.avatarUrl;
        info.mEmail = account.email;
        info.mRegion = account.region;
        info.mMobile = account.mobile;
        return info;
    }

    public void logout() {
        // Does nothing when already logged out, so a second call sends no further logout
        // broadcast.
        if (!isLogin()) {
            return;
        }
        getService().logout();
        // The account is cleared before the broadcast, so receivers of ACTION_LOGOUT already see
        // isLogin() as false.
        getAccount().clear();
        clearLoginState();
        broadcastLogout(LogoutReason.USER_LOGOUT);
    }

    void clearLoginState() {
        mRefreshScheduler.stopRefresh();
        // Resets the session's mRetried flag along with stopping the refresh, ready for the next
        // login.
        mSession.mRetried = false;
    }

    void broadcastLogout(LogoutReason reason) {
        mContext.sendBroadcast(new Intent(ACTION_LOGOUT).putExtra(EXTRA_REASON, reason.name()));
    }

    /**
     * A login or register succeeded: the token refresh starts and the news goes out.
     */
    void notifyLoginState(LogoutReason reason) {
        mRefreshScheduler.startRefresh();
        mContext.sendBroadcast(new Intent(ACTION_LOGIN).putExtra(EXTRA_REASON, reason.name()));
        // Code 0 with an empty message answers a web page that asked for the native login through
        // h5ToNativeLogin.
        notifyH5Login(0, "");
    }

    void notifyEvent(LogoutReason reason) {
        notifyLoginState(reason);
    }

    /**
     * Answers the web page waiting for a native login, if any.
     */
    void notifyH5Login(int code, String message) {
        IPassportCallback callback = mSession.mH5LoginCallback;
        if (callback != null) {
            // The field is cleared before the answer goes out, so each waiting page is answered at
            // most once even if this is called again.
            mSession.mH5LoginCallback = null;
            PassportService.notifyCallback(callback, code, message);
        }
    }

    public void h5ToNativeLogin(IPassportCallback callback) {
        getService().mH5LoginCallback = callback;
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, mConfig.mLoginActivity));
        } else {
            // With no activity in the foreground, the page gets code -1 at once instead of
            // waiting.
            notifyH5Login(-1, "no activity to log in from");
        }
    }

    public Activity getCurrentActivity() {
        ensureInit();
        return mActivityTracker.getForegroundActivity();
    }

    public void startLoginActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, getConfig().mLoginActivity), requestCode);
    }

    /**
     * Keeps the difference between the server's clock, read from a reply, and this device's.
     */
    void setServerTime(long serverTime) {
        // For example, a server time of 1,000,500 read while the device clock shows 1,000,000
        // gives an offset of 500, which getServerTime then adds to the device time.
        mServerTimeOffset = serverTime - System.currentTimeMillis();
    }

    void updateServerTime(long serverTime) {
        setServerTime(serverTime);
    }

    long getServerTime() {
        return System.currentTimeMillis() + mServerTimeOffset;
    }

    /**
     * A request of the host was refused for its login: the login is checked with the server,
     * which logs out when it has expired.
     */
    public void validatePassport(String requestUrl, String requestBody) {
        // requestUrl only goes to the debug log, and the server check runs only while logged in.
        LogUtils.debug("validatePassport " + requestUrl);
        if (isLogin()) {
            getService().verifyCookie(new STokenVerifyCallback(mSession));
        }
    }

    public void login(LoginCallback callback, LoginData data) {
        getService().login(callback, data);
    }

    public void register(CaptchaCallback callback, RegisterData data) {
        getService().register(callback, data);
    }

    public void sendSMS(CaptchaCallback callback, SMSData data) {
        getService().sendSMS(callback, data);
    }

    public void getCaptcha(ICallback callback) {
        getService().getCaptcha(callback);
    }

    public void checkPassportExist(CaptchaCallback callback, String passport, String region) {
        getService().checkPassportExist(callback, passport, region);
    }

    public void verifyDevice(ICallback callback, VerifyDeviceData data) {
        getService().verifyDevice(callback, data);
    }

    public void authQrLogin(ICallback callback, String shortUrl, String authCode, String authUrl) {
        getService().authQrLogin(callback, shortUrl, authCode, authUrl);
    }

    /**
     * Logs in through a third-party account: its SDK authorizes first.
     */
    public void SNSLogin(Activity activity, String tlsite, String from, SNSLoginCallback callback) {
        ensureInit();
        mSnsLoginManager.login(activity, tlsite, from, callback);
    }

    public void SNSLogin(SNSLoginCallback callback, SNSLoginData data) {
        getService().SNSLogin(callback, data);
    }

    public void SNSLoginBind(ICallback callback, SNSLoginBindData data) {
        getService().SNSLoginBind(callback, data);
    }

    public void getSNSBindInfos(ICallback callback) {
        getService().getSNSBindInfos(callback);
    }

    /**
     * Binds a third-party account to the logged-in user, once its SDK has authorized it.
     */
    public void SNSAddBind(Activity activity, final ICallback callback, final String snsSite) {
        ensureInit();
        mSnsAuthManager.authorize(activity, snsSite, new ICallback() {
            @Override
            public void onSuccess(Result result) {
                // The result is taken as an SNSAuthResult, and its tuid and access token bind the
                // site to the current user.
                SNSAuthResult auth = (SNSAuthResult) result;
                mSession.SNSAddBind(callback, snsSite, auth.mTuid, auth.mAccessToken);
            }

            @Override
            public void onFailure(Result result) {
                // A failed authorization goes straight back to the caller, and no bind request is
                // sent.
                callback.onFailure(result);
            }
        });
    }

    public void SNSDeleteBind(ICallback callback, String snsSite) {
        getService().SNSDeleteBind(callback, snsSite);
    }

    public void bypass(ICallback callback, String api, JSONObject params, boolean isLogin, String passport, String loginType) {
        getService().bypass(callback, api, params, isLogin, passport, loginType);
    }

    /**
     * The wechat entry hands over its authorization code, which logs in.
     */
    public void handleMMAuth(String code) {
        ensureInit();
        mSnsLoginManager.handleMMAuth(code);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ensureInit();
        // Both helpers get every result, and each hands it on to its own providers.
        mSnsLoginManager.onActivityResult(requestCode, resultCode, data);
        mSnsAuthManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the native login or register page in place of a web page that matches the
     * configured login or register URLs.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        PassportConfig config = getConfig();
        Class<?> page = null;
        // Login prefixes are checked first, so a URL matching both lists opens the login page.
        if (matches(config.mLoginUrls, url)) {
            page = config.mLoginActivity;
        } else if (matches(config.mRegisterUrls, url)) {
            page = config.mRegisterActivity;
        }
        if (page == null) {
            return false;
        }
        // Without a WebView, the foreground activity is used; with neither, nothing is started and
        // false is returned.
        Context context = view != null ? view.getContext() : getCurrentActivity();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(context, page);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires the new-task
            // flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // True means the native page was opened in place of the URL.
        return true;
    }

    private static boolean matches(Iterable<String> prefixes, String url) {
        if (url == null) {
            return false;
        }
        for (String prefix : prefixes) {
            // Empty prefixes are skipped, because every URL starts with an empty string and would
            // otherwise always match.
            if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
