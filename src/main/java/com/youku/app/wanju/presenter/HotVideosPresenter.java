/*
 * Loads pages of hot videos from the shared data source and passes each page to a paging view.
 * Both load methods take a filter map as the first condition and share the pageInfo field, which
 * each response with data replaces with the server's page info. Activity entries in the response
 * are wrapped as VideoInfo items and placed before the videos. A non-success HTTP reply reaches
 * the view as (null, null), a missing body or data as (null, Throwable), and a network failure as
 * (null, t).
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotVideosPresenter implements PagenateContract.IPagenatePresenter {

    private PagenateContract.IPagenateView hotVideosView;

    /**
     * Starts at page 1 with 20 items per page, and is replaced by the server's page info after
     * each response that has data.
     */
    public PageInfo pageInfo;

    public HotVideosPresenter(PagenateContract.IPagenateView hotVideosView) {
        this.hotVideosView = hotVideosView;

        pageInfo = new PageInfo(1, 20);
    }

    @Override
    public void start() {
        // Method intended to be empty.
    }


    /**
     * Wraps each Activities in a new VideoInfo with only its activities field set, and returns
     * null rather than an empty list when StringUtil.isNull holds for the input.
     */
    private List<VideoInfo> packingActivities(List<Activities> activitiesList) {
        List<VideoInfo> result = null;
        if (!StringUtil.isNull(activitiesList)) {
            result = new ArrayList();
            for (Activities activities : activitiesList) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.activities = activities;
                result.add(videoInfo);
            }
        }
        return result;
    }

    private void loadHotVideos(Map<String, Object> filterMap, PageInfo page) {

        ApiServiceManager.getInstance().getCommonDataSource().
                getHotProducts(filterMap, page, new Callback<ApiResponse<VideosResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
                        if (response.isSuccessful()) {
                            ApiResponse<VideosResponse> videoListResponse = response.body();
                            if (videoListResponse != null && videoListResponse.data != null) {

                                // The server's page info replaces the local one, and isLoaded is
                                // set only when the page has videos, so loadNextPage advances only
                                // after such a page.
                                pageInfo = videoListResponse.data.page_info;
                                if(!StringUtil.isNull(videoListResponse.data.videoInfoList)) {
                                    pageInfo.isLoaded = true;
                                }

                                //处理后端返回额activities内视频数据
                                List<Activities> list = videoListResponse.data.activitiesList;
                                List<VideoInfo> activitiesList = packingActivities(list);

                                List<VideoInfo> videoList = videoListResponse.data.videoInfoList;
                                // Activity items go first. For example, 2 activities and 5 videos
                                // give 7 items, and 2 activities with no videos give just the 2
                                // activity items.
                                if (!StringUtil.isNull(activitiesList)) {
                                    if (!StringUtil.isNull(videoList)) {
                                        videoList.addAll(0, activitiesList);
                                    } else {
                                        videoList = activitiesList;
                                    }
                                }
                                hotVideosView.onLoadComplete(videoList, null);

                            } else {
                                hotVideosView.onLoadComplete(null, new Throwable());
                            }
                        } else {
                            hotVideosView.onLoadComplete(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {
                        hotVideosView.onLoadComplete(null, t);
                    }
                });

    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public void loadNextPage(Object... condition) {
        // The page advances only if the last response was marked loaded; otherwise the same page
        // is requested again.
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }
        // condition[0] is cast without a check, so callers must pass a Map as the first argument.
        loadHotVideos((Map<String, Object>) condition[0], pageInfo);
    }

    @Override
    public void loadFirstPage(Object... condition) {
        // The page is reset before the request, so a refresh always starts from the first page.
        pageInfo.resetPage();
        loadHotVideos((Map<String, Object>) condition[0], pageInfo);
    }
}
