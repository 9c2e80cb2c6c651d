/*
 * Opens the Youku login screen in its two ways of use, each time from a bare Activity after
 * StandIn.start(). Launched with an ILoginCallBack, the screen holds a WebView. Its WebViewClient
 * is handed the OAuth redirect URL with a code, and the test waits until the callback reports a
 * YOUKU login and the screen finishes. Launched with a request code, the screen holds a form.
 * Filling and submitting it should finish the screen with RESULT_OK and a serialized UserAuthInfo
 * extra.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.libumeng.ILoginCallBack;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.vo.UserAuthInfo;
import com.youku.usercenter.passport.PassportDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoukuLoginActivityTest {

    @Test
    public void theOAuthPagesCodeLogsIn() throws Exception {
        StandIn.start();
        // A one-element array lets the anonymous callback store its result, because a captured
        // local must be effectively final.
        final UserAuthInfo[] answer = new UserAuthInfo[1];
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        YoukuLoginActivity.launch(shown, new ILoginCallBack() {
            @Override
            public void onLoginSuccessBack(THIRD_TYPE type, UserAuthInfo userAuthInfo) {
                assertEquals(THIRD_TYPE.YOUKU, type);
                answer[0] = userAuthInfo;
            }

            @Override
            public void onLoginFailBack(THIRD_TYPE type, String msg) {
                // A failure callback turns the reported message into an assertion error instead of
                // leaving the wait below to time out silently.
                throw new AssertionError(msg);
            }
        });
        // The screen launched from shown is taken with a wait of 5.
        Activity page = AppDriver.next(shown, 5);
        WebView web = (WebView) page.findViewById(R.id.youku_login_webview);
        // the authorization page, once the user agrees, sends the browser to the redirect address with its code
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://callback.example/v1.0/auth/youku_auth_cb?code=yk-6000001&state=xyz&response_type=code");

        // Polls until the success callback has stored its info, and only then checks that the web
        // page closed itself.
        PassportDriver.until(() -> answer[0] != null);
        assertNotNull(answer[0]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theFormsLoginButtonLogsInWithTheUsersPassword() throws Exception {
        StandIn.start();
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        // The request-code launch answers through setResult on the form screen rather than through
        // a callback.
        YoukuLoginActivity.launch(shown, 1);
        Activity form = AppDriver.next(shown, 5);
        ((EditText) form.findViewById(R.id.login_username)).setText("xiaoyu");
        ((EditText) form.findViewById(R.id.login_pwd)).setText("123456");
        form.findViewById(R.id.login_btn).performClick();

        // The form finishes only after the login call returns, so its result code and extra are
        // read after this wait.
        PassportDriver.until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertNotNull(shadowOf(form).getResultIntent().getSerializableExtra("UserAuthInfo"));
    }
}
