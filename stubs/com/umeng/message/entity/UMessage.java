package com.umeng.message.entity;

import java.util.Map;

/** Stand-in for the push SDK's message: display_type "custom" goes to the app's handler, anything else shows as a notification. */
public class UMessage {
    public String display_type;
    public int builder_id;
    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra;
}
