/*
 * Holds the access token and client id and secret returned for cloud access.
 */
package com.youku.app.wanju.api.response;

public class CloudTokenResponse {

    public String access_token;
    public String client_id;
    public String client_secret;

}
