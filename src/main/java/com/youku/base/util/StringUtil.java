/*
 * Null-safe string and collection checks, comparisons, a URL scheme test and a compact view-count
 * formatter.
 */
package com.youku.base.util;

import java.util.Collection;
import java.util.Locale;

public class StringUtil {

    public static boolean isEmpty(Object obj) {
        // Only length 0 counts as empty here; "  " is not empty, whereas isNull(String) trims and
        // treats it as null.
        return obj == null || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
    }

    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNull(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNull(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean equals(Object a, Object b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == b || (a != null && a.equalsIgnoreCase(b));
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    public static boolean startWithHTTPProtocol(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static String formatViewCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000000) {
            // Units of ten thousand and of a hundred million with one decimal: 12345 gives "1.2万"
            // and 250000000 gives "2.5亿".
            return String.format(Locale.US, "%.1f万", count / 10000.0);
        }
        return String.format(Locale.US, "%.1f亿", count / 100000000.0);
    }
}
