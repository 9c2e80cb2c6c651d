/*
 * Paged list of user messages, read from the msg_list key.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.vo.UserMessage;

import java.util.List;

public class MessageResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<UserMessage> messageList;

}
