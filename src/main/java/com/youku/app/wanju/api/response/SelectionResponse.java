/*
 * Maps the data key to a SelectionListResponse.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;

public class SelectionResponse {

    @SerializedName("data")
    public SelectionListResponse selection;

}
