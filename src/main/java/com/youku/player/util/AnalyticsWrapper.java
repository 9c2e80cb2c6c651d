/*
 * Turns player events into analytics reports. Each public method builds a string map of properties
 * and passes it to send. send adds the user id, drops null values and flattens the map into
 * alternating key and value strings for AnalyticsManager. Play request, start, heart and end go to
 * the play page; custom events name their own page.
 */
package com.youku.player.util;

import android.content.Context;

import com.youku.analytics.AnalyticsManager;
import com.youku.analytics.data.PlayActionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsWrapper {

    private static final String PAGE_PLAY = "play";

    public static void trackExtendCustomEvent(Context context, String eventName, String page, String arg1,
                                              String userId, HashMap<String, String> properties) {
        // The caller's map is copied, so adding arg1 never changes it; a null arg1 is dropped
        // later by send.
        Map<String, String> values = new HashMap<String, String>(properties);
        values.put("arg1", arg1);
        send(page, eventName, userId, values);
    }

    public static void playRequest(Context context, String vid, String playType, String userId) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("id", vid);
        values.put("play_types", playType);
        send(PAGE_PLAY, "playrequest", userId, values);
    }

    public static void playStart(Context context, PlayActionData.Builder data, String playType, String userId) {
        // The built map is copied before play_types is added, so the built map is left as it was.
        Map<String, String> values = new HashMap<String, String>(data.build());
        values.put("play_types", playType);
        send(PAGE_PLAY, "playstart", userId, values);
    }

    public static void playHeart(Context context, PlayActionData.Builder data, String userId) {
        send(PAGE_PLAY, "playheart", userId, data.build());
    }

    public static void playEnd(Context context, PlayActionData.Builder data, String userId) {
        send(PAGE_PLAY, "playend", userId, data.build());
    }

    /**
     * Sends the event with its properties and the user id; properties without a value are left out.
     */
    private static void send(String page, String eventId, String userId, Map<String, String> properties) {
        List<String> keyAndValues = new ArrayList<String>();
        // The map is copied, so adding user_id never changes the caller's map.
        Map<String, String> values = new HashMap<String, String>(properties);
        values.put("user_id", userId);
        // Keys and values stay paired, but pairs come in HashMap order. For example, {id=v1,
        // play_types=null} with user id u gives id, v1, user_id, u, with the pairs in either
        // order.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                keyAndValues.add(entry.getKey());
                keyAndValues.add(entry.getValue());
            }
        }
        AnalyticsManager.getInstance().sendBtnClick(page, eventId, keyAndValues.toArray(new String[0]));
    }
}
