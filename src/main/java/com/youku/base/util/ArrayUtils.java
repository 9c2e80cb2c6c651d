/*
 * concatAll returns a new array of first's runtime type: [a, b] and [c] give [a, b, c].
 */
package com.youku.base.util;

import java.util.Arrays;

public class ArrayUtils {

    public static <T> T[] concatAll(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
