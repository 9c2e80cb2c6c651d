/*
 * Opens a Camera2 device with a chosen lens facing and streams its preview into a caller-supplied
 * SurfaceTexture. A HandlerThread runs a Camera2RecordRender.Camera2Handler, which receives the
 * camera callbacks and the record, stop and scale messages. When the state is CLOSE, openCamera
 * opens the device directly; otherwise it stores an OpenCameraRequest and stops the current
 * camera, and onClosed replays that request on the UI thread. A one-permit semaphore is held from
 * the open call until onOpened, onError or onDisconnected, and around each close in release().
 * onOpened builds a capture session whose onConfigured sets OPENED and starts a repeating preview
 * request.
 */
package com.youku.camera.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import com.youku.base.thread.ThreadManager;
import com.youku.camera.encoder.EncoderConfig;
import com.youku.camera.encoder.TextureMovieEncoder;
import com.youku.camera.widget.Camera2RecordRender;
import com.youku.youkubase.R;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Helper {
    /**
     * Target width/height ratio for cacPreviewSize. openCamera overwrites it with the surface's
     * long side over its short side, e.g. a 1080x1920 surface gives 1.78.
     */
    private static float sCameraRatio = 0.75f;
    /**
     * Shared instance, created on the first Instance() call; CameraController reaches the helper
     * only through it.
     */
    private static Camera2Helper mCamera2Helper;

    /**
     * Camera state: Showing camera preview.
     */
    private int CAMERA_STATE_OPENED = 1;
    /**
     * The state values are plain ints compared with nCameraState. CLOSE is the only state in which
     * openCamera opens a device directly; in any other state it queues the request.
     */
    private int CAMERA_STATE_CLOSE = 2;
    private int CAMERA_STATE_CLOSEING = 3;
    private int CAMERA_STATE_OPENING = 4;
    /**
     * Handed to the Camera2Handler only when startBackgroundThread creates a new thread, so a
     * listener set while the thread is running reaches the handler only after the thread is
     * recreated.
     */
    private CameraHandlerListener mCameraHandlerListener;

    /**
     * Compared with CameraCharacteristics.LENS_FACING, where 0 is front and 1 is back. It changes
     * only after manager.openCamera returns without an exception.
     */
    private int nCameraId = 0;

    /**
     * Id string of the camera whose facing matched in cacPreviewSize; it is the id that
     * manager.openCamera opens.
     */
    private String mCameraIdStr;
    /**
     * Set by cacPreviewSize, or replaced by mTempSize when the session is built; a failed size
     * search restores the previous value.
     */
    private Size mPreviewSize;
    private SurfaceTexture mSurfaceTexture;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;
    private HandlerThread mBackgroundThread;
    /**
     * Null whenever the background thread is stopped, so the send* methods and scaleCamera then
     * drop their messages without error.
     */
    private Camera2RecordRender.Camera2Handler mBackgroundHandler;

    /**
     * 预览请求的参数设置
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Remembered so that changeCamera can reopen the other lens at the same surface size.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * 一个{@link Semaphore}通用来防止应用程序一关闭相机就退出到相机。
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    private int nCameraState = CAMERA_STATE_CLOSE;
    /**
     * Holds the state that was current just before OPENING was set. onDisconnected and onError
     * reset to CLOSE only when that earlier state was CLOSE.
     */
    private int nPreCameraState = nCameraState;
    private CaptureRequest previewRequest;

    /**
     * Parameters of an open that arrived while the camera was not CLOSE; onClosed replays them
     * once the device has closed.
     */
    public class OpenCameraRequest {
        public int width;
        public int height;
        public int cameraId;
        public Context ctx;
        public SurfaceTexture surface;
    }

    /**
     * Only the newest deferred request is kept, so a second openCamera while busy replaces the
     * first. onPause clears it, so a close that follows a pause does not reopen the camera.
     */
    private OpenCameraRequest mOpenCameraRequest = null;
    /**
     * Zoom factors, 1 plus the value given to scaleCamera; onDestroy resets them to 1.
     */
    private float nCameraScaleX = 1.f;
    private float nCameraScaleY = 1.f;

    /**
     * {@link CameraDevice.StateCallback} 当{@link CameraDevice}状态变化的时候被调出
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        // Runs on mBackgroundHandler's thread. The permit taken in openCamera is returned first,
        // so a later release() can acquire it without blocking.
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // 开启预览
            mCameraOpenCloseLock.release();
            mCameraDevice = cameraDevice;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            if (nPreCameraState == CAMERA_STATE_CLOSE) {
                nCameraState = CAMERA_STATE_CLOSE;
            }
            // Unless onOpened already returned it, the permit is returned before release(), which
            // acquires it again; in the other order this thread would wait on itself forever.
            if (null == mCameraDevice) {
                mCameraOpenCloseLock.release();
            }
            // Stored so that release() sees a device, sets CLOSEING and closes it; onClosed then
            // moves the state to CLOSE.
            mCameraDevice = cameraDevice;
            release();
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            if (nPreCameraState == CAMERA_STATE_CLOSE) {
                nCameraState = CAMERA_STATE_CLOSE;
            }
            // Same order as onDisconnected: return a still-held permit first, then call release().
            if (null == mCameraDevice) {
                mCameraOpenCloseLock.release();
            }
            mCameraDevice = cameraDevice;
            release();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            // Posting to the UI thread keeps the replayed open on the same thread as the public
            // calls. The request is cleared after the call, so the same request is replayed at
            // most once.
            super.onClosed(camera);
            nCameraState = CAMERA_STATE_CLOSE;
            ThreadManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mOpenCameraRequest) {
                        openCamera(mOpenCameraRequest.ctx, mOpenCameraRequest.surface, mOpenCameraRequest.width, mOpenCameraRequest.height, mOpenCameraRequest.cameraId);
                    }
                    mOpenCameraRequest = null;
                }
            });
        }
    };


    public static Camera2Helper Instance() {
        if (mCamera2Helper == null) {
            mCamera2Helper = new Camera2Helper();
        }
        return mCamera2Helper;
    }

    public Camera2Helper() {
    }

    public void setCameraHandlerListener(CameraHandlerListener listener) {
        mCameraHandlerListener = listener;

    }

    private Size mTempSize;

    /**
     * Returns true as soon as any camera reports this LENS_FACING value. Any of the three caught
     * exceptions makes it return false, which callers treat as no such camera.
     */
    private boolean hasCamera(Context ctx, int camera) {

        CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] camIds = manager.getCameraIdList();
            for (String id : camIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == camera) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            Log.e("hasCamera", "cacPreviewSize - Camera Access Exception");
        } catch (IllegalArgumentException e) {
            Log.e("hasCamera", "cacPreviewSize - Illegal Argument Exception");
        } catch (SecurityException e) {
            Log.e("hasCamera", "cacPreviewSize - Security Exception");
        }
        return false;
    }


    /**
     * A non-null size overrides the computed preview size when the next session is built;
     * CameraController.initialize passes null to clear it.
     */
    public void setUseCameraSize(Size size) {
        mTempSize = size;
    }

    /**
     * Looks only at the first camera whose facing equals nCameraId and targets the ratio
     * height/width. It returns null when no camera matches, when that camera lists no
     * SurfaceTexture sizes, or when an exception is caught.
     */
    public Size getSuitablePreViewSize(Context ctx, float width, float height) {
        CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        float ratio = height / width;
        Size size = null;
        try {

            String[] camIds = manager.getCameraIdList();
            for (String id : camIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) != nCameraId) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
                if (null == outputSizes || outputSizes.length == 0) {
                    return null;
                }
                float preRatio = 0;
                //不能小width太多，否则画面会被放大的明显
                int maxOffset = 500;
                for (Size share : outputSizes) {
                    // Skips sizes more than 500 narrower than the requested width. For example,
                    // with width 1080 a 480-wide size is skipped (gap 600), but a 640-wide one is
                    // kept (gap 440).
                    if ((width - share.getWidth()) > maxOffset) {
                        continue;
                    }
                    float r = (share.getWidth() * 1f / share.getHeight());
                    // The first candidate is always taken. A later one replaces it only when its
                    // ratio is closer to the target than the current pick's ratio is. An exact
                    // match stops the scan.
                    if (preRatio == 0 || (Math.abs(r - ratio) < Math.abs(preRatio - ratio))) {
                        preRatio = r;
                        size = share;
                        if (r == ratio) {
                            break;
                        }
                    }
                }
                // Reached only when every size was skipped; it then falls back to the last listed
                // size.
                if (size == null) {
                    size = outputSizes[outputSizes.length - 1];
                }
                // Only the first matching camera is examined, even if several share this facing.
                break;
            }

        } catch (CameraAccessException e) {
            Log.e("cacPreviewSize", "cacPreviewSize - Camera Access Exception");
        } catch (IllegalArgumentException e) {
            Log.e("cacPreviewSize", "cacPreviewSize - Illegal Argument Exception");
        } catch (SecurityException e) {
            Log.e("cacPreviewSize", "cacPreviewSize - Security Exception");
        }
        return size;
    }

    /**
     * Writes mCameraIdStr and mPreviewSize for the first camera facing cameraId. Sizes narrower
     * than width are skipped, and the ratio closest to sCameraRatio wins. Example: on a 1080x1920
     * surface the target is 1.78; 1920x1080 (1.78) beats 1440x1080 (1.33), and 960x720 is skipped
     * as narrower than 1080. openCamera nulls mPreviewSize beforehand, so a null afterwards means
     * nothing was found.
     */
    void cacPreviewSize(Context ctx, int width, int cameraId) {
        CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        try {

            String[] camIds = manager.getCameraIdList();
            for (String id : camIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) != cameraId) {
                    continue;
                }
                // Set before the size list is checked, so the id changes even when the method then
                // returns without a size.
                mCameraIdStr = id;
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
                if (null == outputSizes || outputSizes.length == 0) {
                    return;
                }
                float preRatio = 0;
                float RATIO = sCameraRatio;
                for (Size share : outputSizes) {
                    if (share.getWidth() < width) {
                        continue;
                    }
                    float ratio = (share.getWidth() * 1f / share.getHeight());
                    if (preRatio == 0 || (Math.abs(ratio - RATIO) < Math.abs(preRatio - RATIO))) {
                        preRatio = ratio;
                        mPreviewSize = share;
                        if (ratio == RATIO) {
                            break;
                        }
                    }
                }
                if (mPreviewSize == null) {
                    mPreviewSize = outputSizes[outputSizes.length - 1];
                }
                break;
            }

        } catch (CameraAccessException e) {
            Log.e("cacPreviewSize", "cacPreviewSize - Camera Access Exception");
        } catch (IllegalArgumentException e) {
            Log.e("cacPreviewSize", "cacPreviewSize - Illegal Argument Exception");
        } catch (SecurityException e) {
            Log.e("cacPreviewSize", "cacPreviewSize - Security Exception");
        }
    }

    /**
     * Swaps facing 0 and 1; any other id is kept. The reopen reuses the surface and size stored by
     * the last direct open.
     */
    public void changeCamera(Context ctx) {
        int id = nCameraId;
        if (0 == nCameraId) {
            id = 1;
        } else if (1 == nCameraId) {
            id = 0;
        }
        // 检测是否支持相机
        if (!hasCamera(ctx, id)) {
            Toast.makeText(ctx, R.string.can_not_found_camera, Toast.LENGTH_SHORT).show();
        } else {
            openCamera(ctx, mSurfaceTexture, mSurfaceWidth, mSurfaceHeight, id);
        }
    }

    /**
     * Opens the lens currently held in nCameraId.
     */
    public void openCamera(Context ctx, SurfaceTexture surface, int width, int height) {
        openCamera(ctx, surface, width, height, nCameraId);
    }

    private void openCamera(Context ctx, SurfaceTexture surface, int width, int height, int cameraId) {

        // An OPENED camera is stopped at once, and its onClosed replays the request. While
        // OPENING, onConfigured or onConfigureFailed calls stopCamera once they see the pending
        // request; while CLOSEING, the pending onClosed replays it. The request keeps its own
        // surface because stopCamera clears mSurfaceTexture.
        if (nCameraState != CAMERA_STATE_CLOSE) {
            mOpenCameraRequest = new OpenCameraRequest();
            mOpenCameraRequest.ctx = ctx;
            mOpenCameraRequest.surface = surface;
            mOpenCameraRequest.width = width;
            mOpenCameraRequest.height = height;
            mOpenCameraRequest.cameraId = cameraId;
            if (nCameraState == CAMERA_STATE_OPENED) {
                stopCamera();
            }
        } else {
            // 检测是否支持相机
            if (!hasCamera(ctx, cameraId)) {
                if (0 == cameraId) {
                    cameraId = 1;
                    if (!hasCamera(ctx, cameraId)) {
                        Toast.makeText(ctx, R.string.can_not_found_camera, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (1 == cameraId) {
                    cameraId = 0;
                    if (!hasCamera(ctx, cameraId)) {
                        Toast.makeText(ctx, R.string.can_not_found_camera, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            // Any previous session is closed before the device is opened again.
            closePreviewSession();
            startBackgroundThread();
            mSurfaceTexture = surface;
            Size tempsize = mPreviewSize;
            mPreviewSize = null;
            // Output sizes are landscape, so the target is the long side over the short side.
            sCameraRatio = Math.max(width, height) * 1f / Math.min(width, height);
            cacPreviewSize(ctx, width, cameraId);
            // No size was found, so the old size is kept and the device is not opened; the state
            // stays CLOSE.
            if (mPreviewSize == null) {
                mPreviewSize = tempsize;
            } else {
                CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
                try {
                    // 等待，直到被锁定
                    if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                        // RuntimeException is not among the catches below, so it reaches the
                        // caller, and the state is still CLOSE.
                        throw new RuntimeException("Time out waiting to lock camera opening.");
                    }
                    // Once the state is OPENING, any further openCamera calls queue instead of
                    // opening a second device.
                    nPreCameraState = nCameraState;
                    nCameraState = CAMERA_STATE_OPENING;
                    manager.openCamera(mCameraIdStr, mStateCallback, mBackgroundHandler);
                    nCameraId = cameraId;
                } catch (CameraAccessException e) {
                    Log.e("openCamera", "OpenCamera - Camera Access Exception");
                    // A failed open gives the permit back and returns to CLOSE, so the next
                    // openCamera can proceed.
                    nCameraState = CAMERA_STATE_CLOSE;
                    mCameraOpenCloseLock.release();
                } catch (IllegalArgumentException e) {
                    Log.e("openCamera", "OpenCamera - Illegal Argument Exception");
                    nCameraState = CAMERA_STATE_CLOSE;
                    mCameraOpenCloseLock.release();
                } catch (SecurityException e) {
                    Log.e("openCamera", "OpenCamera - Security Exception");
                    nCameraState = CAMERA_STATE_CLOSE;
                    mCameraOpenCloseLock.release();
                } catch (InterruptedException e) {
                    // Interrupted before the permit was taken and before the state changed, so
                    // there is nothing to undo.
                    Log.e("openCamera", "OpenCamera - Interrupted Exception");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void closePreviewSession() {
        try {
            if (null != mPreviewSession) {
                mPreviewSession.close();
                mPreviewSession = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks without a timeout until it gets the permit, so it must not run on a thread that still
     * holds it. If there is no device, the state is left as it is.
     */
    private void release() {

        try {
            //关闭相机之前先获得上锁。
            mCameraOpenCloseLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        closePreviewSession();
        try {
            if (null != mCameraDevice) {
                // The state stays CLOSEING until onClosed sets CLOSE; until then, openCamera only
                // queues.
                nCameraState = CAMERA_STATE_CLOSEING;
                mCameraDevice.close();
                mCameraDevice = null;

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // The permit is returned even when close() throws.
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * 创建一个{@link CameraCaptureSession}相机预览。
     */
    private void createCameraPreviewSession() {
        // Runs on the camera thread from onOpened. If stopCamera or onPause has already cleared
        // the surface, it returns without building a session.
        try {
            if (mSurfaceTexture == null) {
                return;
            }

            // 我们在这里配置的尺寸{@code mSurfaceTexture}以适配预览尺寸。
            if (null != mTempSize) {
                // mTempSize also overwrites mPreviewSize, so mPreviewSize matches the buffer size
                // actually used.
                mPreviewSize = mTempSize;
                mSurfaceTexture.setDefaultBufferSize(mTempSize.getWidth(), mTempSize.getHeight());
            } else {
                mSurfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            }

            // This one Surface is both the session output and the request target; a Camera2
            // request target must be one of the session's outputs.
            Surface surface = new Surface(mSurfaceTexture);

            // 我们建立一个{@link CaptureRequest.Builder}与相机预览。
            // 目标(预览窗口)将用到的预览图像
            mPreviewRequestBuilder
                    = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);

            // Passing a null handler delivers the session callbacks on the calling thread's
            // looper, which here is the camera thread.
            mCameraDevice.createCaptureSession(Arrays.asList(surface),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                            // The device was closed while the session was being configured, so
                            // preview is never started.
                            if (null == mCameraDevice) {
                                nCameraState = CAMERA_STATE_CLOSE;
                                return;
                            }

                            // 开始显示相机预览。
                            nCameraState = CAMERA_STATE_OPENED;
                            mPreviewSession = cameraCaptureSession;
                            try {
                                // 设置自动对焦
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                // 设置闪光灯的自动.
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);

                                // 最后，我们开始显示预览。
                                previewRequest = mPreviewRequestBuilder.build();
                                // Repeats the preview request without a capture callback until the
                                // session closes.
                                mPreviewSession.setRepeatingRequest(previewRequest,
                                        null, mBackgroundHandler);


                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            // If an open was queued while this one was in progress, the camera
                            // stops now, and onClosed then replays that open.
                            ThreadManager.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != mOpenCameraRequest) {
                                        stopCamera();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onConfigureFailed(
                                CameraCaptureSession cameraCaptureSession) {
                            // Marking the state OPENED lets a later openCamera stop this device
                            // rather than wait forever.
                            nCameraState = CAMERA_STATE_OPENED;
                            ThreadManager.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != mOpenCameraRequest) {
                                        stopCamera();
                                    }
                                }
                            });
                        }
                    }, null
            );
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts only the background thread; the camera is reopened only by a later openCamera.
     */
    public void onResume() {
        startBackgroundThread();
    }

    public void onPause() {
        // Clearing the pending request first keeps onClosed from reopening the camera during a
        // pause.
        mOpenCameraRequest = null;
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeCallbacksAndMessages(null);
        }
        mSurfaceTexture = null;
        mOpenCameraRequest = null;
        release();
        stopBackgroundThread();
    }

    /**
     * Resets zoom and lens choice and quits the thread without joining it; the camera itself is
     * not closed here.
     */
    public void onDestroy() {
        nCameraScaleX = 1.f;
        nCameraScaleY = 1.f;
        nCameraId = 0;
        mPreviewRequestBuilder = null;
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeCallbacksAndMessages(null);
        }

        // quit() drops all pending messages, unlike the quitSafely() used in stopBackgroundThread.
        if (mBackgroundThread != null && !mBackgroundThread.isInterrupted()) {
            try {
                mBackgroundThread.quit();
                mBackgroundThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mBackgroundThread = null;
        mBackgroundHandler = null;
        mSurfaceTexture = null;
        previewRequest = null;
        // Once this is cleared, the next startBackgroundThread passes a null listener unless
        // setCameraHandlerListener is called first.
        mCameraHandlerListener = null;
        if (TextureMovieEncoder.getInstance() != null) {
            TextureMovieEncoder.getInstance().release();
        }

    }

    /**
     * 启动一个后台线程和它{@link Handler}。
     */
    private void startBackgroundThread() {
        // Creates the thread only when none exists, binding the handler to the listener stored at
        // that moment.
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("Camera2HandlerThread");
            mBackgroundThread.start();
            mBackgroundHandler = new Camera2RecordRender.Camera2Handler(mBackgroundThread.getLooper(), mCameraHandlerListener);
        }
    }

    /**
     * Message 1002 carries the EncoderConfig as its obj; Camera2Handler handles it on the camera
     * thread.
     */
    public void sendStartRecordMsg(EncoderConfig config) {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(1002, config));
        }
    }

    public void sendStopRecordMsg() {
        if (mBackgroundHandler != null) {
            Message msg = mBackgroundHandler.obtainMessage(1003);
            mBackgroundHandler.sendMessage(msg);
        }
    }

    /**
     * 停止后台线程和它{@link Handler}。
     */
    private synchronized void stopBackgroundThread() {
        if (mBackgroundThread != null) {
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

    /**
     * Stops asynchronously through Camera2Handler; stopCamera is the blocking form.
     */
    public void sendStopCameraMsg() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(1001));
        }

    }

    /**
     * Blocking stop: clears queued messages, closes the session and device under the permit, then
     * joins the thread.
     */
    public void stopCamera() {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeCallbacksAndMessages(null);
        }
        mSurfaceTexture = null;
        release();
        stopBackgroundThread();

    }


    /**
     * Example: 0.5 gives factors of 1.5. Message 1008 tells the handler to pick up the new values
     * from the getters.
     */
    public void scaleCamera(float scare) {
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
