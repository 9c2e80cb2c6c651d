/*
 * Records camera frames to an MP4 file on its own handler thread. The preview's GL thread calls
 * startRecording with its EGL context, then frameAvailable after each latched frame, then
 * stopRecording; each call posts work (prepare, drawFrame, finish) to the encoder thread, so these
 * steps run in posting order. prepare builds an AVC encoder fed by an input surface, a muxer and
 * an EGL context shared with the preview, so drawFrame can redraw the preview's external texture
 * into the encoder. drainEncoder moves encoded output into the muxer, and releaseEncoder tears
 * everything down and reports whether the file was completed. The static program and drawTexture
 * also draw the on-screen preview.
 */
package com.youku.camera.encoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.youku.camera.camera.StopRecordInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureMovieEncoder {
    private static final String TAG = "TextureMovieEncoder";
    private static final String MIME_TYPE = "video/avc";
    /**
     * Frame rate given to the encoder's format; each frame's actual presentation time is the
     * camera timestamp set in drawFrame.
     */
    private static final int FRAME_RATE = 30;
    /**
     * Seconds between key frames, as MediaFormat.KEY_I_FRAME_INTERVAL takes it.
     */
    private static final int IFRAME_INTERVAL = 1;

    /**
     * Draws an external (camera) texture over the viewport, scaled about its centre by uScale.
     */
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

    // Read only, by the preview's and the encoder's GL threads alike.
    private static final FloatBuffer VERTICES = createBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * The same four corners in triangle-strip order as VERTICES: clip corner (-1,-1) takes texture
     * (0,0) and (1,1) takes (1,1), before uTexMatrix transforms them.
     */
    private static final FloatBuffer TEXTURE_COORDS = createBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    /**
     * Set once by initialize; getInstance returns null before that.
     */
    private static TextureMovieEncoder sInstance;

    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Set true on the calling thread before prepare runs, so a second startRecording is ignored;
     * cleared by stopRecording, or on the encoder thread when prepare fails.
     */
    private volatile boolean mRecording;
    /**
     * Written by the preview thread and copied in frameAvailable, so each posted draw keeps the id
     * current when it was queued.
     */
    private volatile int mTextureId;

    // Used on the encoder thread only.
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Non-null only between a successful prepare and releaseEncoder; drawFrame and finish treat it
     * as the sign that a recording is live.
     */
    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    /**
     * Stays -1 until the encoder reports its output format and the track is added.
     */
    private int mTrackIndex;
    /**
     * False until the track is added and the muxer started; output before that is not written, and
     * releaseEncoder stops the muxer only when this is true.
     */
    private boolean mMuxerStarted;
    private EGLDisplay mEGLDisplay;
    private EGLContext mEGLContext;
    private EGLSurface mEGLSurface;
    private int mProgram;

    /**
     * Creates the single instance on the first call; later calls keep it.
     */
    public static void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new TextureMovieEncoder();
        }
    }

    public static TextureMovieEncoder getInstance() {
        return sInstance;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Called on the preview's GL thread, whose surface is viewWidth by viewHeight; the encoder
     * thread draws in a context shared with it.
     */
    public synchronized void startRecording(final EncoderConfig config, final EGLContext sharedContext, int viewWidth, int viewHeight) {
        // A call while a recording is live or still being prepared changes nothing.
        if (mRecording) {
            return;
        }
        int height = config.mHeight;
        // Any negative height is derived from the preview's aspect: width 720 on a 1080 by 1920
        // view gives 720 * 1920 / 1080 = 1280.
        if (height < 0) {
            height = config.mWidth * viewHeight / viewWidth;
        }
        // encoders take even sizes only
        final int width = config.mWidth & ~1;
        // Clearing the low bit rounds down, so 721 becomes 720 while 1280 stays.
        final int evenHeight = height & ~1;
        // The thread is made on first use and kept across recordings until release.
        if (mThread == null) {
            mThread = new HandlerThread("TextureMovieEncoder");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        mRecording = true;
        // The sizes and context are captured now; the encoder itself is built later, on the
        // encoder thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                prepare(config, width, evenHeight, sharedContext);
            }
        });
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    /**
     * Called on the preview's GL thread after it latched a new camera frame.
     */
    public synchronized void frameAvailable(SurfaceTexture surfaceTexture) {
        if (mHandler == null) {
            return;
        }
        // The matrix and timestamp are read here because the next updateTexImage on the preview
        // thread replaces them before the posted draw runs.
        final float[] matrix = new float[16];
        surfaceTexture.getTransformMatrix(matrix);
        final long timestamp = surfaceTexture.getTimestamp();
        final int textureId = mTextureId;
        // Frames are posted even before prepare has built the encoder; drawFrame drops them while
        // mEncoder is null.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                drawFrame(matrix, timestamp, textureId);
            }
        });
    }

    /**
     * Ends the recording; the listener hears on the encoder thread whether the file was written.
     */
    public synchronized void stopRecording(final StopRecordInterface listener) {
        // Cleared at once, so the preview stops feeding frames and a new startRecording is
        // accepted; finish is queued behind draws already posted, so those frames are still
        // encoded.
        mRecording = false;
        if (mHandler == null) {
            // With no encoder thread there is nothing to finish, and the listener hears onFail on
            // the calling thread.
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(listener);
            }
        });
    }

    public void stopRecordImmediately() {
        stopRecording(null);
    }

    public synchronized void release() {
        // finish is posted before the thread quits; quitSafely still runs messages already queued,
        // so the recording is closed first.
        stopRecording(null);
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
            // With mHandler null, later frames are ignored and the next startRecording makes a new
            // thread.
            mHandler = null;
        }
    }

    private void prepare(EncoderConfig config, int width, int height, EGLContext sharedContext) {
        // Any exception in the encoder or muxer setup releases what was built and ends the
        // recording.
        try {
            // Creates the output folder if missing, since the muxer opens the file right here.
            config.mOutputFile.getParentFile().mkdirs();
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // The encoder takes its input from a Surface rather than from buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface has to be made between configure and start.
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
            // The track is added only once the encoder reports its output format, in drainEncoder.
            mMuxer = new MediaMuxer(config.mOutputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mTrackIndex = -1;
            mMuxerStarted = false;
        } catch (Exception e) {
            Log.e(TAG, "prepare failed", e);
            releaseEncoder();
            mRecording = false;
            return;
        }

        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1);
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces a video encoder can consume.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(mEGLDisplay, attribs, 0, configs, 0, 1, numConfigs, 0);
        // Sharing the preview's context makes its camera texture name valid in this context.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // Drawing to this window surface feeds frames into the encoder through mInputSurface.
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mInputSurface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
        // Built in the encoder's own context, which stays current on this thread from here on.
        mProgram = createProgram();
        // The viewport is the encoded size, so the full quad fills the video frame.
        GLES20.glViewport(0, 0, width, height);
    }

    private void drawFrame(float[] matrix, long timestamp, int textureId) {
        if (mEncoder == null) {
            return;
        }
        // Draining first keeps encoded output moving so the encoder keeps taking input; without
        // endOfStream it returns once nothing is ready.
        drainEncoder(false);

        // Scale 1 by 1 fills the whole video frame, while the preview draws with its own scale.
        drawTexture(mProgram, textureId, matrix, 1f, 1f);

        // The camera timestamp becomes this frame's presentation time in the encoder.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, timestamp);
        // Swapping submits the drawn frame to the encoder.
        EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
    }

    private void finish(StopRecordInterface listener) {
        boolean success = false;
        // Without an encoder, because prepare failed or finish already ran, the listener hears
        // onFail.
        if (mEncoder != null) {
            try {
                // A failed drain is logged and teardown still runs, so the muxer can close what it
                // has.
                drainEncoder(true);
            } catch (IllegalStateException e) {
                Log.e(TAG, "drain failed", e);
            }
            success = releaseEncoder();
        }
        if (listener != null) {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }

    /**
     * Moves the encoded frames into the muxer; at the end of stream it waits about a second at most
     * for the encoder to finish.
     */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            // Tells the surface-fed encoder no more frames come, so it flushes and flags its last
            // buffer.
            mEncoder.signalEndOfInputStream();
        }
        ByteBuffer[] outputBuffers = mEncoder.getOutputBuffers();
        int tries = 0;
        while (true) {
            // Waits up to 10 ms, given in microseconds, per try.
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside end of stream one empty wait means all ready output is drained.
                if (!endOfStream || ++tries > 100) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = mEncoder.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format carries what the muxer needs for the track, so the muxer can
                // start only now.
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = outputBuffers[index];
                // Codec config buffers are skipped since that data came with the output format;
                // empty buffers and output before the muxer started are dropped too.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size != 0 && mMuxerStarted) {
                    // Position and limit bound the sample, so offset 0 and size 4096 writes bytes
                    // 0 to 4095.
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                // Every dequeued buffer goes back to the encoder, written or not.
                mEncoder.releaseOutputBuffer(index, false);
                // The flagged last buffer ends the loop; at end of stream it otherwise runs on
                // until about 100 empty waits.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Returns true when the muxer was started and closed the file.
     */
    private boolean releaseEncoder() {
        boolean written = false;
        // mEGLDisplay is set only once prepare got past the encoder setup, so a failed prepare
        // skips the GL teardown.
        if (mEGLDisplay != null) {
            GLES20.glDeleteProgram(mProgram);
            // The context is made not current before it and its surface are destroyed;
            // eglReleaseThread then frees this thread's EGL state.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            mEGLDisplay = null;
            mEGLContext = null;
            mEGLSurface = null;
        }
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        // The EGL surface built on this one was destroyed above, before it is released.
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            try {
                // Stopping a muxer that never started would throw, so a recording with no track
                // releases it and reports false.
                if (mMuxerStarted) {
                    mMuxer.stop();
                    written = true;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "muxer stop failed", e);
            } finally {
                // Released even when stop throws.
                mMuxer.release();
            }
            mMuxer = null;
        }
        return written;
    }

    private static FloatBuffer createBuffer(float[] values) {
        // A direct buffer in native byte order, 4 bytes per float, as glVertexAttribPointer reads
        // it; rewinding to 0 lets GL read from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * The program that drawTexture takes, for the calling thread's GL context.
     */
    public static int createProgram() {
        // Built in whatever context is current on the caller, so the preview and encoder threads
        // each build their own.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    /**
     * Draws the external texture textureId with its transform matrix over the viewport, scaled
     * about the centre.
     */
    public static void drawTexture(int program, int textureId, float[] texMatrix, float scaleX, float scaleY) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Locations are looked up on every call, so any program from createProgram works.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        // uScale scales the quad about the centre: scaleY 0.75 covers the middle 75% of the
        // viewport height, leaving the rest as cleared.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scaleX, scaleY);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, VERTICES);
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 0, TEXTURE_COORDS);
        // Four vertices as a strip form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled after drawing so later GL calls on this thread are not left reading these
        // arrays.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
    }
}
