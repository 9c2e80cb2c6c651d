/*
 * Carries one API reply: a numeric error code, an error message and a payload of type T.
 */
package com.youku.libumeng.api.response;

/**
 * API返回response对象
 */
public class ApiResponse<T> {
    public int errno;

    public String errmsg;

    public T data;

    @Override
    public String toString() {
        return super.toString() + "[error=" + errno + ", errmsg=" + errmsg + "]extends=";
    }

}
