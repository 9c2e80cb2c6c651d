/*
 * Video detail list from msg_list; it carries no page_info, since it does not extend
 * PageInfoResponse.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.VideoInfo;

import java.util.List;

public class VideoDetailResponse {
    @SerializedName("msg_list")
    public List<VideoInfo> detailList;
}
