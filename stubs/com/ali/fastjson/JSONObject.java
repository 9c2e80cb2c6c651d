package com.ali.fastjson;

import com.google.gson.Gson;

import org.json.JSONException;

/** Stand-in for the JSON library's object, over org.json; beans go through Gson. */
public class JSONObject {
    private final org.json.JSONObject json;

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public static JSONObject parseObject(String text) {
        try {
            return new JSONObject(new org.json.JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return new Gson().fromJson(text, clazz);
    }

    public static Object toJSON(Object javaObject) {
        return parseObject(new Gson().toJson(javaObject));
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    public JSONObject getJSONObject(String key) {
        org.json.JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JSONObject(value);
    }

    public JSONArray getJSONArray(String key) {
        org.json.JSONArray value = json.optJSONArray(key);
        return value == null ? null : new JSONArray(value);
    }

    public String getString(String key) {
        Object value = json.opt(key);
        return value == null || value == org.json.JSONObject.NULL ? null : value.toString();
    }

    public Integer getInteger(String key) {
        Object value = json.opt(key);
        if (value == null || value == org.json.JSONObject.NULL) {
            return null;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
    }

    public String toJSONString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
