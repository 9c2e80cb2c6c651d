package com.youku.player.util;

import java.io.File;

public class PlayerUtil {

    /**
     * Whether videos play on the segment player, which reads local videos through an m3u8 list.
     * Here every video plays on the system media player.
     */
    public static boolean useUplayer() {
        return false;
    }

    /**
     * The m3u8 list kept beside a local video under the same name, or the path itself when there
     * is none. For example "/a/clip.mp4" gives "/a/clip.m3u8" when that file exists.
     */
    public static String getM3u8File(String path) {
        int dot = path.lastIndexOf('.');
        File m3u8 = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".m3u8");
        return m3u8.exists() ? m3u8.getPath() : path;
    }

    /**
     * An IPv4 address held low byte first, e.g. 0x0100A8C0 gives "192.168.0.1".
     */
    public static String intToIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }
}
