/*
 * Maps the img_url key to an image URL.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;

public class ImgResponse {

    @SerializedName("img_url")
    public String imgUrl;
    
}
