package com.android.base.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class CompatSwipeRefreshLayout extends SwipeRefreshLayout {

    private ScrollCompat scrollCompat;

    public CompatSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the owner decide whether the child can still scroll up, for children (such as a
     * wrapped WebView) the default check cannot see into.
     */
    public void setScrollCompat(ScrollCompat scrollCompat) {
        this.scrollCompat = scrollCompat;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollCompat != null) {
            return scrollCompat.canChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    public interface ScrollCompat {
        boolean canChildScrollUp();
    }
}
