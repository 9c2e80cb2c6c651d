/*
 * Paged list of users from msg_list, along with a single follow_id and its follow_status.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.UserInfo;

import java.util.List;

public class AttentionInfoResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<UserInfo> attentionInfoList;

    public String follow_id;
    public int follow_status;

}
