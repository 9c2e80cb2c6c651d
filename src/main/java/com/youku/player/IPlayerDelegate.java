package com.youku.player;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.youku.player.controller.IControllerView;

public interface IPlayerDelegate {

    void play();

    void play(String vid, String title);

    void play(String vid, String title, String cover);

    void play(String vid, String title, String password, String cover, String localurl, int totalSec);

    /**
     * Plays from progress, in milliseconds.
     */
    default void play(String vid, String title, String password, String cover, String localurl, int totalSec, long progress) {
        throw new UnsupportedOperationException("no start position");
    }

    /**
     * Sets the video without playing it.
     */
    void setDataSource(String vid, String title, String cover);

    void setDataSource(String vid, String title, String cover, int totalSec);

    void loadingCoverImage(String cover, boolean animation);

    void start();

    void pause();

    void stop();

    void release();

    void reset();

    default void replay() {
        play();
    }

    boolean isPlaying();

    boolean isPrepared();

    boolean isComplete();

    boolean isUserPause();

    long getCurrentPosition();

    long getDuration();

    void togglePlayPause(boolean showController);

    /**
     * Puts the player view into the container, out of any container it was in.
     */
    default void attachPlayerView(ViewGroup containerView) {
        throw new UnsupportedOperationException("player view stays in its container");
    }

    default void detachPlayerView() {
        throw new UnsupportedOperationException("player view stays in its container");
    }

    /**
     * Whether playback resumes by itself, e.g. only on Wi-Fi.
     */
    default void setAutoPlay(boolean autoPlay) {
    }

    void onResume();

    void onPause();

    // The defaults below leave the activity's stop, focus, configuration, back and key handling
    // to the activity.

    default void onStop() {
    }

    void onDestroy();

    default void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * True when the delegate has handled the change itself.
     */
    default boolean handConfigurationChanged(Configuration newConfig) {
        return false;
    }

    default boolean handBackPressed() {
        return false;
    }

    default boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    void onNotifyFullScreen();

    void onNotifySmallScreen();

    void setBackListener(View.OnClickListener listener);

    void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev);

    void setReplayListener(View.OnClickListener listener);

    void setFullScreenListener(View.OnClickListener listener);

    void setDisplayListener(IControllerView.DisplayListener listener);
}
