// Stand-in for an SDK that isn't served (taobao sign-in).
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

/**
 * No taobao login can be reached, so a login is refused and no session is ever set.
 */
public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private final Session session = new Session();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        callback.onFailure(-1, "taobao login is not available");
    }

    public Session getSession() {
        return session;
    }
}
