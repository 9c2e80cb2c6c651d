/*
 * Loads the hot activities list through the paging base class and turns each response into
 * ActivitiesWrapper rows. All banners are grouped into one leading row, followed by one row per
 * activity.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ActivitiesResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.ActivitiesWrapper;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;

//获取热门活动列表
public class ActivitiesPresenter extends APagenatePresenter<ActivitiesResponse> {

    public ActivitiesPresenter(PagenateContract.IPagenateView activitiesView) {
        super(activitiesView);
    }

    @Override
    void request(PageInfo page, Callback<ApiResponse<ActivitiesResponse>> callback) {
        ApiServiceManager.getInstance().getCommonDataSource().getHotActivities(page,callback);
    }

    @Override
    public boolean isEmptyResult(ApiResponse<ActivitiesResponse> result) {
        // A page counts as empty only when both lists fail StringUtil.isNull. A page with only
        // banners therefore still sets isLoaded and lets the next page advance.
        return result == null || result.data == null || (StringUtil.isNull(result.data.activitiesList)
                && StringUtil.isNull(result.data.bannerList));
    }

    @Override
    public List getListResult(ApiResponse<ActivitiesResponse> result) {
        // result.data is non-null here, because the base class calls this only after checking it.
        List dataList = convertToWrapper(result.data);
        return dataList;
    }

    private List<ActivitiesWrapper> convertToWrapper(ActivitiesResponse result){
        List<ActivitiesWrapper> list = new ArrayList<>();
        // Example: 2 banners and 3 activities give 4 rows, with the banner row first. With no
        // banners the same response gives just the 3 activity rows.
        if(!StringUtil.isNull(result.bannerList)){
            list.add(new ActivitiesWrapper(result.bannerList));
        }
        if(!StringUtil.isNull(result.activitiesList)){
            for (Activities act:result.activitiesList) {
                list.add(new ActivitiesWrapper(act));
            }
        }
        return list;
    }
}
