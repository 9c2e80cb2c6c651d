/*
 * Maps the is_new flag from a login reply.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("is_new")
    public int is_new;

}
