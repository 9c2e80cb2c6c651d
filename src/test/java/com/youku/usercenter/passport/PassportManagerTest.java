/*
 * Checks, under Robolectric, what PassportManager does with a session after a password login as
 * azhe. setUp runs that login on a freshly restarted passport before every test, and tearDown
 * undoes it with forget. One test runs the refresh scheduler's private timer task by hand and
 * waits for the stoken to change. It then compares how the server answers the old and new tokens,
 * and checks that logout clears the task. The others end the session on the server and restart, or
 * log out and reopen the login screen.
 */
package com.youku.usercenter.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.usercenter.passport.activity.LoginActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules a login lives by once made: token refresh, expiry, and what is remembered of it. */
@RunWith(RobolectricTestRunner.class)
public class PassportManagerTest {

    @Before
    public void setUp() throws Exception {
        // Restart comes first so the login below lands in a fresh passport; every test here
        // therefore begins logged in as azhe.
        PassportDriver.restart();
        PassportDriver.login("azhe", "123456");
    }

    @After
    public void tearDown() throws Exception {
        PassportDriver.forget();
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses, so a field
     * declared higher up throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void theScheduledRefreshTradesThePtokenForANewStokenUntilLogout() throws Exception {
        Object scheduler = field(PassportManager.getInstance(), "mRefreshScheduler");
        String before = PassportManager.getInstance().getSToken();
        ((TimerTask) field(scheduler, "task")).run();
        // The refresh answers asynchronously, so the test waits for the token to change before
        // asserting on it.
        PassportDriver.until(() -> !before.equals(PassportManager.getInstance().getSToken()));
        assertNotEquals(before, PassportManager.getInstance().getSToken());
        // The retired stoken must now get 712 from the session check while the new one gets 0.
        assertEquals(712, PassportDriver.sessionCheck(before));
        assertEquals(0, PassportDriver.sessionCheck(PassportManager.getInstance().getSToken()));

        PassportManager.getInstance().logout();
        assertNull(field(scheduler, "task"));
    }

    @Test
    public void aSessionTheServerEndedLogsOutAtTheNextStart() throws Exception {
        // This ends the session on the server only; the app still holds the stoken until the
        // restart below checks it.
        PassportDriver.call("logout", "stoken=" + PassportManager.getInstance().getSToken());
        PassportDriver.restart();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        PassportDriver.until(() -> PassportManager.ACTION_LOGOUT.equals(sent.get(sent.size() - 1).getAction()));
        assertEquals("EXPIRE_LOGOUT", sent.get(sent.size() - 1).getStringExtra(PassportManager.EXTRA_REASON));
        assertFalse(PassportManager.getInstance().isLogin());
    }

    @Test
    public void theLoginScreenRemembersThePassportAndHowTheUserLoggedIn() throws Exception {
        // Logging out clears the session, but the username and login method from setUp's login
        // must survive it.
        PassportManager.getInstance().logout();
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertEquals("azhe", ((TextView) login.findViewById(R.id.passport_username)).getText().toString());
        assertTrue(AppDriver.visibleTexts(login).contains("上次使用账号密码登录"));
    }
}
