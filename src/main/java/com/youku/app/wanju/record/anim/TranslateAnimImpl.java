/*
 * Linearly interpolates an integer x,y position between two points over a time window. Each axis
 * is computed separately with the same clamping: the from-point before the start and the to-point
 * after the end.
 */
package com.youku.app.wanju.record.anim;

import android.view.animation.LinearInterpolator;

public class TranslateAnimImpl implements IAnim {
    
    private int mFromX;
    private int mFromY;
    private int mToX;
    private int mToY;
    
    private long mStartTime;
    private long mEndTime;
    
    private LinearInterpolator mLinearIt;
    
    public TranslateAnimImpl(int fromX, int fromY, int toX, int toY, long startTime, long endTime) {
        mFromX = fromX;
        mFromY = fromY;
        mToX = toX;
        mToY = toY;
        mStartTime = startTime;
        mEndTime = endTime;
    }
    
    public int getCurX(long time) {
        int x = 0;
        if (time <= mStartTime) {
            x = mFromX;
        } else if (time >= mEndTime) {
            x = mToX;
        } else {
            long subTime = time - mStartTime;
            // The product is a long and the quotient truncates toward zero. Example: moving by
            // −144 over 1040–1200, at time 1120 the offset is 80*-144/160 = -72. If start equals
            // end, every time takes a clamping branch, so no division by zero occurs.
            x = (int)(subTime * (mToX - mFromX) / (mEndTime - mStartTime)) + mFromX;
        }
        return x;
    }
    
    public int getCurY(long time) {
        int y = 0;
        if (time <= mStartTime) {
            y = mFromY;
        } else if (time >= mEndTime) {
            y = mToY;
        } else {
            long subTime = time - mStartTime;
            // This is the same integer interpolation as getCurX, applied to the y endpoints.
            y = (int)(subTime * (mToY - mFromY) / (mEndTime - mStartTime)) + mFromY;
        }
        return y;
    }

}
