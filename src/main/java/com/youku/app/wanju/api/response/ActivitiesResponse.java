/*
 * Paged payload that pairs the activity list from msg_list with the banners from banner_list.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.db.model.Banner;

import java.util.List;

public class ActivitiesResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<Activities> activitiesList;

    @SerializedName("banner_list")
    public List<Banner> bannerList;

}
