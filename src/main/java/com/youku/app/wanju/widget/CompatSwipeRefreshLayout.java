/*
 * Re-exposes the base library's swipe refresh layout in this package, with only the constructor
 * that takes attributes.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CompatSwipeRefreshLayout extends com.android.base.widget.CompatSwipeRefreshLayout {

    public CompatSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
