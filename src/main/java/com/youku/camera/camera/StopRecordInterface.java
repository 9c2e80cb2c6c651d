/*
 * Told once a recording ends whether its file was written.
 */
package com.youku.camera.camera;

public interface StopRecordInterface {
    void onSuccess();

    void onFail();
}
