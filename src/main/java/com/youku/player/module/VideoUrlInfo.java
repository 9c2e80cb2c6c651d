package com.youku.player.module;

public class VideoUrlInfo {

    public enum Source {
        YOUKU, BAIDU, KUAIBO
    }

    public Source mSource = Source.YOUKU;
    public String playType = "net";
    public boolean isHLS;
    public String token;
    public String sid;
    public String oip;
    /**
     * Watermark flags of the stream for quality 0, 1 and 2; 0 means the stream has none.
     */
    public int[] isWaterMark = new int[3];
    public boolean isFirstLoaded;

    private String vid;
    private int durationMills;
    private int progress;
    private int currentQuality;
    private boolean cached;
    private long clb;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getDurationMills() {
        return durationMills;
    }

    public void setDurationMills(int durationMills) {
        this.durationMills = durationMills;
    }

    /**
     * The last known play position, in milliseconds.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCurrentQuality() {
        return currentQuality;
    }

    public void setCurrentQuality(int currentQuality) {
        this.currentQuality = currentQuality;
    }

    /**
     * True when the video plays from a local file.
     */
    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * Bytes of the stream loaded so far.
     */
    public long getClb() {
        return clb;
    }
}
