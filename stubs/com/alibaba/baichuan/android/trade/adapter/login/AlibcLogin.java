// Stand-in for an SDK that isn't served (taobao sign-in).
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

/**
 * No taobao login can be reached: the taobao account signed in on this device (open id 3000001)
 * logs in at once and becomes the session.
 */
public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private final Session session = new Session();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        session.openId = "3000001";
        session.openSid = "taobao-" + session.openId + "-" + System.currentTimeMillis();
        session.nick = "淘宝用户" + session.openId;
        callback.onSuccess();
    }

    public Session getSession() {
        return session;
    }
}
