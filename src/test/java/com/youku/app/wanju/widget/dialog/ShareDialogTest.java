/*
 * Shares from the share sheet on a video's details page and from the popup shown after an upload.
 * For each platform it checks the intent started, the toast shown for the result sent back and the
 * share task's progress, read again from the server. Only installed packages get an intent, and
 * the fifth button's package is not installed, so its share ends at once with the failure toast.
 * After each test every stored upload is deleted.
 */
package com.youku.app.wanju.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.activity.VideoDetailsActivityTest;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.TaskCenterResponse;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.ormlite.UploadInfoDao;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.manager.UploadManager;
import com.youku.app.wanju.manager.upload.AliOSSUploadManagerTest;
import com.youku.app.wanju.manager.upload.IUploadManager;
import com.youku.app.wanju.vo.TaskInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing to the platforms the share sheet offers: each answer reaches the screen, each success the share task. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @After
    public void tearDown() throws Exception {
        // Deletes every stored upload, including the one the popup test creates, so the next test
        // starts with none.
        UploadInfoDao uploads = new UploadInfoDao(RuntimeEnvironment.getApplication());
        uploads.delete(uploads.queryAll("id", true));
    }

    /** QQ and WeChat are installed, Weibo is not: its share fails at once. */
    @Test
    public void aProductIsSharedToEachPlatform() throws Exception {
        AppDriver.installApp("com.tencent.mobileqq");
        AppDriver.installApp("com.tencent.mm");
        Activity details = VideoDetailsActivityTest.openFromHome("10003", "我来配紫霞");
        // Read before sharing, since progress may already be above zero and stops at 3, as the
        // final min shows.
        int before = shareTaskProgress();
        // The four arrays are parallel: index i gives the button, the package expected to receive
        // the intent (null when nothing is started), the result code sent back and the expected
        // toast.
        int[] buttons = {R.id.ucenter_share_qq, R.id.ucenter_share_qqzone, R.id.ucenter_share_wx, R.id.ucenter_share_wxq, R.id.ucenter_share_sina};
        String[] apps = {"com.tencent.mobileqq", "com.tencent.mobileqq", "com.tencent.mm", "com.tencent.mm", null};
        // The last code is never sent, because its package entry is null and no activity is
        // started for it.
        int[] answers = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_FIRST_USER, 0};
        String[] toasts = {"分享成功", "取消分享", "分享成功", "分享失败", "分享失败"};
        for (int i = 0; i < buttons.length; i++) {
            // The share layout is looked up among shown views only, so a hidden view with the same
            // id is passed over.
            shown(details.getWindow().getDecorView(), R.id.share_layout).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            if (apps[i] != null) {
                ShadowActivity.IntentForResult share = shadowOf(details).getNextStartedActivityForResult();
                assertEquals(apps[i], share.intent.getComponent().getPackageName());
                assertEquals("分享自 小鱼配音 的玩剧作品", share.intent.getStringExtra("text"));
                // RESULT_OK leads to the success toast, RESULT_CANCELED to the cancel toast and
                // RESULT_FIRST_USER to the failure toast, as the toasts array expects.
                shadowOf(details).receiveResult(share.intent, answers[i], null);
            }
            AppDriver.settle(10);
            assertEquals(toasts[i], toast());
        }
        // Two of the five answers are RESULT_OK, so the task gains two, capped at 3: starting at 0
        // it ends at 2, starting at 2 it ends at 3.
        assertEquals(Math.min(3, before + 2), shareTaskProgress());
    }

    @Test
    public void aFinishedDubbingIsSharedFromThePopupItsUploadShows() throws Exception {
        AppDriver.installApp("com.tencent.mm");
        UserInfo me = new UserInfo();
        me.uid = "10002";
        LoginManager.getInstance().setUserInfo(me);
        AliOSSUploadManagerTest.freshManager();
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        int before = shareTaskProgress();
        AliOSSUploadManagerTest.network(ConnectivityManager.TYPE_WIFI);
        UploadInfo info = AliOSSUploadManagerTest.exported("dub.mp4", 64 * 1024, "http://127.0.0.1/c.jpg");
        info.setDesc("我的告白配音");
        UploadManager.getInstance().upload(new IUploadManager.UploadTask(info));
        PopupWindow popup = null;
        // The popup shows only once the upload has run; this polls up to 300 settle steps, and if
        // it never shows, popup stays null and the next line throws.
        for (int i = 0; i < 300 && (popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) == null; i++) {
            AppDriver.settle(1);
        }
        RecyclerView platforms = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerview);
        // The popup's list is not laid out by itself; measuring 1080 wide and at most 300 tall,
        // then laying out, creates the view holders that the lookup by position needs.
        platforms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        platforms.layout(0, 0, 1080, platforms.getMeasuredHeight());
        assertEquals(5, platforms.getAdapter().getItemCount());
        // The item at position 2 of the five is the one whose name is checked below.
        View weChat = platforms.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("微信", ((TextView) weChat.findViewById(R.id.txt_name)).getText().toString());
        weChat.performClick();

        ShadowActivity.IntentForResult share = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.tencent.mm", share.intent.getComponent().getPackageName());
        assertEquals("我的告白配音", share.intent.getStringExtra("title"));
        assertEquals("分享自 阿哲 的玩剧作品", share.intent.getStringExtra("text"));
        shadowOf(home).receiveResult(share.intent, Activity.RESULT_OK, null);
        AppDriver.settle(10);
        assertEquals("分享成功", toast());
        // One successful share here, so progress rises by one, capped at 3.
        assertEquals(Math.min(3, before + 1), shareTaskProgress());
    }

    private static String toast() {
        // Reads the text view inside the latest toast's custom layout; if no toast has been shown,
        // this throws instead of returning.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Today's progress of the share task, as the server counts it for the user logged in. */
    private static int shareTaskProgress() throws Exception {
        StandIn.Answer<ApiResponse<TaskCenterResponse>> answer = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getTaskDataSource().getTasks(null, answer);
        for (TaskInfo task : answer.body().data.taskHeaders.get(0).taskList) {
            if (task.type == 103) {
                return task.progress.progress;
            }
        }
        throw new AssertionError("no share task");
    }

    /**
     * Depth-first search that checks a view before its children and returns the first view with
     * the id that is shown; a view that is not a ViewGroup ends the loop at once, and null means
     * no match.
     */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
