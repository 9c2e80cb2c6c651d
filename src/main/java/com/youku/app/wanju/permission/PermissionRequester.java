/*
 * Requests Android permissions under a request code; the listener gets that code back with one
 * grant result per permission.
 */
package com.youku.app.wanju.permission;

import android.support.annotation.NonNull;

public interface PermissionRequester {

    void requestPermissions(@NonNull String[] permissions, int requestCode, PermissionListener listener);

    interface PermissionListener {
        void onPermissionsRequestResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
