/*
 * Paged list of collected videos, read from the msg_list key.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.ItemVideo;

import java.util.List;

public class CollectionVideosResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<ItemVideo> videoInfoList;

}
