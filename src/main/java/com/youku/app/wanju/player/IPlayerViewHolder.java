package com.youku.app.wanju.player;

import android.view.ViewGroup;

import com.youku.player.IPlayerDelegate;

public interface IPlayerViewHolder {

    void setPlayerDelegate(IPlayerDelegate playerDelegate);

    /**
     * The container the player is in now, or null.
     */
    ViewGroup getPlayerContainerView();

    /**
     * Before the screen goes to full screen (true) or back.
     */
    void onPreScreenChanged(boolean isFullScreen);

    void onScreenChanged(boolean isFullScreen);

    void onResumePlay();

    void onPausePlay();

    void onStopPlay();
}
