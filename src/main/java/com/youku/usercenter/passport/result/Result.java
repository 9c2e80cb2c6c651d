/*
 * Base result holding a code and a message through setters; the result subclasses add their own
 * public fields.
 */
package com.youku.usercenter.passport.result;

public class Result {

    private int mResultCode;

    private String mResultMsg;

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    public void setResultMsg(String resultMsg) {
        mResultMsg = resultMsg;
    }
}
