/*
 * Paged list of task headers, read from the msg_list key.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.vo.TaskHeader;

import java.util.List;

public class TaskCenterResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<TaskHeader> taskHeaders;

}
