/*
 * RelativeLayout that passes its size changes and changed layouts to one listener, each time after
 * the superclass has done its work.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RecommendLayout extends RelativeLayout {

    private OnSizeChangeLisener mOnSizeChangeLisener;

    public RecommendLayout(Context context) {
        super(context);
    }

    public RecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSizeChangeLisener {
        void onSizeChanged(int w, int h, int oldw, int oldh);

        void onLayoutChanged(int left, int top, int right, int bottom);
    }

    public void setOnSizeChangeLisener(OnSizeChangeLisener listener) {
        mOnSizeChangeLisener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangeLisener != null) {
            // Every size change is passed on, including the first one from 0.
            mOnSizeChangeLisener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout passes that keep the same bounds are not reported; the listener receives this
        // view's own bounds in its parent's coordinates.
        if (changed && mOnSizeChangeLisener != null) {
            mOnSizeChangeLisener.onLayoutChanged(l, t, r, b);
        }
    }
}
