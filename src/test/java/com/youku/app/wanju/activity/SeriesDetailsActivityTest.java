/*
 * Covers the series details screen, which is opened from a video details page through the series
 * entry. The first test logs in as the series' editor (uid 10004) and adds 21 products through the
 * user API, so that the series' hot list needs a second page. It then scrolls to the end of the
 * first page and counts the rows, and its finally block deletes every added product whatever the
 * outcome. The second test rebuilds the series screen from its start intent and recreates it. It
 * then toggles the favorite twice, checking each state through getSeriesDetail for series 3. The
 * After method logs out and drops the uid form field from ApiServiceManager, so no login carries
 * over.
 */
package com.youku.app.wanju.activity;

import static com.youku.app.wanju.activity.VideoDetailsActivityTest.find;
import static com.youku.app.wanju.activity.VideoDetailsActivityTest.openFromHome;
import static com.youku.app.wanju.activity.VideoDetailsActivityTest.tab;
import static com.youku.app.wanju.activity.VideoDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.AddProductResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SeriesResponse;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.manager.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The qualifier fixes the screen at 360 by 640 dp, xhdpi, so the lists these tests scroll are
 * measured at one size on every machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeriesDetailsActivityTest {

    @After
    public void logOut() {
        LoginManager.getInstance().loginOut();
        ApiServiceManager.getInstance().removeStaticFormMap("uid");
    }

    @Test
    public void opensSeriesAndPagesItsProducts() throws Exception {
        // The series' editor posts 21 more products, so its 23 take two pages of 20; they are deleted at the end.
        StandIn.start();
        UserInfo editor = new UserInfo();
        editor.uid = "10004";
        LoginManager.getInstance().setUserInfo(editor);
        List<String> added = new ArrayList<>();
        // The series' 2 products plus these 21 make 23: a first page of 20 and a second page of 3,
        // the 3 that the final assertion adds.
        for (int i = 0; i < 21; i++) {
            UploadInfo upload = new UploadInfo();
            upload.setMid("301");
            upload.setRid("3");
            // Each upload gets its own vid, extra_0 to extra_20, so each add makes a separate
            // product.
            upload.setVid("extra_" + i);
            upload.setTitle("加映" + i);
            upload.setDesc("加映" + i);
            upload.setCover("");
            StandIn.Answer<ApiResponse<AddProductResponse>> answer = new StandIn.Answer<>();
            ApiServiceManager.getInstance().getUserApi().addProduct(upload, answer);
            // Each new product id is kept so the finally block deletes exactly these and nothing
            // from the seed.
            added.add(answer.body().data.xx.id);
        }
        try {
            Activity details = openFromHome(null, "茶餐厅老板");
            text(details, "港式茶餐厅").performClick();
            Activity series = AppDriver.next(details, 50);
            tab(series, "最热");
            ((AppBarLayout) series.findViewById(R.id.app_bar_layout)).setExpanded(false, false);
            // The hot list is the RecyclerView in the view pager that holds an item tagged with a
            // VideoInfo, which passes over other RecyclerViews there that have no video rows.
            RecyclerView hot = (RecyclerView) find(series.findViewById(R.id.viewpager), v -> v instanceof RecyclerView
                    && find(v, item -> item.getTag(R.integer.category_key_data) instanceof VideoInfo) != null);
            // The first page here holds 20; scrolling to its last row is what makes the screen
            // load the next page.
            int firstPage = hot.getAdapter().getItemCount();
            hot.smoothScrollToPosition(firstPage - 1);
            AppDriver.settle(30);
            // 20 + 3 = 23 once the second page is in.
            assertEquals(firstPage + 3, hot.getAdapter().getItemCount());
        } finally {
            for (String id : added) {
                StandIn.Answer<ApiResponse> answer = new StandIn.Answer<>();
                ApiServiceManager.getInstance().getVideoDataSource().deleteProduct(id, answer);
                // Each delete is awaited, so the seed's product count is back before the next test
                // starts.
                answer.await();
            }
        }
    }

    @Test
    public void favoritesSeriesAfterItIsRecreated() throws Exception {
        Activity details = openFromHome("10002", "茶餐厅老板");
        text(details, "港式茶餐厅").performClick();
        AppDriver.settle(20);
        // The intent the details screen started builds a new SeriesDetailsActivity, which is set
        // up and then recreated, so the favorite button is exercised on the recreated instance.
        Activity series = Robolectric.buildActivity(SeriesDetailsActivity.class, shadowOf(details).getNextStartedActivity()).setup().recreate().get();
        AppDriver.settle(10);
        // The first tap must make is_favorite 1 on the server and the second must bring it back to
        // 0, which leaves series 3 as it was seeded.
        for (int favorite : new int[] {1, 0}) {
            series.findViewById(R.id.series_favorite_container).performClick();
            AppDriver.settle(20);
            StandIn.Answer<ApiResponse<SeriesResponse>> answer = new StandIn.Answer<>();
            ApiServiceManager.getInstance().getVideoDataSource().getSeriesDetail(3, answer);
            assertEquals(favorite, answer.body().data.seriesList.get(0).is_favorite);
        }
    }
}
