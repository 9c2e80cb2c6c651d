/*
 * Paged list of interactions, read from the msg_list key.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.InteractInfo;

import java.util.List;

public class InteractResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<InteractInfo> likeInfoList;

}
