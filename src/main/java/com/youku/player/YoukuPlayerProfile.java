package com.youku.player;

public class YoukuPlayerProfile {

    /**
     * The platform of the video being played: 10001, 10002 or 10004 (cloud); 0 before any.
     */
    public static int PLATFORM;
}
