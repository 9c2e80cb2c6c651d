/*
 * Stores values and string arrays in the default SharedPreferences of Profile.mContext, which must
 * be set before any call. Arrays are kept as JSON array text under one key.
 */
package com.youku.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesUtil {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Profile.mContext);
    }

    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Null removes the key; Boolean, Integer, Long and Float keep their type, and anything
        // else, such as a Double, is stored as its toString text.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static void putStringArrays(String[] values, String key) {
        if (values == null) {
            putValue(key, null);
            return;
        }
        // For example {"a", "b"} is stored as ["a","b"]; a null array removes the key.
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        putValue(key, array.toString());
    }

    public static String[] getStringArrays(String key) {
        String data = getString(key);
        // A missing or blank value, or text that is not a JSON array, reads back as an empty
        // array, never null.
        if (StringUtil.isNull(data)) {
            return new String[]{};
        }
        try {
            JSONArray array = new JSONArray(data);
            String[] values = new String[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.optString(i);
            }
            return values;
        } catch (JSONException e) {
            e.printStackTrace();
            return new String[]{};
        }
    }
}
