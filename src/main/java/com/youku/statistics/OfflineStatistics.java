/*
 * Sends the play reports kept as a set of URLs under one preference key, each as its own
 * background request.
 */
package com.youku.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class OfflineStatistics {

    private static final String NAME = "offline_statistics";
    private static final String KEY_VV = "vv";

    /**
     * Sends the play reports kept while there was no network, then forgets them.
     */
    public void sendVV(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The set from getStringSet must not be changed, so it is copied; an empty set stands in
        // when none was kept.
        Set<String> urls = new HashSet<String>(preferences.getStringSet(KEY_VV, new HashSet<String>()));
        for (String url : urls) {
            new StatisticsTask(url, context).execute();
        }
        // Removed right away without waiting for the requests, so a failed report is not sent
        // again.
        preferences.edit().remove(KEY_VV).apply();
    }
}
