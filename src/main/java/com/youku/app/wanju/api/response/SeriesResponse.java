/*
 * Paged list of series, read from the msg_list key.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.Series;

import java.util.List;

public class SeriesResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<Series> seriesList;

}
