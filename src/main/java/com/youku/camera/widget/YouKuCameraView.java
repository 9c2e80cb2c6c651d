/*
 * Hosts camera preview on an OpenGL ES 2.0 surface that also feeds the encoder. At construction it
 * chooses between the Camera2-based renderer and the legacy one, according to
 * CameraCheckUtils.isCamera2(). Exactly one renderer is created and installed. Every later call
 * (resume, pause, recording toggle, encoder config) branches on the same flag and forwards to that
 * renderer or to the matching helper singleton.
 */
package com.youku.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.youku.camera.camera.Camera2Helper;
import com.youku.camera.camera.CameraCheckUtils;
import com.youku.camera.camera.CameraHelper;
import com.youku.camera.encoder.EncoderConfig;

/**
 *
 * AutoFitGLSurfaceView 用于摄像头预览和专门作为输入Encoder的界面
 *
 */
public class YouKuCameraView extends AutoFitGLSurfaceView {

    private Camera2RecordRender mCamera2RecordRender;
    private CameraRecordRender mCameraRecordRender;
    /**
     * True when Camera2 is unavailable. Both constructors set it before init(), which reads it to
     * pick the renderer, so it must never be assigned after init.
     */
    private boolean bUnder21Level = false;

    public YouKuCameraView(Context context) {
        super(context);
        bUnder21Level = !CameraCheckUtils.isCamera2();
        init(context);
    }

    public YouKuCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bUnder21Level = !CameraCheckUtils.isCamera2();
        init(context);
    }

    private void init(Context context) {
        setEGLContextClientVersion(2);
        if (!bUnder21Level) {
            mCamera2RecordRender = new Camera2RecordRender(context.getApplicationContext(), this);
            setRenderer(mCamera2RecordRender);
        } else {
            mCameraRecordRender = new CameraRecordRender(context.getApplicationContext(), this);
            setRenderer(mCameraRecordRender);
        }
        // Frames are drawn only when a render is requested, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!bUnder21Level) {
            if (null != mCamera2RecordRender) mCamera2RecordRender.onResume();
        } else {
            if (null != mCameraRecordRender) mCameraRecordRender.onResume();
        }
    }

    @Override
    public void onPause() {
        // The camera helper is paused first. The renderer's pause notice is then queued to run on
        // the GL thread, and it is queued before super.onPause() pauses that thread.
        if (!bUnder21Level) {
            Camera2Helper.Instance().onPause();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (null != mCamera2RecordRender) mCamera2RecordRender.notifyPausing();
                }
            });
        } else {
            CameraHelper.Instance().onPause();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (null != mCameraRecordRender) mCameraRecordRender.notifyPausing();
                }
            });
        }
        super.onPause();
    }

    /**
     * This is not a lifecycle override. The owner must call it explicitly to release the helper
     * singleton for the active camera API.
     */
    public void onDestroy() {
        if (!bUnder21Level) {
            Camera2Helper.Instance().onDestroy();
        } else {
            CameraHelper.Instance().onDestroy();
        }
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        if (!bUnder21Level) {
            if (null != mCamera2RecordRender)
                mCamera2RecordRender.setRecordingEnabled(recordingEnabled);
        } else {
            if (null != mCameraRecordRender) mCameraRecordRender.setRecordingEnabled(recordingEnabled);
        }
    }

    public void setEncoderConfig(EncoderConfig config) {
        if (!bUnder21Level) {
            if (null != mCamera2RecordRender) mCamera2RecordRender.setEncoderConfig(config);
        } else {
            if (null != mCameraRecordRender) mCameraRecordRender.setEncoderConfig(config);
        }
    }

}
