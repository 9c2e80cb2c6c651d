/*
 * Exercises the logged-in user's pages from the home screen's fourth tab: the own and other users'
 * pages, following, profile and head image editing, the blacklist, favourites, messages, the task
 * center and the activity list. setUp logs in 10001, starts the home activity and opens that tab.
 * The helpers tap a view and take the next activity, find rows and text views by their shown text,
 * wait for a condition and hand finished screens' results back to their starters. Tests that
 * change server data undo it in a finally block through updateUser, cancelAttention or
 * addProductFavorite, so later tests meet the seeded state.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.vo.TaskHeader;
import com.youku.app.wanju.widget.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's own pages, reached from the home screen's "mine" tab, logged in as a seeded user. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        UserInfo me = new UserInfo();
        me.uid = "10001";
        LoginManager.getInstance().setUserInfo(me);
        home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
        home.findViewById(4).performClick(); // the fourth tab, 我的
        AppDriver.settle(10);
    }

    private Activity tap(Activity on, View view) throws Exception {
        view.performClick();
        return AppDriver.next(on, 200);
    }

    /** The list row (a RecyclerView's child) showing the given text. */
    private static View row(Activity a, String text) {
        // The text must be shown somewhere, or text returns null and the climb fails; from the
        // match it climbs until the parent is a RecyclerView, giving the whole row.
        View v = text(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Lets time pass until the condition holds (answers that take several requests). */
    private static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 settle(1) steps; the condition may still be false then, so each caller
        // asserts it again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppDriver.settle(1);
        }
    }

    /** The TextView showing the given text. */
    private static TextView text(View root, String text) {
        // Only a shown view whose whole text equals the given one matches; hidden views with the
        // same text are passed over.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null while no toast has been shown, so settleUntil can poll it before any toast
        // appears.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Puts the profile back as the seed has it, for the tests that come after. */
    private static void restore(UserInfo before) throws Exception {
        StandIn.Answer<ApiResponse> answer = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getUserApi().updateUser(before, answer);
        // Awaited, so the profile is back on the server before the next test starts.
        answer.await();
    }

    /** Ends an activity the way its starter sees it: the result goes back to the starter. */
    private static void returnResult(Activity from, Activity to) {
        // The finishing activity's result code and intent go to the starter against the intent
        // that started it.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void ownPageOffersEditAndAnotherUsersPageOffersFollow() throws Exception {
        Activity own = tap(home, home.findViewById(R.id.mine_user_name_container));
        assertEquals("10001", ((TextView) own.findViewById(R.id.user_id)).getText().toString());
        assertTrue(own.findViewById(R.id.ucenter_edit_user).isShown());

        // Tapping the avatar on that row opens another user's page, which shows mutual follow and
        // no edit button.
        Activity other = tap(own, row(own, "电影台词收藏家").findViewById(R.id.mine_user_thumbs));
        assertEquals("阿哲", ((TextView) other.findViewById(R.id.ucenter_nick_name)).getText().toString());
        assertEquals("互相关注", ((TextView) other.findViewById(R.id.ucenter_attention_btn)).getText().toString());
        assertFalse(other.findViewById(R.id.ucenter_edit_user).isShown());
    }

    @Test
    public void followAndUnfollowFromAUsersPage() throws Exception {
        Activity find = tap(home, home.findViewById(R.id.mine_item_addfavorite_count));
        Activity page = tap(find, row(find, "粤语配音练习中").findViewById(R.id.mine_user_thumbs));
        TextView button = page.findViewById(R.id.ucenter_attention_btn);
        assertEquals("关注", button.getText().toString());
        button.performClick();
        // Following turns the button into mutual follow, and unfollowing turns it back, each after
        // waiting for the answer.
        settleUntil(() -> "互相关注".equals(button.getText().toString()));
        assertEquals("互相关注", button.getText().toString());
        button.performClick();
        settleUntil(() -> "关注".equals(button.getText().toString()));
        assertEquals("关注", button.getText().toString());
    }

    @Test
    public void editProfileSavesEveryFieldAndRefusesAnEmptyNickname() throws Exception {
        Activity own = tap(home, home.findViewById(R.id.mine_user_name_container));
        // The profile is cloned before editing, so restore can write it back.
        UserInfo before = (UserInfo) LoginManager.getInstance().getUserInfo().clone();
        Activity edit = tap(own, own.findViewById(R.id.ucenter_edit_user));
        try {
            EditText nick = edit.findViewById(R.id.mine_edit_nick_name);
            // An empty nickname must be refused with a toast, and the edit screen stays open.
            nick.setText("");
            edit.findViewById(R.id.ucenter_edit_save).performClick();
            assertEquals("昵称不能为空", toast());
            assertFalse(edit.isFinishing());

            nick.setText("小鱼新名字");
            ((EditText) edit.findViewById(R.id.mine_edit_des_text)).setText("新的签名");
            edit.findViewById(R.id.boy).performClick();
            edit.findViewById(R.id.mine_item_edit_age).performClick();
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            WheelView year = wheels(picker).get(0);
            // The year wheel moves five items back from where it opens.
            year.setCurrentItem(year.getCurrentItem() - 5);
            text(picker, "确定").performClick();
            edit.findViewById(R.id.mine_item_edit_address).performClick();
            picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Item 18 of the first wheel; the assertion below expects the location this gives
            // after confirming.
            wheels(picker).get(0).setCurrentItem(18);
            text(picker, "确定").performClick();
            edit.findViewById(R.id.ucenter_edit_save).performClick();
            // Saving sends the profile and the edit screen finishes after the answer.
            settleUntil(edit::isFinishing);

            returnResult(edit, own);
            UserInfo saved = LoginManager.getInstance().getUserInfo();
            // Joining the five fields with | puts all of them in one assertion, gender 1 being the
            // boy choice.
            assertEquals("小鱼新名字|新的签名|1|1990-06-01|广东省-广州市",
                    saved.nickName + "|" + saved.info + "|" + saved.gender + "|" + saved.birthday + "|" + saved.location);
            assertTrue(AppDriver.visibleTexts(own).containsAll(Arrays.asList("小鱼新名字", "新的签名", "男", "广东省-广州市")));
        } finally {
            restore(before);
        }
    }

    private static List<WheelView> wheels(View root) {
        List<WheelView> found = new ArrayList<>();
        if (root instanceof WheelView) {
            found.add((WheelView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(wheels(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void headImageFromAPictureIsUploadedAndSaved() throws Exception {
        // Read permission is granted before the album choice, which reads external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        Activity own = tap(home, home.findViewById(R.id.mine_user_name_container));
        UserInfo before = (UserInfo) LoginManager.getInstance().getUserInfo().clone();
        Activity edit = tap(own, own.findViewById(R.id.ucenter_edit_user));
        try {
            edit.findViewById(R.id.mine_item_edit_avatar).performClick();
            text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
            File picture = new File(Environment.getExternalStorageDirectory(), "face.png");
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A 200 by 200 PNG in external storage is the picture the pick returns.
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Returning the file's URI as the pick result makes the screen start a crop request.
            shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
            Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // No crop activity runs, so the picture is copied to the EXTRA_OUTPUT path the crop
            // would write before RESULT_OK is reported.
            Files.copy(picture.toPath(), new File(cropped.getPath()).toPath());
            shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
            edit.findViewById(R.id.ucenter_edit_save).performClick();
            settleUntil(edit::isFinishing);

            returnResult(edit, own);
            String avatar = LoginManager.getInstance().getUserInfo().avatar;
            // After saving, the avatar is a server path under /files/upload/.
            assertTrue(avatar, avatar.contains("/files/upload/"));
        } finally {
            restore(before);
        }
    }

    @Test
    public void findPeopleToFollowAndFollowFromTheList() throws Exception {
        Activity find = tap(home, home.findViewById(R.id.mine_item_addfavorite_count));
        // The row's button starts unfollowed.
        TextView button = row(find, "素材编辑，每周更新").findViewById(R.id.ucenter_attention_btn);
        assertEquals("关注", button.getText().toString());
        try {
            ((View) button.getParent()).performClick();
            // Following from the list changes the row's button to followed.
            settleUntil(() -> "已关注".equals(button.getText().toString()));
            assertEquals("已关注", button.getText().toString());
        } finally {
            StandIn.Answer<ApiResponse> undo = new StandIn.Answer<>();
            // The follow is undone by uid 10004, the user that row shows.
            ApiServiceManager.getInstance().getUserApi().cancelAttention("10004", undo);
            undo.await();
        }
    }

    @Test
    public void blockAUserFromTheirPageAndUnblockFromTheBlacklist() throws Exception {
        Activity find = tap(home, home.findViewById(R.id.mine_item_addfavorite_count));
        Activity page = tap(find, row(find, "素材编辑，每周更新").findViewById(R.id.mine_user_thumbs));
        page.findViewById(R.id.mine_item_setting_more).performClick();
        // The block entry is in the page's more menu dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ucenter_blacklist_btn).performClick();
        settleUntil(() -> "已加入黑名单".equals(toast()));
        assertEquals("已加入黑名单", toast());

        Activity settings = tap(home, home.findViewById(R.id.mine_item_setting_count));
        Activity privacy = tap(settings, settings.findViewById(R.id.mine_item_setting_privacy));
        Activity blacklist = tap(privacy, privacy.findViewById(R.id.to_blacklist));
        View row = row(blacklist, "老王讲故事");
        // Unblocking from the blacklist row shows its add button again.
        row.findViewById(R.id.clearup_layout).performClick();
        settleUntil(() -> "解除黑名单成功".equals(toast()));
        assertEquals("解除黑名单成功", toast());
        assertTrue(row.findViewById(R.id.addto_blacklist_layout).isShown());
    }

    @Test
    public void blockingAUserTheServerNoLongerHasLeavesThemUnblocked() throws Exception {
        UserInfo gone = new UserInfo();
        gone.uid = "19999";
        // uid 19999 is not a user the server has, so blocking fails and the menu still offers
        // blocking.
        UCenterHomePageActivity.launch(home, gone);
        Activity page = AppDriver.next(home, 50);
        page.findViewById(R.id.mine_item_setting_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ucenter_blacklist_btn).performClick();
        settleUntil(() -> "加入黑名单失败".equals(toast()));
        assertEquals("加入黑名单失败", toast());
        page.findViewById(R.id.mine_item_setting_more).performClick();
        assertEquals("加入黑名单", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ucenter_blacklist_btn)).getText().toString());
    }

    @Test
    public void removeOneFavouriteThenAllTheRest() throws Exception {
        Activity favourites = tap(home, home.findViewById(R.id.mine_item_favorite_count));
        View page = favourites.getWindow().getDecorView();
        try {
            favourites.findViewById(R.id.favorite_edit).performClick();
            // One favourite is removed by its row's delete and the other stays.
            row(favourites, "老王亲自上阵").findViewById(R.id.txt_del).performClick();
            settleUntil(() -> text(page, "老王亲自上阵") == null);
            assertNotNull(text(page, "这段台词我练了一百遍"));

            favourites.findViewById(R.id.favorite_edit).performClick();
            // Deleting all asks for confirmation; afterwards the edit label reads manage again.
            favourites.findViewById(R.id.favorite_delete_text).performClick();
            text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
            settleUntil(() -> text(page, "这段台词我练了一百遍") == null);
            assertNull(text(page, "这段台词我练了一百遍"));
            assertEquals("管理", ((TextView) favourites.findViewById(R.id.favorite_edit)).getText().toString());
        } finally {
            // Products 1002 and 1007 are made favourites again for the tests that come after.
            for (String id : new String[] {"1002", "1007"}) {
                StandIn.Answer<ApiResponse> undo = new StandIn.Answer<>();
                ApiServiceManager.getInstance().getUserApi().addProductFavorite(id, undo);
                undo.await();
            }
        }
    }

    @Test
    public void readingInteractionsAndMessagesClearsTheRedPoint() throws Exception {
        View redPoint = home.findViewById(R.id.mine_item_red_point_comments);
        assertTrue(redPoint.isShown());
        Activity messages = tap(home, home.findViewById(R.id.mine_item_comments_count));
        assertNotNull(text(messages.getWindow().getDecorView(), "夏日配音大赛开始报名啦"));
        // Each pair is a category row and a text that must appear on its page; after all three are
        // opened the red point goes away.
        String[][] seen = {{"收到的赞", "赞了你的作品"}, {"评论", "求出至尊宝版本"}, {"@我的", "团团好可爱，@小鱼配音 也来配一段"}};
        for (String[] category : seen) {
            Activity interact = tap(messages, row(messages, category[0]));
            assertNotNull(category[0], text(interact.getWindow().getDecorView(), category[1]));
        }
        settleUntil(() -> !redPoint.isShown());
        assertFalse(redPoint.isShown());
    }

    @Test
    public void signInOnTheTaskCenterAddsPointsAndATaskLeadsToItsPage() throws Exception {
        UserInfo other = new UserInfo();
        other.uid = "10004"; // a user no other test signs in today
        LoginManager.getInstance().setUserInfo(other);
        Activity tasks = tap(home, home.findViewById(R.id.mine_item_task_count));
        View list = tasks.getWindow().getDecorView();
        // Points are read from the header row's TaskHeader tag, a string parsed as an int.
        int points = Integer.parseInt(((TaskHeader) row(tasks, "做任务赚积分").getTag()).points);

        // a double tap: the second sign-in of the day is refused and is not shown as done
        for (int i = 0; i < 2; i++) {
            text(list, "签到").performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.task_sign_cover2).performClick();
        }
        // A sign-in adds 5, e.g. 120 becomes 125.
        settleUntil(() -> text(list, String.valueOf(points + 5)) != null);
        assertNotNull(text(list, String.valueOf(points + 5)));
        AppDriver.settle(10);
        long done = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(t -> "签到成功".equals(((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString())).count();
        // Two taps yet only one success toast.
        assertEquals(1, done);
        // Once signed in, the sign-in button no longer shows.
        assertNull(text(list, "签到"));
        assertNotNull(text(row(tasks, "每天发布一个配音作品"), "未完成"));

        Activity task = tap(tasks, text(row(tasks, "每天发布一个配音作品"), "去完成"));
        assertEquals(InteractionWebViewActivity.class, task.getClass());
        // The task leads to a web page whose URL ends /page/task/2.
        assertTrue(task.getIntent().getStringExtra("KEY_EXTRA_URL").endsWith("/page/task/2"));
    }

    @Test
    public void openAnActivityFromTheList() throws Exception {
        Activity list = tap(home, home.findViewById(R.id.mine_item_activity_count));
        // The activity row shows the in-progress state.
        assertNotNull(text(row(list, "用你的声音演绎经典"), "进行中"));
        Activity page = tap(list, row(list, "用你的声音演绎经典"));
        assertEquals(InteractionWebViewActivity.class, page.getClass());
        assertTrue(AppDriver.visibleTexts(page).contains("夏日配音大赛"));
    }
}
