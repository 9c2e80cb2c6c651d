/*
 * Records whether a video is for VIP members and its trial rules; the trial info object exists
 * from construction, so getTrailInfo never returns null.
 */
package com.youku.player.module;

public class VideoInfo {

    public enum TryType {
        TRY_TIME, TRY_EPISODE, TRY_NO_SUPPORT
    }

    public static class TrailInfo {
        public TryType type;
        /**
         * Length of the trial for TRY_TIME, in seconds.
         */
        public int time;
    }

    private boolean vipVideo;
    private TrailInfo trailInfo = new TrailInfo();

    public boolean isVipVideo() {
        return vipVideo;
    }

    public TrailInfo getTrailInfo() {
        return trailInfo;
    }
}
