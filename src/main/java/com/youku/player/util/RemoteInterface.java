/*
 * Factory for the player's delegate and media player; each call makes a new one. The player is a
 * system MediaPlayer subclass that is also its own surface callback: it keeps the current holder
 * and attaches it as the display until the player is released.
 */
package com.youku.player.util;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.youku.player.base.IMediaPlayerDelegate;
import com.youku.player.ui.interf.IBaseMediaPlayer;

public class RemoteInterface {

    public static IMediaPlayerDelegate getMediaPlayerDelegate() {
        return new IMediaPlayerDelegate();
    }

    /**
     * A new system media player. Its listeners run on the looper of the calling thread.
     */
    public static IBaseMediaPlayer getMediaPlayer() {
        return new SystemMediaPlayer();
    }

    private static class SystemMediaPlayer extends MediaPlayer implements IBaseMediaPlayer {

        private SurfaceHolder surfaceHolder;
        /**
         * Set when release is called and never reset, so from then on the surface callbacks skip
         * setDisplay.
         */
        private boolean released;

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return surfaceHolder;
        }

        @Override
        public void clearListener() {
            // Each setter gets null, which the system player takes as no listener.
            setOnPreparedListener(null);
            setOnCompletionListener(null);
            setOnErrorListener(null);
            setOnInfoListener(null);
            setOnBufferingUpdateListener(null);
            setOnSeekCompleteListener(null);
            setOnVideoSizeChangedListener(null);
        }

        @Override
        public void release() {
            released = true;
            super.release();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder is kept even after release, so getSurfaceHolder still reports it.
            surfaceHolder = holder;
            // A released player can take no display: its surface callbacks may outlive it.
            if (!released) {
                setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            if (!released) {
                setDisplay(null);
            }
        }
    }
}
