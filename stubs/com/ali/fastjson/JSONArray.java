package com.ali.fastjson;

import org.json.JSONException;

/** Stand-in for the JSON library's array, over org.json. */
public class JSONArray {
    private final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public static JSONArray parseArray(String text) {
        try {
            return new JSONArray(new org.json.JSONArray(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int size() {
        return json.length();
    }

    public Object get(int index) {
        Object value = json.opt(index);
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value == org.json.JSONObject.NULL ? null : value;
    }

    public JSONObject getJSONObject(int index) {
        org.json.JSONObject value = json.optJSONObject(index);
        return value == null ? null : new JSONObject(value);
    }
}
