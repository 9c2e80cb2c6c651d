/*
 * ImageView whose height is set from its width by the mWidth:mHeight ratio, 16:9 until the setters
 * change it. The ratio applies only when the parent does not fix the height exactly and gives the
 * width a bound; otherwise ImageView measures as usual.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CellImageView extends ImageView {

    private int mWidth = 16;
    private int mHeight = 9;

    public CellImageView(Context context) {
        super(context);
    }

    public CellImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        // An exact height from the parent always wins, and an UNSPECIFIED width is skipped since
        // it gives no size to scale; with an AT_MOST width of 300 and a 1:1 ratio the view becomes
        // 300 by 300.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && mWidth > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // Truncates like any int division: width 100 at 16:9 gives height 56.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * mHeight / mWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
