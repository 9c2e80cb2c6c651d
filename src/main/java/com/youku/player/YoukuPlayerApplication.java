package com.youku.player;

import android.app.Application;
import android.content.Context;

import com.youku.player.goplay.Profile;

public class YoukuPlayerApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * Makes the player's settings follow the platform chosen in YoukuPlayerProfile.PLATFORM.
     */
    public static void resetPlatformParams(int platform) {
        Profile.PLANTFORM = platform;
    }
}
