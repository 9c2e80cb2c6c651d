/*
 * Payload whose data object carries the id and link of a product.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;

public class AddProductResponse {

    @SerializedName("data")
    public XXX xx;

    public static class XXX{
        public String id;
        public String link;
    }
}
