package com.youku.app.wanju.utils;

public class TypeUtils {

    // each returns the value as that type when it is one (as JSON parsing yields it), else null

    public static Boolean toBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public static Integer toInteger(Object value) {
        return value instanceof Integer ? (Integer) value : null;
    }

    public static Long toLong(Object value) {
        return value instanceof Integer || value instanceof Long ? ((Number) value).longValue() : null;
    }

    public static Double toDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public static String toString(Object value) {
        return value != null ? value.toString() : null;
    }
}
