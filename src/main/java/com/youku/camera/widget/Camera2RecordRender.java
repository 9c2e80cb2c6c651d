/*
 * Preview renderer backed by Camera2Helper: opening the camera, the preview scale and stopping the
 * camera all go through that helper.
 */
package com.youku.camera.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Looper;

import com.youku.camera.camera.Camera2Helper;
import com.youku.camera.camera.CameraHandlerListener;

/**
 * Marked for API 21, where the Camera2 API starts.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2RecordRender extends BaseRecordRender {

    public Camera2RecordRender(Context context, GLSurfaceView view) {
        super(context, view);
    }

    @Override
    public void onResume() {
        // Re-registers this renderer as sCurrent before the helper resumes.
        super.onResume();
        Camera2Helper.Instance().onResume();
    }

    @Override
    protected void openCamera(SurfaceTexture surfaceTexture, int width, int height) {
        Camera2Helper.Instance().openCamera(mContext, surfaceTexture, width, height);
    }

    /**
     * The preview quad's scale, read on every drawn frame.
     */
    @Override
    protected float getScaleX() {
        return Camera2Helper.Instance().getCameraScaleX();
    }

    @Override
    protected float getScaleY() {
        return Camera2Helper.Instance().getCameraScaleY();
    }

    /**
     * Handler of Camera2Helper's camera thread.
     */
    public static class Camera2Handler extends RecordHandler {

        public Camera2Handler(Looper looper, CameraHandlerListener listener) {
            super(looper);
        }

        /**
         * Runs on the main thread, posted by RecordHandler on message 1001.
         */
        @Override
        protected void stopCamera() {
            Camera2Helper.Instance().stopCamera();
        }
    }
}
