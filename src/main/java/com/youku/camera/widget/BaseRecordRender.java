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

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class BaseRecordRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "uniform vec2 uScale;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = vec4(aPosition.xy * uScale, 0.0, 1.0);\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * The renderer of the camera view on screen, which the camera thread's handler drives.
     */
    static volatile BaseRecordRender sCurrent;

    protected final Context mContext;
    private final GLSurfaceView mView;
    private final FloatBuffer mVertexBuffer = TextureMovieEncoder.createBuffer(VERTICES);
    private final FloatBuffer mTextureBuffer = TextureMovieEncoder.createBuffer(TEXTURE_COORDS);
    private final float[] mTexMatrix = new float[16];
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private int mProgram;
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;
    private int mWidth;
    private int mHeight;

    private volatile boolean mRecordingEnabled;
    private volatile EncoderConfig mEncoderConfig;

    BaseRecordRender(Context context, GLSurfaceView view) {
        mContext = context;
        mView = view;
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
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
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
        mProgram = TextureMovieEncoder.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height) {
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        mHeight = height;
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
        mView.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mSurfaceTexture == null) {
            return;
        }
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTexMatrix);

        TextureMovieEncoder encoder = TextureMovieEncoder.getInstance();
        EncoderConfig config = mEncoderConfig;
        if (mRecordingEnabled && config != null && !encoder.isRecording()) {
            // The encoder shares this thread's EGL context to read the preview texture.
            encoder.startRecording(config, EGL14.eglGetCurrentContext(), mWidth, mHeight);
            mEncoderConfig = null;
        }
        if (mRecordingEnabled && encoder.isRecording()) {
            encoder.setTextureId(mTextureId);
            encoder.frameAvailable(mSurfaceTexture);
        }

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uScale"), getScaleX(), getScaleY());
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        int textureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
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
