package com.youku.player.controller;

import android.widget.MediaController;

public interface ExtPlayerControl extends MediaController.MediaPlayerControl {

    /**
     * True once the video has played to its end.
     */
    boolean isComplete();
}
