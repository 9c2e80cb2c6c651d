/*
 * Covers the settings reached from the home screen's fourth tab. The tests exercise clearing the
 * cache, general switches kept across a restart, logging out, per-user privacy levels, the about
 * page and feedback. settings(uid) logs the given user in or out, launches the app and opens
 * settings, and it stores the home activity in a field. Tests use that field to reopen settings or
 * to hand it a result. tap clicks a view and returns the activity that click started. The privacy
 * test puts the server-held level back in a finally block, because later tests read it.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.base.web.WebEntry;
import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SecretStatusResponse;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings reached from the home screen's "mine" tab, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Replaced on each settings() call; a test that starts the app again gets a new home activity
     * here.
     */
    private Activity home;

    /** Starts the app (logged in as the seeded user, or logged out for null) and opens the settings. */
    private Activity settings(String uid) throws Exception {
        logIn(uid);
        // launch gives the first activity and next(…, 100) the one it starts, the home screen.
        home = AppDriver.next(AppDriver.launch(), 100);
        // View id 4 inside the bottom navigation is the fourth tab, the mine page.
        home.findViewById(R.id.bottom_navigation_layout).findViewById(4).performClick();
        AppDriver.settle(10);
        return tap(home, home.findViewById(R.id.mine_item_setting_count));
    }

    /** The seeded user as the logged-in one, or nobody for null. */
    private static void logIn(String uid) {
        // null means logged out; otherwise a UserInfo holding only the uid becomes the current
        // user.
        if (uid == null) {
            LoginManager.getInstance().loginOut();
        } else {
            UserInfo me = new UserInfo();
            me.uid = uid;
            LoginManager.getInstance().setUserInfo(me);
        }
    }

    private static Activity tap(Activity on, View view) throws Exception {
        view.performClick();
        return AppDriver.next(on, 50);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Depth first, the root before its children in order; returns the first view of the type, or
     * null if the tree has none.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static float cacheSize(Activity settings) {
        // Drops the M and parses the rest, e.g. "12.5M" gives 12.5. An empty label would throw
        // here, which is why the cleared label is compared with "" instead.
        return Float.parseFloat(((TextView) settings.findViewById(R.id.mine_item_clear_total)).getText().toString().replace("M", ""));
    }

    @Test
    public void clearingTheCacheDropsItsSize() throws Exception {
        Activity settings = settings(null);
        float before = cacheSize(settings);
        // A fresh start already has cached data, so the size must be above zero before clearing.
        assertTrue(before > 0);
        settings.findViewById(R.id.mine_item_setting_clear).performClick();
        assertEquals("清除缓存成功！", toast());
        assertEquals("", ((TextView) settings.findViewById(R.id.mine_item_clear_total)).getText().toString());
        settings.finish();
        // Reopening settings measures the cache again; it must be below the size before, not
        // necessarily zero.
        assertTrue(cacheSize(tap(home, home.findViewById(R.id.mine_item_setting_count))) < before);
    }

    @Test
    public void generalSwitchesAreKeptAcrossARestart() throws Exception {
        Activity settings = settings(null);
        Activity general = tap(settings, settings.findViewById(R.id.mine_item_setting_tongyong));
        // Picks play_close, wifi-and-mobile uploads and push off, the options that the second
        // start checks for.
        general.findViewById(R.id.play_close_layout).performClick();
        general.findViewById(R.id.upload_download_wifiandyidong_layout).performClick();
        general.findViewById(R.id.play_push_off_layout).performClick();
        general.finish();
        settings.finish();
        // Finishing all three screens and starting over stands for a restart, so the choices must
        // be read back from storage, not from live screens.
        home.finish();
        AppDriver.settle(5);

        settings = settings(null);
        general = tap(settings, settings.findViewById(R.id.mine_item_setting_tongyong));
        // Each group is checked both ways: the chosen option's mark is shown and the other
        // option's mark is hidden.
        assertTrue(general.findViewById(R.id.play_close_select_layout).isShown());
        assertFalse(general.findViewById(R.id.play_onlywifi_select_layout).isShown());
        assertTrue(general.findViewById(R.id.upload_download_wifiandyidong_select_layout).isShown());
        assertFalse(general.findViewById(R.id.upload_download_onlywifi_select_layout).isShown());
        assertTrue(general.findViewById(R.id.play_push_off_icon).isShown());
        assertFalse(general.findViewById(R.id.push_on_select_item).isShown());
    }

    @Test
    public void logOutReturnsToTheLoggedOutMinePage() throws Exception {
        Activity settings = settings("10001");
        settings.findViewById(R.id.mine_item_setting_loginout).performClick();
        // The confirm dialog's right button performs the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals("已退出登录", toast());
        assertTrue(settings.isFinishing());
        // Robolectric does not deliver activity results by itself, so the settings result is
        // handed to home, which then shows the logged-out name.
        shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppDriver.settle(10);
        assertEquals("点击登录", ((TextView) home.findViewById(R.id.mine_user_name)).getText().toString());
    }

    @Test
    public void privacyLevelIsKeptPerUserAndSyncedWithTheServer() throws Exception {
        Activity settings = settings("10001");
        Activity privacy = tap(settings, settings.findViewById(R.id.mine_item_setting_privacy));
        // The seeded level for 10001 is the first option.
        assertTrue(privacy.findViewById(R.id.pre_select_image1_layout).isShown());
        try {
            // Followed-and-fans shows the third option's mark on screen and is stored on the
            // server as status 2.
            privacy.findViewById(R.id.me_followed_and_fans_layout).performClick();
            AppDriver.settle(10);
            assertTrue(privacy.findViewById(R.id.pre_select_image3_layout).isShown());
            StandIn.Answer<ApiResponse<SecretStatusResponse>> answer = new StandIn.Answer<>();
            ApiServiceManager.getInstance().getUserApi().get_status(answer);
            assertEquals(2, answer.body().data.status);

            // The same settings screen, now as 10002, opens privacy showing 10002's own first
            // option, so the level is kept per user.
            logIn("10002");
            Activity second = tap(settings, settings.findViewById(R.id.mine_item_setting_privacy));
            assertTrue(second.findViewById(R.id.pre_select_image1_layout).isShown());
            assertFalse(second.findViewById(R.id.pre_select_image3_layout).isShown());

            logIn("10001");
            Activity again = tap(settings, settings.findViewById(R.id.mine_item_setting_privacy));
            assertTrue(again.findViewById(R.id.pre_select_image3_layout).isShown());
        } finally {
            // The stand-in keeps the levels for the tests that come after: back to the seed's.
            logIn("10001");
            // The first privacy screen is still open and is used to pick everyone again, the
            // seed's level.
            privacy.findViewById(R.id.all_people_layout).performClick();
            AppDriver.settle(10);
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() throws Exception {
        Activity settings = settings(null);
        Activity about = tap(settings, settings.findViewById(R.id.mine_item_setting_about_us));
        assertEquals("1.4.8", ((TextView) about.findViewById(R.id.label)).getText().toString());
        Activity web = tap(about, about.findViewById(R.id.user_agreement));
        assertTrue(web instanceof WebEntry);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.webview_title_txt)).getText().toString());
        // The WebView is found by type in the decor view, and the URL it last loaded must be the
        // agreement URL from ApiServiceManager.
        assertEquals(ApiServiceManager.getApiAgreementUrl(), shadowOf((WebView) find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void feedbackNeedsALoginAndBothFields() throws Exception {
        Activity settings = settings(null);
        // Logged out, the feedback entry opens the login screen instead.
        assertTrue(tap(settings, settings.findViewById(R.id.mine_item_setting_feed)) instanceof LoginRegisterActivity);
        logIn("10001");
        Activity feedback = tap(settings, settings.findViewById(R.id.mine_item_setting_feed));
        ((EditText) feedback.findViewById(R.id.feedback_content_input)).setText("搜索结果能按时间排序吗");
        feedback.findViewById(R.id.send_layout).performClick();
        AppDriver.settle(10);
        // With only the content filled, sending shows no toast at all: the form is not sent
        // without a contact.
        assertEquals(null, ShadowToast.getLatestToast());
        ((EditText) feedback.findViewById(R.id.contact_input)).setText("xiaoyu@example.com");
        feedback.findViewById(R.id.send_layout).performClick();
        AppDriver.settle(10);
        assertEquals("反馈已提交，感谢你的意见", toast());
    }
}
