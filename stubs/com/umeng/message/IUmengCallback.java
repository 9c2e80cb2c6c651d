package com.umeng.message;

/** Stand-in for the push SDK's enable/disable callback. */
public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
