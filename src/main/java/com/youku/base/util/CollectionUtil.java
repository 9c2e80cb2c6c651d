/*
 * copyArray makes a shallow ArrayList copy of a list; null stays null.
 */
package com.youku.base.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil {

    public static <T> List<T> copyArray(List<T> list) {
        return list == null ? null : new ArrayList<T>(list);
    }
}
