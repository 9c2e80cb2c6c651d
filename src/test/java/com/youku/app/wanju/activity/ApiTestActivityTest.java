/*
 * Drives the API test screen as a logged-in user and checks what its buttons log. The user and
 * profile are set before the screen starts and reset in finally. Log lines are gathered from
 * Robolectric's log shadow and matched by prefix.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The developers' API test screen (no screen opens it): each button fires its call and logs what came back. */
@RunWith(RobolectricTestRunner.class)
public class ApiTestActivityTest {

    /**
     * Gathers each captured log message in order, regardless of tag, so that assertions can match
     * on prefixes.
     */
    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void eachButtonFiresItsCallAndLogsTheOutcome() throws Exception {
        // The API host must be up before any button fires a request.
        StandIn.start();
        UserInfo me = new UserInfo();
        me.uid = "10001";
        me.auth_token = "token-10001";
        // The user is set before the screen starts so that its requests carry this uid and token.
        LoginManager.getInstance().setUserInfo(me);
        YoukuApplication.getInstance().initProfile(true);
        try {
            Activity screen = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ApiTestActivity.class));

            screen.findViewById(R.id.login_btn_sns_get).performClick();
            screen.findViewById(R.id.login_btn_sns_logout).performClick();
            screen.findViewById(R.id.login_btn_cms).performClick();
            // Answers arrive on the main looper, and 20 steps of 100 ms let all three calls answer
            // before the log is read.
            AppDriver.settle(20);
            List<String> lines = logged();
            // Both SNS buttons log through onLoginResponse, so exactly two such lines with error 0
            // are expected.
            assertEquals(2, lines.stream().filter(l -> l.startsWith("onLoginResponse: ") && l.contains("[error=0")).count());
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("login_btn_cms: ") && l.contains("[error=0")));

            screen.findViewById(R.id.login_btn_sns_update).performClick();
            // The update button changes the nickname on the held UserInfo at once, with no
            // settling.
            assertTrue(me.nickName.startsWith("OOXX_"));
            screen.findViewById(R.id.login_btn_home).performClick();
            assertTrue(AppDriver.next(screen, 50) instanceof HomePageActivity);
        } finally {
            // This runs even when an assertion fails, so the profile state does not carry over to
            // other tests in the JVM.
            YoukuApplication.getInstance().initProfile(false);
        }
    }
}
