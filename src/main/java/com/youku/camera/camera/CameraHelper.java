/*
 * Drives one legacy android.hardware.Camera through a shared instance: picking a lens by facing,
 * choosing a preview size, setting focus and display rotation, and previewing into a
 * SurfaceTexture. openCamera releases any open camera and starts a background HandlerThread whose
 * CameraRecordRender.CameraHandler receives the messages that the send methods and scaleCamera
 * post only while a thread runs. stopCamera undoes this in order: drop pending messages, release
 * the camera, join the thread.
 */
package com.youku.camera.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.youku.camera.encoder.EncoderConfig;
import com.youku.camera.encoder.TextureMovieEncoder;
import com.youku.camera.widget.CameraRecordRender;
import com.youku.youkubase.R;

import java.io.IOException;
import java.util.List;

public class CameraHelper {
    /**
     * Created lazily by Instance; nCameraId and the zoom factors outlive stopCamera and are reset
     * to their defaults only by onDestroy.
     */
    private static CameraHelper mCameraHelper;

    /**
     * CameraInfo facing of the lens in use; changeCamera toggles it and onDestroy resets it.
     */
    private int nCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Camera mCamera;
    private Camera.Size mTempSize;
    /**
     * Last surface and size passed to openCamera, reused by changeCamera; stopCamera clears the
     * surface.
     */
    private SurfaceTexture mSurfaceTexture;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Created by startBackgroundThread and cleared by stopBackgroundThread after the join, so a
     * null handler means no thread is running.
     */
    private HandlerThread mBackgroundThread;
    private CameraRecordRender.CameraHandler mBackgroundHandler;
    /**
     * Zoom factors, 1 meaning no zoom; scaleCamera sets both to 1 plus its argument.
     */
    private float nCameraScaleX = 1.f;
    private float nCameraScaleY = 1.f;

    public static CameraHelper Instance() {
        if (mCameraHelper == null) {
            mCameraHelper = new CameraHelper();
        }
        return mCameraHelper;
    }

    /**
     * Takes effect on the next openCamera, replacing chooseSize; null returns to the automatic
     * choice.
     */
    public void setUseCameraSize(Camera.Size size) {
        mTempSize = size;
    }

    /**
     * Index of the first camera with the given facing, or -1.
     */
    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The preview size of the current lens whose width/height is closest to height/width (camera
     * sizes are landscape), among sizes at most 500 px narrower than width. Opens the lens for the
     * query when it is not open; returns null when it cannot be opened.
     */
    public Camera.Size getSuitablePreViewSize(float width, float height) {
        // Kept in a local so the finally block releases only a camera opened just for this query,
        // never the open mCamera.
        Camera camera = mCamera;
        try {
            if (camera == null) {
                int index = findCamera(nCameraId);
                if (index < 0) {
                    return null;
                }
                camera = Camera.open(index);
            }
            return chooseSize(camera.getParameters().getSupportedPreviewSizes(), width, height);
        } catch (RuntimeException e) {
            Log.e("getSuitablePreViewSize", "open camera failed", e);
            return null;
        } finally {
            if (camera != null && camera != mCamera) {
                camera.release();
            }
        }
    }

    /**
     * With width 1080 and height 1920 the target ratio is 1.78; 1920x1080 (r 1.78) is kept because
     * 1080 - 1920 is under 500, while 480x320 is skipped since 1080 - 480 = 600. Ties keep the
     * earlier size; if every size is skipped the last listed one is used, so sizes must be
     * non-empty.
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, float width, float height) {
        float ratio = height / width;
        Camera.Size size = null;
        for (Camera.Size share : sizes) {
            if ((width - share.width) > 500) {
                continue;
            }
            float r = share.width * 1f / share.height;
            if (size == null || Math.abs(r - ratio) < Math.abs(size.width * 1f / size.height - ratio)) {
                size = share;
            }
        }
        if (size == null) {
            size = sizes.get(sizes.size() - 1);
        }
        return size;
    }

    /**
     * Toggles between the front and back lens and reopens with the last surface and size.
     */
    public void changeCamera(Context ctx) {
        // Aim at the lens opposite the current one; when none exists, show a toast and leave the
        // current camera running.
        int id = nCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (findCamera(id) < 0) {
            Toast.makeText(ctx, R.string.can_not_found_camera, Toast.LENGTH_SHORT).show();
        } else {
            openCamera(ctx, mSurfaceTexture, mSurfaceWidth, mSurfaceHeight, id);
        }
    }

    public void openCamera(Context ctx, SurfaceTexture surface, int width, int height) {
        openCamera(ctx, surface, width, height, nCameraId);
    }

    /**
     * Falls back to the other lens when the asked one is missing. A camera already open is
     * released first.
     */
    private void openCamera(Context ctx, SurfaceTexture surface, int width, int height, int cameraId) {
        // A missing requested lens falls back to the other facing; with neither, only a toast is
        // shown and the current state is untouched.
        int index = findCamera(cameraId);
        if (index < 0) {
            cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            index = findCamera(cameraId);
            if (index < 0) {
                Toast.makeText(ctx, R.string.can_not_found_camera, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Release first because Camera.open fails for a lens that is still open, including when
        // reopening the same one.
        releaseCamera();
        startBackgroundThread();
        mSurfaceTexture = surface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        try {
            mCamera = Camera.open(index);
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = mTempSize;
            if (size == null) {
                size = chooseSize(parameters.getSupportedPreviewSizes(), width, height);
            }
            parameters.setPreviewSize(size.width, size.height);
            // Continuous video focus is set only when listed, since setParameters rejects
            // unsupported values with a RuntimeException.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(getDisplayOrientation(ctx, index));
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
            // Updated only after preview starts, so a failed open keeps the previous facing for
            // the next attempt.
            nCameraId = cameraId;
        } catch (IOException e) {
            Log.e("openCamera", "OpenCamera - IO Exception");
            releaseCamera();
        } catch (RuntimeException e) {
            Log.e("openCamera", "OpenCamera - Runtime Exception");
            releaseCamera();
        }
    }

    /**
     * Rotation that shows the preview upright on the current display; the front lens is mirrored.
     */
    private static int getDisplayOrientation(Context ctx, int index) {
        // A back lens mounted at 90 on an unrotated display gives (90 - 0 + 360) % 360 = 90; a
        // front lens at 270 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        int rotation = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void onPause() {
        // Releases the lens and thread but keeps nCameraId, mTempSize and zoom, so the next
        // openCamera restores the same lens.
        stopCamera();
    }

    /**
     * Resets zoom and lens to their defaults and releases the encoder.
     */
    public void onDestroy() {
        nCameraScaleX = 1.f;
        nCameraScaleY = 1.f;
        nCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        stopCamera();
        if (TextureMovieEncoder.getInstance() != null) {
            TextureMovieEncoder.getInstance().release();
        }
    }

    private void startBackgroundThread() {
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("CameraHandlerThread");
            mBackgroundThread.start();
            mBackgroundHandler = new CameraRecordRender.CameraHandler(mBackgroundThread.getLooper(), null);
        }
    }

    /**
     * Must not run on the camera thread, since it joins it.
     */
    private synchronized void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages already due finish before the looper stops; join then waits
            // for the thread to end.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                Log.e("mr", "stopBackgroundThread");
            }
        }
    }

    public void sendStartRecordMsg(EncoderConfig config) {
        if (mBackgroundHandler != null) {
            // Message 1002 carries the EncoderConfig as its obj; like the other send methods this
            // is a no-op when no thread runs.
            mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(1002, config));
        }
    }

    public void sendStopRecordMsg() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(1003));
        }
    }

    public void sendStopCameraMsg() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(1001));
        }
    }

    public void stopCamera() {
        if (mBackgroundHandler != null) {
            // Pending messages are dropped first so none runs against the camera being released
            // and the join below does not wait on them.
            mBackgroundHandler.removeCallbacksAndMessages(null);
        }
        mSurfaceTexture = null;
        releaseCamera();
        stopBackgroundThread();
    }

    public void scaleCamera(float scare) {
        // For example scaleCamera(0.5f) sets both factors to 1.5; message 1008 tells the handler,
        // and readers take the values from the getters.
        nCameraScaleX = 1.f + scare;
        nCameraScaleY = 1.f + scare;
        if (null != mBackgroundHandler) {
            mBackgroundHandler.sendEmptyMessage(1008);
        }
    }

    public float getCameraScaleX() {
        return nCameraScaleX;
    }

    public float getCameraScaleY() {
        return nCameraScaleY;
    }
}
