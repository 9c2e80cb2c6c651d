/*
 * Linear layout manager whose constructors add nothing to LinearLayoutManager; the two-argument
 * one sets the orientation and keeps items in normal order, with reverseLayout false.
 */
package com.android.base.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
