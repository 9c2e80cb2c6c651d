/*
 * Search result where the user, material, repository and product keys each wrap their own
 * ApiResponse, so every section has its own errno and data.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;

public class SearchResponse {

    @SerializedName("user")
    public ApiResponse<AttentionInfoResponse> attentionInfoResponse;

    @SerializedName("material")
    public ApiResponse<MaterialResponse> materialResponse;

    @SerializedName("repository")
    public ApiResponse<SeriesResponse> seriesResponse;

    @SerializedName("product")
    public ApiResponse<VideosResponse> videosResponse;

}
