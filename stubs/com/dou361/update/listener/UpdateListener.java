package com.dou361.update.listener;

/** Stand-in for the update library's check result when there is nothing to offer. */
public interface UpdateListener {
    void noUpdate();

    void onCheckError(int code, String errorMsg);
}
