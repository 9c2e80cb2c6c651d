package com.youku.player.base;

public class PlayerErrorInfo {

    private String desc;
    private String webUrl;

    public PlayerErrorInfo(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The web page of the video, for errors where it can only be watched there.
     */
    public String getWebUrl() {
        return webUrl;
    }
}
