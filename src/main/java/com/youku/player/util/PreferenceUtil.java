/*
 * Reads and writes the player's settings in one private SharedPreferences file. Saving uses the
 * application context and reading uses the caller's; both reach the same file by name.
 */
package com.youku.player.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.youku.player.YoukuPlayerApplication;

public class PreferenceUtil {

    private static final String NAME = "player_preference";

    public static void savePreference(String key, boolean value) {
        getPreferences(YoukuPlayerApplication.context).edit().putBoolean(key, value).apply();
    }

    public static int getPreferenceInt(Context context, String key) {
        // A missing key reads as 0.
        return getPreferences(context).getInt(key, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
