package com.youku.player.goplay;

import android.content.Context;

import com.youku.player.util.PreferenceUtil;

public class Profile {

    /**
     * 0 super, 1 high, 2 standard.
     */
    public static int videoQuality = 2;
    public static boolean USE_SYSTEM_PLAYER = false;
    /**
     * Where the playback comes from; sessions from 2 or 3 are not tracked.
     */
    public static int from = 0;
    /**
     * Follows YoukuPlayerProfile.PLATFORM through YoukuPlayerApplication.resetPlatformParams.
     */
    public static int PLANTFORM;
    public static String baiduFormat = "";
    public static String ev = "";
    public static int ctype = 0;

    /**
     * 1 when the next video plays on by itself.
     */
    public static int getPlayMode(Context context) {
        return PreferenceUtil.getPreferenceInt(context, "play_mode");
    }
}
