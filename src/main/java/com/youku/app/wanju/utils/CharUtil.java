/*
 * Decides whether a single char belongs to a Unicode block used for Chinese text;
 * CharseterCheckHelper uses this to give such chars double length.
 */
package com.youku.app.wanju.utils;

public class CharUtil {

    /**
     * True for Chinese characters and Chinese (full-width) punctuation.
     */
    public static boolean isChinese(char c) {
        // Works on one UTF-16 char at a time, so an ideograph stored as a surrogate pair is not
        // matched. The punctuation blocks also cover marks such as the ellipsis and full-width
        // Latin letters.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
