/*
 * Paged list of blacklisted users, read from the msg_list key.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.BlackUser;

import java.util.List;

public class BlackListResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<BlackUser> userInfoList;

}
