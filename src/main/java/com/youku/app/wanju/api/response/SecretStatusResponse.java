/*
 * Wraps one status flag for whether a secret exists.
 */
package com.youku.app.wanju.api.response;

public class SecretStatusResponse {

    /**
     * 秘密是否存在，0-不存在，1-存在。
     */
    public int status;

}
