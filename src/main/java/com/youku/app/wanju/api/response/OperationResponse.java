/*
 * Paged list of operation models, read from the msg_list key.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.OperationModel;

import java.util.List;

public class OperationResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<OperationModel> operationModelList;


}
