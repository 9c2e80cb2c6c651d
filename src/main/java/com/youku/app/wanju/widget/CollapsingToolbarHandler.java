/*
 * Switches the window's status bar between transparent and a given colour as a collapsing toolbar
 * crosses its scrim trigger height. The caller feeds toggleToolBar the app bar's vertical offset
 * each time it changes. The last state is remembered, so the window is touched only when the state
 * flips.
 */
package com.youku.app.wanju.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.CollapsingToolbarLayout;

public class CollapsingToolbarHandler {

    private final Activity mActivity;
    private final CollapsingToolbarLayout mCollapsingToolbarLayout;
    private final int mEndColor;
    /**
     * Starts false, so a first call while expanded changes nothing.
     */
    private boolean mCollapsed;

    public CollapsingToolbarHandler(Activity activity, CollapsingToolbarLayout collapsingToolbarLayout, int endColor) {
        mActivity = activity;
        mCollapsingToolbarLayout = collapsingToolbarLayout;
        mEndColor = endColor;
    }

    /**
     * @param verticalOffset the AppBarLayout offset: 0 when expanded, negative while collapsing
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void toggleToolBar(int verticalOffset) {
        // With height 600 and trigger 200, an offset of -400 gives 200 ≤ 200, which counts as
        // collapsed, while -399 does not.
        boolean collapsed = mCollapsingToolbarLayout.getHeight() + verticalOffset
                <= mCollapsingToolbarLayout.getScrimVisibleHeightTrigger();
        if (collapsed != mCollapsed) {
            mCollapsed = collapsed;
            // setStatusBarColor is available from API 21, which the TargetApi marking on this
            // method matches.
            mActivity.getWindow().setStatusBarColor(collapsed ? mEndColor : Color.TRANSPARENT);
        }
    }
}
