/*
 * Fills the inherited hit map with the page, event id, three arguments and properties.
 */
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

/** Stand-in for the user-tracking SDK's raw event builder. */
public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {

    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> properties) {
        hit.put("page", page);
        hit.put("event_id", String.valueOf(eventId));
        hit.put("arg1", arg1);
        hit.put("arg2", arg2);
        hit.put("arg3", arg3);
        setProperties(properties);
    }
}
