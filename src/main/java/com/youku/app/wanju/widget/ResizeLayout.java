/*
 * LinearLayout that reports its size changes to one listener, posted to run after the current
 * layout pass, with the old size given before the new one.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {

    private SizeChangeListener mSizeChangeListener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SizeChangeListener {
        void onSizeChanged(int ow, int oh, int nw, int nh);
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        mSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChangeListener != null) {
            // Posted so the listener runs after the current layout pass rather than inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    // The order is swapped against onSizeChanged: old width and height first, then
                    // the new ones.
                    mSizeChangeListener.onSizeChanged(oldw, oldh, w, h);
                }
            });
        }
    }
}
