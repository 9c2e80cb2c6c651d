/*
 * Sends camera and recording commands to one of two helpers, chosen once when the singleton is
 * built. Camera2Helper is used when CameraCheckUtils allows Camera2, and CameraHelper otherwise.
 * Recording starts through a helper message. Stopping calls TextureMovieEncoder first and then
 * queues the helper's stop message. Preview size lookups are turned into CameraSize and saved as
 * the helper's size override.
 */
package com.youku.camera.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Size;

import com.youku.camera.encoder.EncoderConfig;
import com.youku.camera.encoder.TextureMovieEncoder;

import java.io.File;

public class CameraController {
    /**
     * volatile, so double-checked locking in getInstance publishes a fully constructed instance.
     */
    private static volatile CameraController sInstance;

    private CameraController() {
        // When true, the older CameraHelper is used. This value overrides the field initializer
        // below and never changes afterwards.
        mIsUseCamera = !CameraCheckUtils.isCamera2();
    }

    private boolean mIsUseCamera = false;

    public static CameraController getInstance() {
        if (sInstance == null) {
            synchronized (CameraController.class) {
                if (sInstance == null) {
                    sInstance = new CameraController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Clears any saved preview size override, so the next session uses the size the helper
     * computes.
     */
    public void initialize(Context applicationContext) {
        TextureMovieEncoder.initialize(applicationContext);
        if (!mIsUseCamera) {
            Camera2Helper.Instance().setUseCameraSize(null);
        } else {
            CameraHelper.Instance().setUseCameraSize(null);
        }
    }

    public boolean isRecording() {
        return TextureMovieEncoder.getInstance().isRecording();
    }

    /**
     * Queues an asynchronous stop on the helper's thread; it does nothing if that thread is not
     * running.
     */
    public void stopCamera() {
        if (!mIsUseCamera) {
            Camera2Helper.Instance().sendStopCameraMsg();
        } else {
            CameraHelper.Instance().sendStopCameraMsg();
        }
    }

    public void changeCamera(Context ctx) {
        if (!mIsUseCamera) {
            Camera2Helper.Instance().changeCamera(ctx);
        } else {
            CameraHelper.Instance().changeCamera(ctx);
        }
    }

    public void startRecord(File outputfile, int width, int height) {
        EncoderConfig config = new EncoderConfig(outputfile, width, height, 2000000);
        if (!mIsUseCamera) {
            Camera2Helper.Instance().sendStartRecordMsg(config);
        } else {
            CameraHelper.Instance().sendStartRecordMsg(config);
        }

    }

    public void stopRecordImmediately() {
        if (!mIsUseCamera) {
            TextureMovieEncoder.getInstance().stopRecordImmediately();
            Camera2Helper.Instance().sendStopRecordMsg();
        } else {
            TextureMovieEncoder.getInstance().stopRecordImmediately();
            CameraHelper.Instance().sendStopRecordMsg();
        }
    }

    public void stopRecord(StopRecordInterface listener) {
        if (!mIsUseCamera) {
            TextureMovieEncoder.getInstance().stopRecording(listener);
            Camera2Helper.Instance().sendStopRecordMsg();
        } else {
            TextureMovieEncoder.getInstance().stopRecording(listener);
            CameraHelper.Instance().sendStopRecordMsg();
        }
    }

    /**
     * Clamps to 0..1, so the zoom factors range from 1 to 2. For example, -0.2 becomes 0 and 1.5
     * becomes 1.
     */
    public void scaleCamera(float scare) {
        if (scare < 0) {
            scare = 0.f;
        } else if (scare > 1.0f) {
            scare = 1.f;
        }
        if (!mIsUseCamera) {
            Camera2Helper.Instance().scaleCamera(scare);
        } else {
            CameraHelper.Instance().scaleCamera(scare);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraSize getSuitablePreViewSize(Context ctx, float width, float height) {
        CameraSize size = null;
        if (!mIsUseCamera) {
            Size cs = Camera2Helper.Instance().getSuitablePreViewSize(ctx, width, height);
            if (null != cs) {
                size = new CameraSize(cs.getWidth(), cs.getHeight());
                Camera2Helper.Instance().setUseCameraSize(cs);
            }
        } else {
            Camera.Size cs = CameraHelper.Instance().getSuitablePreViewSize(width, height);
            if (null != cs) {
                CameraHelper.Instance().setUseCameraSize(cs);
                size = new CameraSize(cs.width, cs.height);
            }
        }
        return size;
    }

    public class CameraSize {
        public int height;
        public int width;

        /**
         * The constructor takes height first and width second.
         */
        public CameraSize(int h, int w) {
            height = h;
            width = w;
        }
    }
}
