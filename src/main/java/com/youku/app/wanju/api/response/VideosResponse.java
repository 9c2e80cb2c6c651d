/*
 * Paged list of videos from msg_list, with the activities list read from the activities key.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.db.model.VideoInfo;

import java.util.List;

public class VideosResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<VideoInfo> videoInfoList;

    @SerializedName("activities")
    public List<Activities> activitiesList;

}
