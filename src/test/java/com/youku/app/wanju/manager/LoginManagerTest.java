/*
 * Drives the app through a passport login and a logout under Robolectric. Each test starts from a
 * login made in setUp, and tearDown forgets it so no session carries into later tests. One test
 * restarts the passport side and checks that the home screen still shows the logged-in user. The
 * other logs out from the settings screen and checks both the local state and the server's view of
 * the old session.
 */
package com.youku.app.wanju.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.SettingActivity;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.usercenter.passport.PassportDriver;
import com.youku.usercenter.passport.PassportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's side of a passport login: kept across a restart, ended from the settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Before
    public void setUp() throws Exception {
        // Restarting before logging in makes every test begin from the same passport state,
        // whatever an earlier test left behind.
        PassportDriver.restart();
        PassportDriver.login("azhe", "123456");
    }

    @After
    public void tearDown() throws Exception {
        PassportDriver.forget();
    }

    @Test
    public void aRestartKeepsTheLogin() throws Exception {
        // A second restart, made after the login done in setUp, is the case under test.
        PassportDriver.restart();
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        home.findViewById(4).performClick();
        AppDriver.settle(10);
        assertTrue(LoginManager.getInstance().isLogin());
        assertEquals("10002", LoginManager.getInstance().getUserId());
        assertEquals("阿哲", ((TextView) home.findViewById(R.id.mine_user_name)).getText().toString());
    }

    @Test
    public void logoutFromTheSettingsEndsTheSession() throws Exception {
        // The token is captured before logging out so that the server can be asked about that same
        // session afterwards.
        String stoken = PassportManager.getInstance().getSToken();
        Activity settings = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.findViewById(R.id.mine_item_setting_loginout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        assertFalse(LoginManager.getInstance().isLogin());
        assertFalse(ApiServiceManager.getStaticFormMap().containsKey("uid"));
        // The server side of the logout is polled rather than checked once, since it may lag
        // behind the local state asserted just above.
        PassportDriver.until(() -> PassportDriver.sessionCheck(stoken) == 712);
        assertEquals(712, PassportDriver.sessionCheck(stoken));
    }
}
