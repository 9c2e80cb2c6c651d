/*
 * Sets up a GLSurfaceView for OpenGL ES 2.0 whose renderer, on the GL thread, updates the player's
 * SurfaceTextures and then asks the player to render. init must hand over the player before the GL
 * surface is created, because textures are registered only in onSurfaceCreated when a player is
 * set. Frame-available callbacks and drawing share the texture map under the renderer's lock.
 */
package com.youku.ykvideoeditor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class YKVideoEditorSurfaceView extends GLSurfaceView
{
	//Renderer
	VideoRender mRenderer;
	private YKVideoEditorPlayer mMediaPlayer = null; // MediaPlayer
	
	@Override
	public void onResume()
	{
		queueEvent(new Runnable()
						{
							@Override
							public void run()
							{
								
							}
						});
		super.onResume();
	}
	
	public YKVideoEditorSurfaceView(Context context)
	{
		super(context);

		// GLSurfaceView requires the client version to be set before setRenderer.
		setEGLContextClientVersion(2);
		mRenderer = new VideoRender();
		setRenderer(mRenderer);
	}
	
	public YKVideoEditorSurfaceView(Context context, AttributeSet attri)
	{
		super(context, attri);

		setEGLContextClientVersion(2);
		mRenderer = new VideoRender();
		setRenderer(mRenderer);
	}
	
	
	/**
	 * Being static, it holds no reference to the enclosing view.
	 */
	private static class VideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
    {
        // surface texture -> whether a new frame is available
        private HashMap<SurfaceTexture, Boolean> mSurfaceTextureMap = new HashMap<SurfaceTexture, Boolean>();

        public void setMediaPlayer(YKVideoEditorPlayer mediaPlayer)
        {
            mPlayer = mediaPlayer;
        }

        private YKVideoEditorPlayer mPlayer;

        public VideoRender()
        {
        }

        @Override
        public void onDrawFrame(GL10 glUnused)
        {
            // updateTexImage runs on every registered texture each frame whatever its flag, then
            // the flag is reset; the lock stops onFrameAvailable from writing the map during
            // iteration.
            synchronized (this) {
                for(SurfaceTexture  surfaceTexture : mSurfaceTextureMap.keySet())
                {
                    surfaceTexture.updateTexImage();
                    mSurfaceTextureMap.put(surfaceTexture, false);
                }

                if(null != mPlayer)
                	mPlayer.render();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 glUnused, int width, int height)
        {
            if (mPlayer != null) {
                // The player learns the new surface size here, so it can size its output before
                // the next draw.
                mPlayer.setRenderSize(width, height);
            }
        }

        @Override
        public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
        {
            if (mPlayer != null)
            {
                // Null entries from the player are skipped, and each remaining texture starts with
                // no pending frame.
                for(SurfaceTexture  surfaceTexture : mPlayer.getSurfaceTextures())
                {
                    if(surfaceTexture != null)
                    {
                        synchronized (this) {
                            surfaceTexture.setOnFrameAvailableListener(this);
                            mSurfaceTextureMap.put(surfaceTexture, false);
                        }
                    }
                }
            }
        }

        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture)
        {
            mSurfaceTextureMap.put(surfaceTexture, true);
        }
    }
	
	public void init(YKVideoEditorPlayer mediaPlayer) {
		mMediaPlayer = mediaPlayer;
		mRenderer.setMediaPlayer(mediaPlayer);
    }

}
