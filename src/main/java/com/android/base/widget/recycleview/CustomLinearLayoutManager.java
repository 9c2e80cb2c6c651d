/*
 * Linear layout manager whose vertical scrolling can be switched off at run time; the flag only
 * narrows the usual check, so a horizontal manager still never scrolls vertically.
 */
package com.android.base.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean canScrollVertically = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertically && super.canScrollVertically();
    }
}
