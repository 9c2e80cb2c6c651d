/*
 * TextureView that shows a live camera preview and records it to an MP4 file. The surface
 * callbacks and setVisibility drive startPreview and stopPreview, which open, configure and
 * release the camera. startRecord unlocks that same camera and hands it to a static MediaRecorder,
 * and stopRecord takes it back with reconnect and restarts the preview. Recorder setup and
 * teardown share mRecordLock, and failures reach the listener as onError. startRecord reads the
 * open camera and the chosen preview size, so it must follow a successful startPreview.
 */
package com.youku.app.wanju.record.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.youku.app.wanju.record.utils.FileUtils;
import com.youku.base.util.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CameraView2 extends TextureView implements TextureView.SurfaceTextureListener {

	private final static String TAG = "cameraView";

	private SurfaceTexture mSurfaceTexture;
	private Camera mCamera;

	/**
	 * true selects the first front-facing camera in openCamera; false selects the default camera.
	 */
	private boolean mIsFace = true;
	/**
	 * Set by initCameraParams; getBestRecordSize also returns it, so the recording uses the
	 * preview size.
	 */
	private Camera.Size mPreviewSize;
	private OnCameraStatusListener mCameraListener;

	private int mCameraId;
	/**
	 * Holds 360 minus the sensor orientation; it sets the display rotation and, taken from 360
	 * again, the recorder's orientation hint.
	 */
	private int mCameraOri;

	private boolean mIsRecord = false;
	/**
	 * static, so every instance of this view shares one recorder.
	 */
	private static MediaRecorder mMediaRecorder = null;
	/**
	 * Time in milliseconds when recording started; stopRecord uses it to decide whether a failed
	 * stop is reported.
	 */
	private long mRecordCurTime;
	
	private Object mRecordLock = new Object();
	
	private String mRecrodPath;
	

	public CameraView2(Context context) {
		super(context);
		init();
	}

	public CameraView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSurfaceTextureListener(this);
	}

	public void setOnCameraStatusListener(OnCameraStatusListener l) {
		mCameraListener = l;
	}

	/**
	 * Does nothing until the surface texture exists. It opens a camera only when none is held,
	 * then applies parameters and attaches the texture on every call.
	 */
	public void startPreview() {
		if (mSurfaceTexture != null) {
			try {
				Logger.d(TAG, "want start camera");
				// 开始预览
				if (mCamera == null) {
					boolean isSuccess = openCamera();
					// A null camera counts as failure even if openCamera returned true.
					isSuccess &= mCamera != null;
					Logger.d(TAG, "opencamera end");
					// With no listener, a failed open falls through; the null check below then
					// skips configuration.
					if (!isSuccess && mCameraListener != null) {
						mCameraListener.onError();
						return;
					}
				}
				if (mCamera != null) {
					initCameraParams();
					mCamera.setPreviewTexture(mSurfaceTexture);
					mCamera.startPreview();
				}
			} catch (IOException e) {
				if (mCameraListener != null) {
					mCameraListener.onError();
				}
			}
		}
	}

	/**
	 * Releases the camera completely, so the next startPreview must reopen it.
	 */
	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
			try {
				mCamera.setPreviewTexture(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// VISIBLE starts the preview, while GONE or INVISIBLE stop it and release the camera, all
		// before the visibility itself changes.
		if (visibility != View.GONE && visibility != View.INVISIBLE) {
			startPreview();
		} else {
			stopPreview();
		}
		super.setVisibility(visibility);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// Storing the texture lets startPreview proceed; earlier calls returned without effect.
		mSurfaceTexture = surface;
		startPreview();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// 停止预览，释放相机
		synchronized (mRecordLock) {
			// Recording is stopped before stopPreview releases the camera the recorder is using.
			if (mIsRecord && mMediaRecorder != null) {
				stopRecord();
			}
		}
		stopPreview();
		mSurfaceTexture = null;
		// True tells TextureView to release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * Releases any held camera first. When mIsFace is set it opens the first front-facing camera;
	 * otherwise it opens the default camera as id 0. Returns false if no front camera exists or
	 * opening throws.
	 */
	private boolean openCamera() {
		boolean result = true;
		if (mCamera != null) {
			mCamera.stopPreview();
			try {
				mCamera.setPreviewTexture(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.release();
			mCamera = null;
		}
		if (mIsFace) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					try {
						mCamera = Camera.open(i);
						mCameraId = i;
						return result;
					} catch (Exception e) {
						mCamera = null;
						return false;
					}
				}
			}
			return false;
		} else {
			try {
				mCamera = Camera.open();
				mCameraId = 0;
				return result;
			} catch (Exception e) {
				mCamera = null;
				return false;
			}
		}
	}

	/**
	 * Picks a preview size for the given view size. Candidates are preview sizes that are also
	 * video sizes; a device that lists no video sizes returns its preferred video preview size
	 * directly, if it has one.
	 */
	private Camera.Size getBestSize(Camera camera, int width, int height) {
		Camera.Parameters param = camera.getParameters();
		List<Camera.Size> priSizes = param.getSupportedPreviewSizes(); // 预览
		List<Camera.Size> videoSizes = param.getSupportedVideoSizes();
		Camera.Size optimalSize = null;
		List<Camera.Size> matchsizes = new ArrayList<Camera.Size>();
		if (videoSizes == null) {
			if (param.getPreferredPreviewSizeForVideo() != null) {
				return param.getPreferredPreviewSizeForVideo();
			}
		}
		for (Camera.Size size : priSizes) {
			if (videoSizes != null) {
				for (Camera.Size videSize : videoSizes) {
					if (size.width == videSize.width
							&& size.height == videSize.height) {
						matchsizes.add(size);
					}
				}
			}
		}
		// For one device brand, a 640x480 match is returned before any ratio test.
		String vendor = android.os.Build.BRAND;
		if (TextUtils.equals("huawei", vendor.toLowerCase())) {
			// 华为手机强制使用640，480
			for (Camera.Size size : matchsizes) {
				if (size.width == 640 && size.height == 480) {
					return size; // 华为
				}
			}
		}
		// With no common sizes, every supported preview size becomes a candidate.
		if (matchsizes.isEmpty()) {
			matchsizes = param.getSupportedPreviewSizes();
		}
		final double ASPECT_TOLERANCE = 0.1;
 		// Example: a 1080x1920 view gives 0.5625; a 1280x720 size has ratio 1.78, which is more
 		// than 0.1 away, so it is skipped.
 		double targetRatio = (double) width / height;
		if (matchsizes == null)
			return null;

		double minDiff = Double.MAX_VALUE;

		int targetHeight = height;

		for (Camera.Size size : matchsizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// Among sizes within 0.1 of the target ratio, the height closest to the view height
			// wins; the strict test keeps the first size on a tie.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// When no size fits the ratio, the closest height is chosen regardless of shape.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : matchsizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	private void initCameraParams() {
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size previewSize = getBestSize(mCamera, getWidth(), getHeight());
		mPreviewSize = previewSize;
		params.setPreviewSize(previewSize.width, previewSize.height);
		List<String> FocusModes = params.getSupportedFocusModes();
		if (FocusModes
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		mCamera.setParameters(params);

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		// Example: a sensor orientation of 270 gives 90, which is passed to setDisplayOrientation.
		mCameraOri = (int) (360 - info.orientation);

		setDisplayOrientation(mCamera, mCameraOri);

		Matrix matrix = new Matrix();
		// Scales the texture vertically by the preview's width over its height; for 640x480 that
		// is about 1.33.
		matrix.setScale(1.0f, previewSize.width / (float) previewSize.height);
		this.setTransform(matrix);

	}

	/**
	 * Calls setDisplayOrientation through reflection; any exception is only logged.
	 */
	private static void setDisplayOrientation(Camera camera,
                                              int cameraOrientation) {
		Method downPolymorphic;
		try {
			downPolymorphic = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (downPolymorphic != null) {
				downPolymorphic.invoke(camera, new Object[] { cameraOrientation });
			}
		} catch (Exception e) {
			Log.e("Came_e", "图像出错");
		}
	}

	// 开启录视频
	public void startRecord(String path) {
		// Shares the lock with stopRecord and the surface-destroyed path, so recorder setup and
		// teardown cannot interleave.
		synchronized (mRecordLock) {
			File file = new File(path);
			mRecrodPath = path;
			File fileDir = file.getParentFile();
			if (!fileDir.exists() || !fileDir.isDirectory()) {
				fileDir.mkdirs();
			}
			// Removes any file already at the path before recording starts.
			if (file.exists()) {
				file.delete();
			}
			
			// An existing recorder is reset and reused rather than replaced.
			if (mMediaRecorder != null) {
				mMediaRecorder.reset();
			} else {
				mMediaRecorder = new MediaRecorder();
			}
			// Parameters are read before unlock hands the camera to the recorder.
			Camera.Parameters param = mCamera.getParameters();
			mCamera.unlock();
			Camera.Size recordSize = getBestRecordSize();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoSize(recordSize.width, recordSize.height);
			
			// Eight bits per pixel; for 640x480 that gives 2,457,600 bits per second.
			mMediaRecorder.setVideoEncodingBitRate(recordSize.width
					* recordSize.height * 8);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			List<Integer> fpsList = param.getSupportedPreviewFrameRates();
			// 30 fps is requested only when the preview rates include it; otherwise the recorder's
			// default applies.
			if (fpsList.contains(new Integer(30))) {
				mMediaRecorder.setVideoFrameRate(30);
			}
			try {
				mMediaRecorder.setOutputFile(path);
				// Reverses the display rotation: with mCameraOri at 90 the hint is 270.
				mMediaRecorder.setOrientationHint((int) (360 - mCameraOri));
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				mRecordCurTime = System.currentTimeMillis();
				mIsRecord = true;
			} catch (Exception e) {
				// On failure the recorder is discarded and the camera relocked so the preview code
				// can use it again.
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				mCamera.lock();
				if (mCameraListener != null) {
					mCameraListener.onError();
				}
			}
		}

	}

	/**
	 * Stops and frees the recorder if one exists, then reconnects the camera and restarts the
	 * preview even when nothing was recording.
	 */
	public void stopRecord() {
		synchronized (mRecordLock) {
			if (mMediaRecorder != null) {
				mMediaRecorder.setPreviewDisplay(null);
				try {
					mMediaRecorder.stop();
				} catch (Exception e) {
					// A failed stop within 500 ms of the start is not reported; the output file is
					// deleted in both cases.
					if (System.currentTimeMillis() - mRecordCurTime > 500) {
						if (mCameraListener != null) {
							mCameraListener.onError();
						}
					}
					FileUtils.deleteFile(mRecrodPath);
				}
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				mIsRecord = false;
			}
		}
		try {
			if (mCamera != null) {
				// Takes back the camera lock that startRecord gave up.
				mCamera.reconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.startPreview();
		}
	}

	public boolean isRecord() {
		return mIsRecord;
	}
 
	
	/**
	 * Records at the size chosen for the preview.
	 */
	private Camera.Size getBestRecordSize() {
		return mPreviewSize;
	}
}
