/*
 * Preview renderer backed by CameraHelper: opening the camera, the preview scale and stopping the
 * camera all go through that helper.
 */
package com.youku.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.youku.camera.camera.CameraHandlerListener;
import com.youku.camera.camera.CameraHelper;

public class CameraRecordRender extends BaseRecordRender {

    public CameraRecordRender(Context context, GLSurfaceView view) {
        super(context, view);
    }

    /**
     * Called on the main thread with the SurfaceTexture and view size from onSurfaceChanged.
     */
    @Override
    protected void openCamera(SurfaceTexture surfaceTexture, int width, int height) {
        CameraHelper.Instance().openCamera(mContext, surfaceTexture, width, height);
    }

    @Override
    protected float getScaleX() {
        return CameraHelper.Instance().getCameraScaleX();
    }

    @Override
    protected float getScaleY() {
        return CameraHelper.Instance().getCameraScaleY();
    }

    /**
     * Handler for CameraHelper's camera thread, taking the same messages as Camera2Handler.
     */
    public static class CameraHandler extends RecordHandler {

        public CameraHandler(Looper looper, CameraHandlerListener listener) {
            super(looper);
        }

        /**
         * Runs on the main thread, posted by RecordHandler on message 1001.
         */
        @Override
        protected void stopCamera() {
            CameraHelper.Instance().stopCamera();
        }
    }
}
