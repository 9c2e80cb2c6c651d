/*
 * Process-wide player settings, created lazily by the synchronized getInstance so that threads
 * share one instance. Hardware decoding defaults to on, and ad tracking is always off.
 */
package com.youku.player.config;

public class MediaPlayerConfiguration {

    private static MediaPlayerConfiguration instance;

    private boolean useHardwareDecode = true;

    public static synchronized MediaPlayerConfiguration getInstance() {
        if (instance == null) {
            instance = new MediaPlayerConfiguration();
        }
        return instance;
    }

    public void setUseHardwareDecode(boolean useHardwareDecode) {
        this.useHardwareDecode = useHardwareDecode;
    }

    /**
     * Whether ad loading is tracked. This player plays no ads.
     */
    public boolean trackAd() {
        return false;
    }
}
