/*
 * Starts third-party logins for two platforms on a bare activity and waits until the callback has
 * recorded an answer. The callback must report the requested type, no error and auth info.
 */
package com.youku.libumeng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.youku.app.wanju.StandIn;
import com.youku.libumeng.ILoginCallBack;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.vo.UserAuthInfo;
import com.youku.usercenter.passport.PassportDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Third-party logins through the share SDK's sign-in and the app's auth endpoints. No screen of
 * the app offers them, so they start on a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengLoginAuthTest {

    /**
     * Keeps whichever callback came last; both paths set type, so a non-null type means some
     * answer arrived.
     */
    static class Answer implements ILoginCallBack {
        THIRD_TYPE type;
        UserAuthInfo info;
        String error;

        @Override
        public void onLoginSuccessBack(THIRD_TYPE type, UserAuthInfo userAuthInfo) {
            this.type = type;
            info = userAuthInfo;
        }

        @Override
        public void onLoginFailBack(THIRD_TYPE type, String msg) {
            this.type = type;
            error = msg;
        }
    }

    private static Answer login(THIRD_TYPE type) throws Exception {
        StandIn.start();
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        Answer answer = new Answer();
        UmengLoginAuth.login(shown, type, answer);
        // Waits up to 300 settle steps; if no answer comes, type stays null and the next assert
        // fails.
        PassportDriver.until(() -> answer.type != null);
        assertEquals(type, answer.type);
        // A failure also sets type, so this assert is what tells a failure apart from a success.
        assertEquals(null, answer.error);
        return answer;
    }

    @Test
    public void wechatLogin() throws Exception {
        assertNotNull(login(THIRD_TYPE.WEIXIN).info);
    }

    @Test
    public void qqLogin() throws Exception {
        assertNotNull(login(THIRD_TYPE.QQ).info);
    }
}
