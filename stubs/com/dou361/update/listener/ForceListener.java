package com.dou361.update.listener;

/** Stand-in for the update library's answer when the user turns an offered update down. */
public interface ForceListener {
    void onUserCancel(boolean isForce);
}
