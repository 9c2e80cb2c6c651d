/*
 * Linearly interpolates an alpha level between two values over a time window. OverlayAnimGenerator
 * passes its frame clock in milliseconds and multiplies the result by 255 to get a Paint alpha.
 */
package com.youku.app.wanju.record.anim;

public class AlphaAnimImpl implements IAnim {
    
    private float mFromAlpha;
    private float mToAlpha;
    private long mStartTime;
    private long mEndTime;
    
    public AlphaAnimImpl(float fromAlpha, float toAlpha, long startTime, long endTime) {
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
        mStartTime = startTime;
        mEndTime = endTime;
    }
    
    public float getCurAlpha(long time) {
        float alpha = 0;
        if (time <= mStartTime) {
            alpha = mFromAlpha;
        } else if (time >= mEndTime) {
            alpha = mToAlpha;
        } else {
            long subTime = time - mStartTime;
            // Times before the window clamp to the start alpha and times after it to the end
            // alpha. Example: 0 to 0.7 over 500–760, at time 630, gives 130*0.7/260 = 0.35.
            alpha = (float) (subTime * (mToAlpha - mFromAlpha)) / (mEndTime - mStartTime) + mFromAlpha;
        }
        return alpha;
    }

}
