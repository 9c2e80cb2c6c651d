/*
 * Drives the passport's login screens under Robolectric through each way in: password from the
 * app's mine tab, SMS code, a new-device SMS check, two SNS buttons, binding a mobile,
 * registering, and confirming a QR code. Each test starts from PassportDriver.restart with nobody
 * logged in and ends with forget. Helpers type into fields and wait through PassportDriver.until
 * for asynchronous server answers and fragment pages. They also hand a finished screen's result
 * back to its caller, which nothing else delivers here. The tests then assert the result code and
 * the user that PassportManager or the app's LoginManager now holds.
 */
package com.youku.usercenter.passport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.usercenter.passport.PassportDriver;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in on the passport's screens, against the stand-in's passport host (seed: azhe and xiaoyu, password 123456). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // No login here, unlike the manager tests, so every screen opens logged out.
        PassportDriver.restart();
    }

    @After
    public void tearDown() throws Exception {
        PassportDriver.forget();
    }

    private static LoginActivity loginScreen() throws Exception {
        // Starts LoginActivity on its own, with no caller to receive its result.
        return (LoginActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Fragment pages take the View form; a whole screen is searched through its decor view.
     */
    private static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /** Waits until the screen closes, and tells the one that started it how, as Android would. */
    private static void closeInto(Activity caller, Activity done) throws Exception {
        PassportDriver.until(done::isFinishing);
        // Without this the caller's onActivityResult never runs, so a caller waiting on the login
        // result would never finish.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void loggedInAs(Activity login, String uid) throws Exception {
        // Passing requires the screen to close with RESULT_OK and PassportManager to hold the
        // given uid; a screen that never finishes leaves until waiting.
        PassportDriver.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(uid, PassportManager.getInstance().getUserInfo().mUid);
    }

    private static Fragment page(Activity activity, Class<? extends Fragment> type) throws Exception {
        // Pages are found by the tag equal to the fragment's simple class name; the settle lets
        // the page lay out before its view is searched.
        PassportDriver.until(() -> activity.getFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        AppDriver.settle(5);
        return activity.getFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void passwordLoginFromTheMineTabLogsTheAppIn() throws Exception {
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        home.findViewById(4).performClick();
        AppDriver.settle(10);
        home.findViewById(com.youku.app.wanju.R.id.mine_user_name_container).performClick();
        // The user name opens an intermediate screen, which in turn opens LoginActivity; both are
        // picked up in order.
        Activity bridge = AppDriver.next(home, 10);
        Activity login = AppDriver.next(bridge, 10);
        type(login, R.id.passport_username, "azhe");
        type(login, R.id.passport_password, "123456");
        login.findViewById(R.id.passport_button).performClick();

        // The login result goes to the intermediate screen, which must then finish with RESULT_OK
        // and leave the app's LoginManager holding azhe's uid 10002.
        closeInto(bridge, login);
        PassportDriver.until(bridge::isFinishing);
        assertEquals("10002", LoginManager.getInstance().getUserInfo().uid);
        assertEquals("阿哲", LoginManager.getInstance().getUserInfo().nickName);
        assertEquals(Activity.RESULT_OK, shadowOf(bridge).getResultCode());
    }

    @Test
    public void anEmptyPasswordIsCaughtAndAWrongOneShowsTheServersError() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.passport_username, "azhe");
        // With no password the click must stop at a local toast, and no dialog appears.
        login.findViewById(R.id.passport_button).performClick();
        AppDriver.settle(5);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null);

        // A wrong password reaches the server, whose error message shows in the dialog, and the
        // passport stays logged out.
        type(login, R.id.passport_password, "654321");
        login.findViewById(R.id.passport_button).performClick();
        PassportDriver.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("用户名或密码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.passport_dialog_message)).getText().toString());
        assertFalse(PassportManager.getInstance().isLogin());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        LoginActivity login = loginScreen();
        // Switching mode makes the username field take a phone number and shows the SMS button.
        login.findViewById(R.id.passport_switch_mode).performClick();
        type(login, R.id.passport_username, "13800000001");
        login.findViewById(R.id.passport_get_sms).performClick();
        PassportDriver.until(() -> "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
        // smsCode reads the code the server issued for that number, so the test never guesses it.
        type(login, R.id.passport_sms_code, PassportDriver.smsCode("13800000001"));
        login.findViewById(R.id.passport_button).performClick();
        loggedInAs(login, "10001");
    }

    @Test
    public void aNewDeviceIsCheckedBySms() throws Exception {
        LoginActivity login = loginScreen();
        // xiaoyu's correct password still leads to the device check page, which shows the masked
        // mobile; the SMS for 13800000001 then logs in as uid 10001.
        type(login, R.id.passport_username, "xiaoyu");
        type(login, R.id.passport_password, "123456");
        login.findViewById(R.id.passport_button).performClick();

        View check = page(login, com.youku.usercenter.passport.fragment.SecurityDeviceFragment.class).getView();
        assertTrue(AppDriver.visibleTexts(login).toString().contains("138****0001"));
        check.findViewById(R.id.passport_get_sms).performClick();
        PassportDriver.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(check, R.id.passport_sms_code, PassportDriver.smsCode("13800000001"));
        check.findViewById(R.id.passport_button).performClick();
        loggedInAs(login, "10001");
    }

    @Test
    public void weiboLogin() throws Exception {
        LoginActivity login = loginScreen();
        // The SNS buttons are found by their tags inside passport_sns_layout; weibo logs straight
        // in as 10002.
        login.findViewById(R.id.passport_sns_layout).findViewWithTag("weibo").performClick();
        loggedInAs(login, "10002");
    }

    @Test
    public void aNewTaobaoAccountBindsAMobileToLogIn() throws Exception {
        LoginActivity login = loginScreen();
        // taobao instead opens the bind page, and the bound number must become the user's mobile.
        login.findViewById(R.id.passport_sns_layout).findViewWithTag("taobao").performClick();

        View bind = page(login, com.youku.usercenter.passport.fragment.BindMobileFragment2.class).getView();
        type(bind, R.id.passport_username, "13900000002");
        bind.findViewById(R.id.passport_get_sms).performClick();
        PassportDriver.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.passport_sms_code, PassportDriver.smsCode("13900000002"));
        bind.findViewById(R.id.passport_button).performClick();
        PassportDriver.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900000002", PassportManager.getInstance().getUserInfo().mMobile);
    }

    @Test
    public void registerByMobile() throws Exception {
        LoginActivity login = loginScreen();
        // The title bar's right button opens the register screen; its first click sends the number
        // and reveals the code field, and the second registers.
        login.findViewById(R.id.passport_titlebar_right).performClick();
        Activity register = AppDriver.next(login, 10);
        type(register, R.id.passport_username, "13900000003");
        register.findViewById(R.id.passport_button).performClick();
        PassportDriver.until(() -> register.findViewById(R.id.passport_code_layout).isShown());
        type(register, R.id.passport_sms_code, PassportDriver.smsCode("13900000003"));
        type(register, R.id.passport_password, "abc123");
        register.findViewById(R.id.passport_button).performClick();

        // Registering closes into the login screen, which must then close with RESULT_OK itself.
        closeInto(login, register);
        PassportDriver.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900000003", PassportManager.getInstance().getUserInfo().mMobile);
    }

    @Test
    public void aQrLoginIsConfirmed() throws Exception {
        // The QR confirm needs a logged-in user, so this test logs in through the driver first.
        PassportDriver.login("azhe", "123456");
        String code = PassportDriver.call("qr_create", "").getJSONObject("content").getString("authCode");
        Activity confirm = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).putExtra("auth_code", code));
        confirm.findViewById(R.id.passport_auth_confirm).performClick();

        PassportDriver.until(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        JSONObject status = PassportDriver.call("qr_status", "authCode=" + code).getJSONObject("content");
        // The server must now report the confirming user, uid 10002, for the code.
        assertEquals("10002", status.getString("uid"));
    }
}
