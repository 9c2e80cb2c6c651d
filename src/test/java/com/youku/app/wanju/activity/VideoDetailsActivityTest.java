/*
 * Drives the app under Robolectric on a fixed 360x640dp xhdpi screen, from launch through the home
 * list into the video details screen, and checks playback, full-screen rotation, the details text,
 * comments, and product likes and favorites. The helpers share one pattern: search the decor view
 * tree for a shown view that matches a predicate, click it, then call AppDriver.settle so
 * responses and UI updates land before asserting. onServer asks the API data source for a
 * product's detail again, so a test can check the backend state its action changed and not only
 * the screen. home seeds a user into the LoginManager singleton, and logOut clears it after each
 * test.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.VideoDetailResponse;
import com.youku.app.wanju.db.model.CommentInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.player.controller.VideoControllerView;
import com.youku.app.wanju.widget.NavigationItemLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A product opened from home: it plays, shows its details and comments, and takes likes, favorites and comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoDetailsActivityTest {

    /** Logs out as the app does, so the next test starts without a user. */
    @After
    public void logOut() {
        // Also drops the "uid" entry from the API manager's static form map, so no user id from
        // this test is left there for the next one.
        LoginManager.getInstance().loginOut();
        ApiServiceManager.getInstance().removeStaticFormMap("uid");
    }

    /**
     * Depth-first search that checks a parent before its children and returns the first match in
     * child order. isShown is tested first, so a hidden view and its whole subtree are skipped.
     * Returns null when nothing matches.
     */
    public static View find(View v, Predicate<View> p) {
        if (!v.isShown()) return null;
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    public static View text(Activity a, String text) {
        // Matches the whole text exactly, so a label that only contains the given string is not
        // found and the result is null.
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Home, as the given seeded user (or none). */
    public static Activity home(String uid) throws Exception {
        // The user is set before launch, so the app already sees it when its screens start.
        // Passing null sets nothing, and leaves any user already stored in place.
        if (uid != null) {
            UserInfo user = new UserInfo();
            user.uid = uid;
            LoginManager.getInstance().setUserInfo(user);
        }
        return AppDriver.next(AppDriver.launch(), 100);
    }

    /** Taps the product with this title in the home list; its details screen is the next activity. */
    static void tapOnHome(Activity home, String title) throws Exception {
        // A RecyclerView binds only the rows near the screen. The loop therefore scrolls to each
        // position and settles before searching, and it matches rows by the VideoInfo stored in
        // the category_key_data tag. If no row's title matches after every position, it fails with
        // an AssertionError.
        RecyclerView list = (RecyclerView) find(home.getWindow().getDecorView(), v -> v.getId() == R.id.standard_recycleview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.settle(1);
            View item = find(list, v -> v.getTag(R.integer.category_key_data) instanceof VideoInfo
                    && title.equals(((VideoInfo) v.getTag(R.integer.category_key_data)).title));
            if (item != null) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no " + title + " on home");
    }

    /** Taps the tab (home's bottom bar, a series' pages) with this title. */
    public static void tab(Activity activity, String title) throws Exception {
        View tab = text(activity, title);
        // Climbs from the label to its enclosing NavigationItemLayout. A label that is missing, or
        // not inside such a layout, makes this loop throw instead of returning.
        while (!(tab instanceof NavigationItemLayout)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        AppDriver.settle(20);
    }

    public static Activity openFromHome(String uid, String title) throws Exception {
        Activity home = home(uid);
        tapOnHome(home, title);
        // The details screen is the activity that home starts after the tap.
        return AppDriver.next(home, 50);
    }

    static View comment(Activity details, int viewId, String content) {
        // Comment views are found by id and by the CommentInfo in their tag. The same content can
        // therefore target different parts of one comment row: left_layout for the row, like_text
        // for its like count.
        return find(details.getWindow().getDecorView(), v -> v.getId() == viewId
                && v.getTag() instanceof CommentInfo && content.equals(((CommentInfo) v.getTag()).content));
    }

    /** Picks an item of the bottom menu that is showing. */
    static void choose(String item) throws Exception {
        // One settle step lets the menu dialog appear before the latest dialog is searched.
        AppDriver.settle(1);
        ListView menu = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // The row is the parent of the matching label. It is clicked through performItemClick with
        // its real position, so the list's item listener runs as on a tap. An item that is not
        // listed gives a NullPointerException here.
        View row = (View) find(menu, v -> v instanceof TextView && item.equals(((TextView) v).getText().toString())).getParent();
        menu.performItemClick(row, menu.getPositionForView(row), 0);
        AppDriver.settle(20);
    }

    /**
     * Fills the comment input and presses confirm. The input must already be open, for example
     * after tapping comment_layout or choosing reply.
     */
    static void send(Activity details, String content) throws Exception {
        ((EditText) details.findViewById(R.id.edit_text_content)).setText(content);
        details.findViewById(R.id.edit_btn_confirm).performClick();
        AppDriver.settle(20);
    }

    /**
     * Reads the first entry of detailList from the response handed to answer, so the value
     * reflects the server's current state and not the screen's.
     */
    static VideoInfo onServer(String productId) throws Exception {
        StandIn.Answer<ApiResponse<VideoDetailResponse>> answer = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getVideoDataSource().getVideoDetail(productId, answer);
        return answer.body().data.detailList.get(0);
    }

    /** The player's controller texts, shown or not: back, title, position, duration, full screen, error, replay. */
    public static List<String> player(Activity activity) throws Exception {
        ViewGroup controller = (ViewGroup) find(activity.getWindow().getDecorView(), v -> v instanceof VideoControllerView);
        // Child 1 of the controller is its bottom bar. If it is hidden, one tap on the controller
        // shows it, so the texts read reflect a visible bar.
        if (!controller.getChildAt(1).isShown()) {
            controller.performClick();
            AppDriver.settle(1);
        }
        List<String> texts = new ArrayList<>();
        collect(controller, texts);
        return texts;
    }

    /**
     * Collects texts in tree order, like find, but without the isShown check. This keeps the index
     * of each text stable whether or not a label is visible.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** Taps a button of the player's bottom bar: 0 play/pause, 4 full screen. */
    static void tapPlayer(Activity activity, int button) {
        // Indexes into the bottom bar without first making it shown.
        ViewGroup controller = (ViewGroup) find(activity.getWindow().getDecorView(), v -> v instanceof VideoControllerView);
        ((ViewGroup) controller.getChildAt(1)).getChildAt(button).performClick();
    }

    @Test
    public void playsPausesAndSeeksFromHome() throws Exception {
        // Before play, the position reads 00:00. After about 35 settle steps of play it reads
        // 00:03 against a length of 00:15.
        Activity details = openFromHome(null, "我来配紫霞");
        assertEquals("00:00", player(details).get(2));
        tapPlayer(details, 0);
        AppDriver.settle(35);
        assertEquals(Arrays.asList("我来配紫霞", "00:03", "00:15"), player(details).subList(1, 4));

        // A second tap pauses. The position stays at 00:03 through 20 more settle steps.
        tapPlayer(details, 0);
        AppDriver.settle(20);
        assertEquals("00:03", player(details).get(2));

        // Replays a drag through the bar's own listener: start tracking, set progress, stop
        // tracking. The stop is where the seek takes effect. The expected 00:09 is three fifths of
        // 00:15.
        SeekBar bar = (SeekBar) find(details.getWindow().getDecorView(), v -> v instanceof SeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(600);
        drag.onStopTrackingTouch(bar);
        AppDriver.settle(5);
        assertEquals("00:09", player(details).get(2));
    }

    @Test
    public void playsAnotherProductToItsOwnLength() throws Exception {
        // Playing to the end leaves position and length both at 00:12, and the controller offers
        // the replay label.
        Activity details = openFromHome(null, "悟空头疼记");
        tapPlayer(details, 0);
        AppDriver.settle(130);
        List<String> texts = player(details);
        assertEquals(Arrays.asList("00:12", "00:12"), texts.subList(2, 4));
        assertTrue(texts.contains("重新播放"));
    }

    @Test
    public void goesFullScreenAndBackWhilePlaying() throws Exception {
        Activity home = home(null);
        tapOnHome(home, "我来配紫霞");
        // The activity is built from home's started intent with its own controller rather than
        // through AppDriver.next. This lets the test drive configurationChange itself.
        ActivityController<VideoDetailsActivity> rotating = Robolectric.buildActivity(VideoDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        VideoDetailsActivity details = rotating.get();
        AppDriver.settle(10);
        tapPlayer(details, 0);
        AppDriver.settle(25);
        View player = details.findViewById(R.id.player_layout);

        // The full-screen button only requests sensor landscape. Robolectric does not rotate by
        // itself, so the test switches qualifiers and applies the change by hand.
        tapPlayer(details, 4);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, details.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        rotating.configurationChange();
        AppDriver.settle(20);
        // The same instance after the change shows the activity handles rotation without being
        // recreated. In landscape, the player fills the window's height.
        assertSame(details, rotating.get());
        assertEquals(details.getWindow().getDecorView().getHeight(), player.getHeight());
        assertEquals(Arrays.asList("00:04", "00:15", "退出全屏"), player(details).subList(2, 5));

        // Back while in full screen returns to portrait instead of finishing the screen.
        details.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, details.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        rotating.configurationChange();
        AppDriver.settle(10);
        assertFalse(details.isFinishing());
        // In portrait, the player is 16:9. For example, a 720px width gives 720 * 9 / 16 = 405px
        // of height, with integer division.
        assertEquals(player.getWidth() * 9 / 16, player.getHeight());
        assertEquals(Arrays.asList("00:05", "00:15", "全屏"), player(details).subList(2, 5));
    }

    @Test
    public void showsItsDetails() throws Exception {
        List<String> texts = AppDriver.visibleTexts(openFromHome(null, "我来配紫霞"));
        assertTrue(texts.containsAll(Arrays.asList("小鱼配音", "第一次尝试古装角色", "紫霞", "西游奇缘", "城墙上的告白")));
    }

    @Test
    public void listsCommentsNewestFirstWithReplies() throws Exception {
        // Both comments must be on screen. The newer one must come first, and not at index 0.
        List<String> texts = AppDriver.visibleTexts(openFromHome(null, "我来配紫霞"));
        int newest = texts.indexOf("求出至尊宝版本");
        int older = texts.indexOf("紫霞的语气好像！");
        assertTrue(newest > 0 && newest < older);
        // A reply shows directly below its comment as "name : text".
        assertEquals("小鱼配音 : 谢谢，练了好久", texts.get(older + 1));
    }

    @Test
    public void addsComment() throws Exception {
        // Product 1003 is taken as the one opened here. Its comment count on the server must rise
        // to 1 along with the on-screen count.
        Activity details = openFromHome("10001", "悟空头疼记");
        details.findViewById(R.id.comment_layout).performClick();
        send(details, "猴哥好样的");
        assertNotNull(comment(details, R.id.left_layout, "猴哥好样的"));
        assertEquals("1", ((TextView) details.findViewById(R.id.comment_count)).getText().toString());
        assertEquals(1, onServer("1003").comments);
    }

    @Test
    public void repliesToComment() throws Exception {
        // Tapping a comment row opens the bottom menu, and picking reply opens the input. The
        // reply appears as the current user's name, then " : ", then the text.
        Activity details = openFromHome("10003", "至尊宝的告白");
        comment(details, R.id.left_layout, "太有感情了").performClick();
        choose("回复");
        send(details, "同感");
        assertTrue(AppDriver.visibleTexts(details).contains("萌萌哒 : 同感"));
    }

    @Test
    public void deletesOwnComment() throws Exception {
        // The test posts its own comment first, so the delete menu item applies to a comment of
        // this user. The delete then needs a confirm dialog before anything is removed.
        Activity details = openFromHome("10003", "圆圆也要吃");
        details.findViewById(R.id.comment_layout).performClick();
        send(details, "发错了");
        comment(details, R.id.left_layout, "发错了").performClick();
        choose("删除");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof Button && "确定".equals(((Button) v).getText().toString())).performClick();
        AppDriver.settle(20);
        assertNull(comment(details, R.id.left_layout, "发错了"));
        assertEquals(0, onServer("1008").comments);
    }

    @Test
    public void likesComment() throws Exception {
        // The expected "2" takes the comment's like count before the tap to be 1.
        Activity details = openFromHome("10003", "至尊宝的告白");
        comment(details, R.id.like_text, "太有感情了").performClick();
        AppDriver.settle(20);
        assertEquals("2", ((TextView) comment(details, R.id.like_text, "太有感情了")).getText().toString());
    }

    @Test
    public void reportsComment() throws Exception {
        // Reporting opens a separate screen. The reason at position 3 is picked with 3 as position
        // and id, and the screen finishes once the report is sent.
        Activity details = openFromHome("10002", "我来配紫霞");
        comment(details, R.id.left_layout, "求出至尊宝版本").performClick();
        choose("举报");
        Activity report = AppDriver.next(details, 10);
        ListView reasons = (ListView) report.findViewById(R.id.report_listview);
        reasons.performItemClick(reasons.getChildAt(3), 3, 3);
        ((EditText) report.findViewById(R.id.report_edittext)).setText("骂人");
        text(report, "发送").performClick();
        AppDriver.settle(20);
        assertTrue(report.isFinishing());
    }

    @Test
    public void likesAndUnlikesProduct() throws Exception {
        // The first tap sets is_like on the server. The second tap reverses it and brings the like
        // count back to 0.
        Activity details = openFromHome("10004", "粤语冻柠茶");
        details.findViewById(R.id.like_layout).performClick();
        AppDriver.settle(20);
        assertEquals("1", ((TextView) details.findViewById(R.id.like_count)).getText().toString());
        assertEquals(1, onServer("1006").is_like);

        details.findViewById(R.id.like_layout).performClick();
        AppDriver.settle(20);
        assertEquals("0", ((TextView) details.findViewById(R.id.like_count)).getText().toString());
        assertEquals(0, onServer("1006").likes);
    }

    @Test
    public void favoritesAndUnfavoritesProduct() throws Exception {
        // Favoriting goes through the more menu. The menu then offers the undo label, and the
        // server's is_favorite flag follows each choice.
        Activity details = openFromHome("10002", "粤语冻柠茶");
        details.findViewById(R.id.more_layout).performClick();
        choose("收藏");
        assertEquals(1, onServer("1006").is_favorite);

        details.findViewById(R.id.more_layout).performClick();
        choose("取消收藏");
        assertEquals(0, onServer("1006").is_favorite);
    }
}
