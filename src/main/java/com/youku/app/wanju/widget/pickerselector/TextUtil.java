/*
 * Static string helper for checking whether text is empty.
 */
package com.youku.app.wanju.widget.pickerselector;

public class TextUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
