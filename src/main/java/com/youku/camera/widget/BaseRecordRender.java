/*
 * Renders the camera preview through GLSurfaceView and hands each frame to TextureMovieEncoder
 * while recording is on. On the GL thread, onSurfaceCreated builds the program, an external
 * texture and its SurfaceTexture; onSurfaceChanged asks the main thread to open the camera onto
 * it; each camera frame requests a render, and onDrawFrame latches it, feeds the encoder and draws
 * it scaled to the view. The camera thread's RecordHandler reaches the live renderer through
 * sCurrent and only sets flags and the encoder config, which the GL thread reads.
 */
package com.youku.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youku.camera.encoder.EncoderConfig;
import com.youku.camera.encoder.TextureMovieEncoder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class BaseRecordRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * The renderer of the camera view on screen, which the camera thread's handler drives.
     */
    static volatile BaseRecordRender sCurrent;

    protected final Context mContext;
    private final GLSurfaceView mView;
    private final float[] mTexMatrix = new float[16];
    /**
     * Posts openCamera from the GL thread to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private int mProgram;
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;
    /**
     * The view's size in pixels, passed to startRecording to derive a negative config height.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Written on the camera thread by RecordHandler, read on the GL thread in onDrawFrame.
     */
    private volatile boolean mRecordingEnabled;
    private volatile EncoderConfig mEncoderConfig;

    BaseRecordRender(Context context, GLSurfaceView view) {
        mContext = context;
        mView = view;
        // The newest renderer becomes the one RecordHandler drives.
        sCurrent = this;
    }

    /**
     * Opens the camera onto the preview texture; called on the main thread.
     */
    protected abstract void openCamera(SurfaceTexture surfaceTexture, int width, int height);

    protected abstract float getScaleX();

    protected abstract float getScaleY();

    public void onResume() {
        sCurrent = this;
    }

    /**
     * Called on the GL thread just before the view pauses; frees the preview texture.
     */
    public void notifyPausing() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // Zeroed ids make a second call skip the deletes; onSurfaceCreated makes new ones.
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        // Clears sCurrent only if no newer renderer has replaced it.
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        mRecordingEnabled = recordingEnabled;
    }

    /**
     * The config the next recording starts with; each config starts one recording.
     */
    public void setEncoderConfig(EncoderConfig config) {
        mEncoderConfig = config;
    }

    void requestRender() {
        mView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Built on the GL thread, in the preview's context.
        mProgram = TextureMovieEncoder.createProgram();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Frames the camera writes to this SurfaceTexture land in mTextureId.
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height) {
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        mHeight = height;
        // Captured on the GL thread; the camera opens on the main thread with this texture and
        // size.
        final SurfaceTexture surfaceTexture = mSurfaceTexture;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                openCamera(surfaceTexture, width, height);
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called off the GL thread; requestRender only asks GLSurfaceView to call
        // onDrawFrame.
        mView.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // After notifyPausing the texture is gone, so nothing is drawn.
        if (mSurfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into mTextureId; the matrix read next belongs to that
        // frame.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTexMatrix);

        TextureMovieEncoder encoder = TextureMovieEncoder.getInstance();
        EncoderConfig config = mEncoderConfig;
        // Starts only with recording enabled, a config waiting and the encoder idle; clearing the
        // config right after keeps a later frame from starting another once the encoder goes idle.
        if (mRecordingEnabled && config != null && !encoder.isRecording()) {
            // The encoder shares this thread's EGL context to read the preview texture.
            encoder.startRecording(config, EGL14.eglGetCurrentContext(), mWidth, mHeight);
            mEncoderConfig = null;
        }
        // Frames reach the encoder only while both hold, so a failed prepare or stopRecording ends
        // the feed.
        if (mRecordingEnabled && encoder.isRecording()) {
            encoder.setTextureId(mTextureId);
            encoder.frameAvailable(mSurfaceTexture);
        }

        // Black fills whatever the scaled quad leaves uncovered.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Drawn after the encoder is fed; the scale comes from the subclass's camera helper.
        TextureMovieEncoder.drawTexture(mProgram, mTextureId, mTexMatrix, getScaleX(), getScaleY());
    }

    /**
     * Runs on the camera thread: 1001 stops the camera, 1002 starts recording with the
     * EncoderConfig in obj, 1003 stops recording, 1008 redraws after a zoom change.
     */
    abstract static class RecordHandler extends Handler {

        RecordHandler(Looper looper) {
            super(looper);
        }

        /**
         * Called on the main thread, since stopping joins the camera thread.
         */
        protected abstract void stopCamera();

        @Override
        public void handleMessage(Message msg) {
            // sCurrent is read once so every case acts on the same renderer; with none, 1002, 1003
            // and 1008 do nothing.
            BaseRecordRender render = sCurrent;
            switch (msg.what) {
                case 1001:
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            stopCamera();
                        }
                    });
                    break;
                case 1002:
                    if (render != null) {
                        render.setEncoderConfig((EncoderConfig) msg.obj);
                        render.setRecordingEnabled(true);
                    }
                    break;
                case 1003:
                    if (render != null) {
                        render.setRecordingEnabled(false);
                    }
                    break;
                case 1008:
                    if (render != null) {
                        render.requestRender();
                    }
                    break;
            }
        }
    }
}
