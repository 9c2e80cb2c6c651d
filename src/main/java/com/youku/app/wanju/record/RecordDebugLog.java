/*
 * Debug log kept for the whole process in a static StringBuffer. appendLog adds text with no
 * separator, and reset starts a fresh buffer.
 */
package com.youku.app.wanju.record;

public class RecordDebugLog {

    private static StringBuffer mSbf = new StringBuffer();

    public static void appendLog(String log) {
        mSbf.append(log);
    }

    public static String getLog() {
        return null != mSbf ? mSbf.toString() : "NO LOG";
    }

    public static void reset() {
        mSbf = new StringBuffer();
    }
}
