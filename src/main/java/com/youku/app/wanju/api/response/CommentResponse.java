/*
 * Envelope subclass that carries an id and the comments in msg_list; addComment receives it as its
 * data.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.CommentInfo;

import java.util.List;

public class CommentResponse extends ApiResponse {

    public int id;
    @SerializedName("msg_list")
    public List<CommentInfo> commentInfoList;

}
