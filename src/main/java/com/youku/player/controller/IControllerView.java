package com.youku.player.controller;

import android.view.View;
import android.view.ViewGroup;

public interface IControllerView {

    interface DisplayListener {
        void onShow();

        void onHide();
    }

    /**
     * Puts the controller over the given player view.
     */
    void setAnchorView(ViewGroup anchor);

    void setMediaPlayer(ExtPlayerControl player);

    View getControllerView();

    void setTitle(String title);

    /**
     * Shows the controls for the default time.
     */
    void show();

    /**
     * Shows the controls for timeout milliseconds; 0 keeps them until hide().
     */
    void show(int timeout);

    void hide();

    void toggleLoading(boolean show);

    /**
     * Shows the loading indicator after a short delay, unless toggleLoading(false) comes first.
     */
    void toggleLoadingDelay(boolean show);

    void enableDrag(boolean enable);

    void showCompleteView();

    void hideCompleteView();

    void showErrorView();

    void hideErrorView();

    /**
     * Shows the play button when paused is true, the pause button otherwise.
     */
    void togglePausePlay(boolean paused);

    /**
     * Pauses a playing video or starts a paused one, as the play/pause button does.
     */
    void togglePlayPause(boolean showController);

    void toggleFullScreen(boolean fullScreen);

    void onPause();

    /**
     * Back to the state before any video: no progress, loading, error or complete view.
     */
    void reset();

    void setBackListener(View.OnClickListener listener);

    void setReplayListner(View.OnClickListener listener);

    void setFullScreenListener(View.OnClickListener listener);

    void setDisplayListener(DisplayListener listener);
}
