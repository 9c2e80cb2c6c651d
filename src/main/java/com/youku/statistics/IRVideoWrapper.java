/*
 * Reports a video's play start and end as custom analytics events. It passes the vid, the duration
 * and, at the end, the progress as string properties, along with the current user's id.
 */
package com.youku.statistics;

import android.content.Context;

import com.youku.player.base.IMediaPlayerDelegate;
import com.youku.player.util.AnalyticsWrapper;

import java.util.HashMap;

public class IRVideoWrapper {

    public static void videoPlay(Context context, String vid, int duration) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("vid", vid);
        values.put("duration", duration + "");
        // Page and arg1 are passed as null; the null arg1 property is dropped before sending.
        AnalyticsWrapper.trackExtendCustomEvent(context, "irVideoPlay", null, null, IMediaPlayerDelegate.getUserID(), values);
    }

    public static void videoEnd(Context context, String vid, int duration, int progress) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("vid", vid);
        values.put("duration", duration + "");
        values.put("progress", progress + "");
        AnalyticsWrapper.trackExtendCustomEvent(context, "irVideoEnd", null, null, IMediaPlayerDelegate.getUserID(), values);
    }
}
