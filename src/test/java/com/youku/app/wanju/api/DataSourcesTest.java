/*
 * Calls the app's data sources, taken from ApiServiceManager, after StandIn.start() has run before
 * each test. Every call delivers into a StandIn.Answer, and body() supplies the response that the
 * assertions read. The tests cover a paged product list, a follow that shows up in a later read of
 * the follow list, and an unknown video id. The unknown id comes back as an unsuccessful response
 * with an error message rather than as a thrown error.
 */
package com.youku.app.wanju.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.AttentionInfoResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.vo.PageInfo;

import java.util.HashMap;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void aPageOfProductsArrivesWithItsPageInfo() throws Exception {
        StandIn.Answer<ApiResponse<VideosResponse>> answer = new StandIn.Answer<>();
        // Page 1 with 3 items and an empty filter map. A total above 3 shows that the server
        // reports further pages.
        ApiServiceManager.getInstance().getCommonDataSource().getHotProducts(new HashMap<String, Object>(), new PageInfo(1, 3), answer);
        ApiResponse<VideosResponse> response = answer.body();
        assertTrue(response.isSuccess());
        assertEquals(3, response.data.videoInfoList.size());
        assertFalse(response.data.videoInfoList.get(0).getProductId().isEmpty());
        assertEquals(1, response.data.page_info.page_no);
        assertTrue(response.data.page_info.total > 3);
    }

    @Test
    public void aFollowPostedShowsInTheNextRead() throws Exception {
        // Logging in user 10003 makes the follow below act as that user.
        UserInfo me = new UserInfo();
        me.uid = "10003";
        LoginManager.getInstance().setUserInfo(me);
        UserDataSource users = ApiServiceManager.getInstance().getUserApi();

        StandIn.Answer<ApiResponse<AttentionInfoResponse>> follow = new StandIn.Answer<>();
        users.addAttention("10004", follow);
        assertTrue(follow.body().isSuccess());

        StandIn.Answer<ApiResponse<AttentionInfoResponse>> list = new StandIn.Answer<>();
        // Only the first 20 followed users are read, so 10004 has to be on page 1 to count.
        users.getAttentionInfo("10003", new PageInfo(1, 20), list);
        boolean found = false;
        for (UserInfo user : list.body().data.attentionInfoList) {
            // Using |= means one match keeps found true through the rest of the loop.
            found |= "10004".equals(user.uid);
        }
        assertTrue(found);
    }

    @Test
    public void anErrorAnswerReachesTheCallersFailureCheck() throws Exception {
        StandIn.Answer<ApiResponse<com.youku.app.wanju.api.response.VideoDetailResponse>> answer = new StandIn.Answer<>();
        // The id 999999 is expected to be unknown, and the failure arrives as a response that
        // callers check with isSuccess.
        ApiServiceManager.getInstance().getVideoDataSource().getVideoDetail("999999", answer);
        ApiResponse<?> response = answer.body();
        assertFalse(response.isSuccess());
        assertFalse(response.errmsg.isEmpty());
    }
}
