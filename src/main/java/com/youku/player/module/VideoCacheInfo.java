package com.youku.player.module;

public class VideoCacheInfo {

    public String videoid;

    /**
     * How long the video may be kept in the cache, in seconds.
     */
    public int seconds;
}
