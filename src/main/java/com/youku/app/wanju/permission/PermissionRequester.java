package com.youku.app.wanju.permission;

import android.support.annotation.NonNull;

/**
 * Something (an activity or fragment) that can ask the system for permissions on behalf of a
 * helper and pass the result back to it.
 */
public interface PermissionRequester {

    void requestPermissions(@NonNull String[] permissions, int requestCode, PermissionListener listener);

    interface PermissionListener {
        void onPermissionsRequestResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
