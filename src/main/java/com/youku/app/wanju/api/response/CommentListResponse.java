/*
 * Paged comment list from msg_list, together with an integer id sent by the server.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.CommentInfo;

import java.util.List;

public class CommentListResponse extends PageInfoResponse {

    public int id;
    @SerializedName("msg_list")
    public List<CommentInfo> commentInfoList;

}
