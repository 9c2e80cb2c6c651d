/*
 * Payload holding the blacklist_uid returned after a blacklist add or delete.
 */
package com.youku.app.wanju.api.response;

public class AddDelBlackListResponse {

    public String blacklist_uid;
}
