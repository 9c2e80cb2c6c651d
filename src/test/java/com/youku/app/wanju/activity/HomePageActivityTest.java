/*
 * Drives the home screen under Robolectric on a fixed 360 by 640 dp screen. Each test sets the
 * signed-in user through the LoginManager singleton, launches the app with AppDriver and takes the
 * home activity it opens. It then clicks bottom-navigation tabs and compares what each fragment
 * renders with what the same API calls return when the test makes them directly through
 * StandIn.Answer callbacks. The helpers keep no state of their own; the login singleton, the main
 * looper and Robolectric's dialog and toast records carry state from step to step. Replies arrive
 * on real threads, so checks first wait with AppDriver.settle or until.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.AttentionInfoResponse;
import com.youku.app.wanju.api.response.LoginResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.fragment.IndexFragment;
import com.youku.app.wanju.fragment.MineFragment;
import com.youku.app.wanju.fragment.RecommendFragment;
import com.youku.app.wanju.fragment.SubscribeFragment;
import com.youku.app.wanju.guide.AppGuideDialog;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.app.wanju.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomePageActivityTest {

    /**
     * Sets only the uid on a fresh UserInfo and hands it to the LoginManager singleton, so a home
     * activity launched afterwards works as that user; no server call is made here.
     */
    private static void logIn(String uid) {
        UserInfo me = new UserInfo();
        me.uid = uid;
        LoginManager.getInstance().setUserInfo(me);
    }

    /** A user of the stand-in's that no other test shares, made through the app's login call. */
    private static void newUser(String uid) throws Exception {
        StandIn.start();
        StandIn.Answer<ApiResponse<LoginResponse>> made = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getUserApi().login(uid, uid, "", made);
        // Reading the body waits for the login reply, as the tests rely on elsewhere when they
        // read an answer right after the call; the account then exists before logIn switches the
        // app to it, and the reply itself is discarded.
        made.body();
        logIn(uid);
    }

    /**
     * AppDriver.next returns the activity the launch leads to, waiting with a limit of 100; the
     * cast throws ClassCastException if that activity is not the home screen.
     */
    private static HomePageActivity home() throws Exception {
        return (HomePageActivity) AppDriver.next(AppDriver.launch(), 100);
    }

    /**
     * Searches only inside the bottom navigation layout, so the small ids the tests pass (2, 3 and
     * 4, which the asserts map to pager pages 1, 2 and 3) resolve to tab views and not to other
     * views with the same id.
     */
    private static View tab(Activity home, int id) {
        return home.findViewById(R.id.bottom_navigation_layout).findViewById(id);
    }

    /**
     * Returns the root view of the first attached fragment of the given type, or null if none is
     * attached, in which case callers such as texts fail with NullPointerException.
     */
    private static View page(HomePageActivity home, Class<?> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Depth-first walk in child order that collects each non-empty TextView text; a view that is
     * not VISIBLE is skipped together with its whole subtree, but views scrolled off screen are
     * still counted.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            // The instanceof test in the loop condition makes the loop run zero times for a view
            // that is not a group.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static List<String> texts(View view) {
        return texts(view, new ArrayList<String>());
    }

    /** Lets real time pass for the network, running what is due on the main looper, until done. */
    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Draws the tab into an offscreen bitmap and counts circles through ShadowCanvas, so any
     * circle the tab paints counts as the point; Math.max keeps both sizes at least 1 because
     * createBitmap rejects a zero size, as a tab has before layout.
     */
    private static boolean redPointDrawn(View tab) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, tab.getWidth()), Math.max(1, tab.getHeight()), Bitmap.Config.ARGB_8888));
        tab.draw(canvas);
        return ((ShadowCanvas) Shadow.extract(canvas)).getCirclePaintHistoryCount() > 0;
    }

    @Test
    public void eachTabShowsItsListFromTheServer() throws Exception {
        logIn("10001");
        HomePageActivity home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.index_vpager_layout);
        // The index page is the one shown at launch, so it is read without clicking a tab.
        List<String> index = texts(page(home, IndexFragment.class));
        assertTrue(index.contains("夏日配音大赛"));
        assertTrue(index.contains("推荐配音达人"));
        assertTrue(index.contains("编辑推荐"));

        tab(home, 2).performClick();
        AppDriver.settle(10);
        assertEquals(1, pager.getCurrentItem());
        // Fetches the ranked products directly, page 1 with 50 items, to have the expected
        // descriptions.
        StandIn.Answer<ApiResponse<VideosResponse>> ranked = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getCommonDataSource().getRankProducts(new PageInfo(1, 50), ranked);
        List<String> cards = texts(page(home, RecommendFragment.class));
        // retainAll keeps only card texts that are ranked descriptions, so the check passes when
        // at least one card shows one of them, in any order.
        cards.retainAll(descs(ranked.body().data.videoInfoList));
        assertFalse(cards.isEmpty());

        tab(home, 3).performClick();
        AppDriver.settle(10);
        assertEquals(2, pager.getCurrentItem());
        StandIn.Answer<ApiResponse<VideosResponse>> feed = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getCommonDataSource().getMySubscribeProducts(new PageInfo(1, 20), feed);
        // Only the first item of the subscription feed, fetched directly as page 1 of 20, is
        // checked for.
        assertTrue(texts(page(home, SubscribeFragment.class)).contains(feed.body().data.videoInfoList.get(0).desc));

        tab(home, 4).performClick();
        AppDriver.settle(10);
        assertEquals(3, pager.getCurrentItem());
        StandIn.Answer<ApiResponse<UserInfo>> me = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getUserApi().getUserInfo("10001", me);
        View mine = page(home, MineFragment.class);
        // The profile is compared with getUserInfo for the same uid; the product count must be
        // shown as its plain decimal string.
        assertEquals(me.body().data.nickName, ((TextView) mine.findViewById(R.id.mine_user_name)).getText().toString());
        assertEquals(String.valueOf(me.body().data.product_count), ((TextView) mine.findViewById(R.id.mine_text_products)).getText().toString());
    }

    /**
     * Collects each video's desc in list order; a null desc is kept as null.
     */
    private static List<String> descs(List<VideoInfo> videos) {
        List<String> descs = new ArrayList<>();
        for (VideoInfo video : videos) {
            descs.add(video.desc);
        }
        return descs;
    }

    @Test
    public void pullToRefreshAndLoadMoreFetchTheNextPage() throws Exception {
        // A fresh user, so the subscription feed holds only what this test adds.
        newUser("h5-feed");
        // Favoriting before the home screen launches makes the series part of the first load.
        favorite("1");
        HomePageActivity home = home();
        tab(home, 3).performClick();
        AppDriver.settle(10);
        XRecyclerView list = (XRecyclerView) page(home, SubscribeFragment.class).findViewById(R.id.standard_recycleview);
        // refresh header, the three works of series 1, footer
        assertEquals(5, list.getAdapter().getItemCount());

        // Scrolling to the footer and then reporting the idle state by hand is what makes the list
        // start loading more; settle lets the scroll lay out first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.settle(2);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(list.isLoadingMore());
        until(() -> !list.isLoadingMore());
        // The count stays at 5 because the second page brings no items.
        assertEquals(5, list.getAdapter().getItemCount());
        // page 2 is empty: the footer says so below the last item
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.settle(2);
        assertTrue(texts(list).contains("没有更多了"));

        // Added after the first page was loaded, so only a refresh can bring it in.
        favorite("3");
        list.scrollToPosition(0);
        AppDriver.settle(2);
        // A synthetic drag from y 100 to 600 in 20 px steps, every event stamped with the same
        // time; the assert right after requires this 500 px pull to start a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 600; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(list.isLoadingRefresh());
        until(() -> !list.isLoadingRefresh());
        // series 3's two works came with the first page again
        assertEquals(7, list.getAdapter().getItemCount());
        // The end-of-list text from the footer is gone once the refresh has reloaded the first
        // page.
        assertFalse(texts(list).contains("没有更多了"));
    }

    /**
     * Adds the series to the signed-in user's favorites through the API and fails the test at once
     * if the reply is not a success.
     */
    private static void favorite(String seriesId) throws Exception {
        StandIn.Answer<ApiResponse> answer = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getUserApi().addRepoFavorite(seriesId, answer);
        assertTrue(answer.body().isSuccess());
    }

    @Test
    public void theRedPointShowsWhenTheServerReportsNewMessages() throws Exception {
        // Two fresh users; after these calls the fan is the one signed in, so the follow below
        // comes from the fan.
        newUser("h5-star");
        newUser("h5-fan");
        StandIn.Answer<ApiResponse<AttentionInfoResponse>> follow = new StandIn.Answer<>();
        ApiServiceManager.getInstance().getUserApi().addAttention("h5-star", follow);
        assertTrue(follow.body().isSuccess());
        // Switching to the followed user makes the home screen load that user's messages and
        // counters.
        logIn("h5-star");

        HomePageActivity home = home();
        // a new fan and the unread welcome message; nothing new from followed users
        assertTrue(redPointDrawn(tab(home, 4)));
        // Tab 3 is the subscription tab, tab 4 the Mine tab, as the first test shows through the
        // pager pages.
        assertFalse(redPointDrawn(tab(home, 3)));
        View mine = page(home, MineFragment.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_item_red_point_comments).getVisibility());
        // The follower tip counts the single new fan.
        assertEquals("+1", ((TextView) mine.findViewById(R.id.mine_text_followers_tips)).getText().toString());
    }

    @Test
    public void theFirstRunGuideShowsOnce() throws Exception {
        // The first launch in a test shows the guide as the latest dialog.
        home();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AppGuideDialog);
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.lead_layout).performClick();
        assertFalse(guide.isShowing());

        // A second launch; counting every dialog shown across both launches means a second guide
        // would make the count 2.
        home();
        int guides = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            guides += dialog instanceof AppGuideDialog ? 1 : 0;
        }
        assertEquals(1, guides);
    }

    @Test
    public void theUpdateCheckSaysThereIsNoNewerVersionOrOffersTheServersOne() throws Exception {
        logIn("10001");
        HomePageActivity home = home();
        // the server names 19, the installed version: nothing offered
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The settings screen is reached from the Mine page's settings item and taken with
        // AppDriver.next.
        tab(home, 4).performClick();
        AppDriver.settle(10);
        page(home, MineFragment.class).findViewById(R.id.mine_item_setting_count).performClick();
        Activity settings = AppDriver.next(home, 5);
        settings.findViewById(R.id.mine_item_setting_checkupdate).performClick();
        // The update check answers through a toast, so the test waits until one appears.
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已经是最新版本啦~", ShadowToast.getTextOfLatestToast());

        // Lowering the installed versionCode in Robolectric's package manager to 18, below the 19
        // the server names, makes the same check offer the update.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 18;
        settings.findViewById(R.id.mine_item_setting_checkupdate).performClick();
        // The offer is an AlertDialog whose title names the server's version.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("发现新版本 1.4.8", shadowOf(offer).getTitle().toString());
    }
}

