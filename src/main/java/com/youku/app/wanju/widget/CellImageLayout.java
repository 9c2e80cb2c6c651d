/*
 * RelativeLayout whose height follows its width by a ratio. NORMAL always uses 16:9; CUSTOM uses
 * mWidth:mHeight, 16:9 until set; NONE leaves measuring to RelativeLayout. Each setter requests a
 * new layout so the next measure uses the new values.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CellImageLayout extends RelativeLayout {

    public enum RatioType {
        NONE, NORMAL, CUSTOM
    }

    private RatioType mRatioType = RatioType.CUSTOM;
    /**
     * mWidth and mHeight are ratio parts, not pixels.
     */
    private int mWidth = 16;
    private int mHeight = 9;

    public CellImageLayout(Context context) {
        super(context);
    }

    public CellImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatioType(RatioType ratioType) {
        mRatioType = ratioType;
        requestLayout();
    }

    public void setWidth(int width) {
        mWidth = width;
        requestLayout();
    }

    public void setHeight(int height) {
        mHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // CUSTOM with mWidth of 0 or less falls through to normal measuring, which also keeps the
        // division below from dividing by zero.
        if (mRatioType == RatioType.NORMAL || (mRatioType == RatioType.CUSTOM && mWidth > 0)) {
            // The spec's size is taken whatever its mode.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer arithmetic truncates: width 320 gives 180 with NORMAL and 240 with a CUSTOM
            // 4:3; width 100 at 16:9 gives 56.
            int height = mRatioType == RatioType.NORMAL ? width * 9 / 16 : width * mHeight / mWidth;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
