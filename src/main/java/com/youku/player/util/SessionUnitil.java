package com.youku.player.util;

import android.text.TextUtils;

import java.util.UUID;

public class SessionUnitil {

    /**
     * The session of the current playback; the begin and end reports carry it.
     */
    public static String playEvent_session = "";

    public static String creatSession() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The current session, made first when there is none yet.
     */
    public static String getPlayVVBeginSession() {
        if (TextUtils.isEmpty(playEvent_session)) {
            playEvent_session = creatSession();
        }
        return playEvent_session;
    }
}
