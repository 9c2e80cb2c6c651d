/*
 * Player contract that follows the system MediaPlayer's calls and listener setters, so a
 * MediaPlayer subclass can meet it with only a few extra methods. As a SurfaceHolder.Callback, the
 * player itself hears when its display surface appears and goes away. Callers set listeners and a
 * data source, prepare asynchronously, then start, as with the system player.
 */
package com.youku.player.ui.interf;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IBaseMediaPlayer extends SurfaceHolder.Callback {

    void setDataSource(String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    /**
     * Positions are in milliseconds, as in the system player.
     */
    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    void setSurface(Surface surface);

    /**
     * The holder of the surface the video is shown on, or null while there is none.
     */
    SurfaceHolder getSurfaceHolder();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void setOnInfoListener(MediaPlayer.OnInfoListener listener);

    void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener);

    /**
     * Drops every listener set on this player.
     */
    void clearListener();
}
