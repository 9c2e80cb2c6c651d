/*
 * Drives the report screen end to end under Robolectric. setUp logs in user 10001 and starts the
 * home activity. The one test reaches the report screen once through another user's page menu, and
 * three more times through ReportActivity.launch with key=value parameters for a product or a
 * comment. The send helper chooses a reason row, types a text, submits and returns the toast it
 * gets. It also checks that the send button is disabled before both are set and enabled after. The
 * last case uses comment_id 999, which gets the failure toast and leaves the screen open.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reporting a user, a product or a comment: a reason and a text, sent to the API host. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * The activity every report screen is started from; each report screen is then taken through
     * AppDriver.next(home, 50).
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        UserInfo me = new UserInfo();
        me.uid = "10001";
        // The login is set before the home activity starts, so the home screen comes up already
        // logged in.
        LoginManager.getInstance().setUserInfo(me);
        home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
    }

    /**
     * Reads the R.id.toast_text view inside the latest toast's own view, so it only works once a
     * toast has been shown.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Picks the reason at the given row, writes the text and sends; returns the toast. */
    private static String send(Activity report, int reason, String text) throws Exception {
        // Send must start disabled, which checks that a fresh report screen has neither a reason
        // nor a text preset.
        TextView send = report.findViewById(R.id.common_head_btn_right);
        assertFalse(send.isEnabled());
        ListView reasons = report.findViewById(R.id.report_listview);
        // The row is taken as the visible child at that index, so the list must already be laid
        // out; the index is passed as both position and id, e.g. 3 for the fourth reason.
        reasons.performItemClick(reasons.getChildAt(reason), reason, reason);
        ((EditText) report.findViewById(R.id.report_edittext)).setText(text);
        assertTrue(send.isEnabled());
        send.performClick();
        // Gives the request and its answer time before the toast is read.
        AppDriver.settle(20);
        return toast();
    }

    @Test
    public void aUserAProductOrACommentIsReportedWithAReason() throws Exception {
        // User 10002's page is reached from home; the report screen opens from its more menu and
        // the dialog's report button.
        UCenterHomePageActivity.launch(home, "10002");
        Activity page = AppDriver.next(home, 50);
        page.findViewById(R.id.mine_item_setting_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ucenter_report_btn).performClick();
        Activity report = AppDriver.next(page, 50);
        assertEquals("举报成功，我们会尽快处理", send(report, 3, "骂人"));
        // A successful report finishes the report screen by itself.
        assertTrue(report.isFinishing());

        ReportActivity.launch(home, ReportActivity.REPORT_TYPE_PRODUCT, new String[]{"product_id=1002"});
        assertEquals("举报成功，我们会尽快处理", send(AppDriver.next(home, 50), 0, "广告"));

        // A comment report carries both its product id and its comment id.
        ReportActivity.launch(home, ReportActivity.REPORT_TYPE_COMMENT, new String[]{"product_id=1001", "comment_id=5001"});
        assertEquals("举报成功，我们会尽快处理", send(AppDriver.next(home, 50), 4, "刷屏"));

        ReportActivity.launch(home, ReportActivity.REPORT_TYPE_COMMENT, new String[]{"product_id=1001", "comment_id=999"});
        report = AppDriver.next(home, 50);
        assertEquals("举报失败", send(report, 4, "刷屏"));
        // On failure the screen does not finish.
        assertFalse(report.isFinishing());
    }
}
