/*
 * Measures how long the player page stays in front. onResume stamps the elapsed-realtime clock,
 * and onPause sends the difference as the "s" value of a custom analytics event, together with the
 * current user id.
 */
package com.youku.player;

import android.os.SystemClock;

import com.youku.player.base.IMediaPlayerDelegate;
import com.youku.player.util.AnalyticsWrapper;

import java.util.HashMap;

public class AppTrackManager {

    /**
     * 0 means no resume is pending. onPause clears it, so a second pause without a resume sends
     * nothing.
     */
    private static long resumeTime;

    public static void onResume() {
        resumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Reports how long the player page was in front since onResume, in milliseconds.
     */
    public static void onPause() {
        if (resumeTime == 0) {
            return;
        }
        HashMap<String, String> values = new HashMap<String, String>();
        // Elapsed realtime ignores wall-clock changes. For example, a resume at 5000 and a pause
        // at 12500 send "7500".
        values.put("s", (SystemClock.elapsedRealtime() - resumeTime) + "");
        resumeTime = 0;
        AnalyticsWrapper.trackExtendCustomEvent(YoukuPlayerApplication.context, "播放页停留", "详情页", null,
                IMediaPlayerDelegate.getUserID(), values);
    }
}
