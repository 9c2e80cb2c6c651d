/*
 * FrameLayout that swaps between two caller-supplied views: expandView shows the expanded view and
 * hides the collapsed one, and collapseView does the reverse. Both setters must be called before
 * either method, since neither checks for null.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    private View mExpandedView;
    private View mCollapseView;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandedView(View expandedView) {
        mExpandedView = expandedView;
    }

    public void setCollapseView(View collapseView) {
        mCollapseView = collapseView;
    }

    public void expandView() {
        mExpandedView.setVisibility(VISIBLE);
        mCollapseView.setVisibility(GONE);
    }

    public void collapseView() {
        mExpandedView.setVisibility(GONE);
        mCollapseView.setVisibility(VISIBLE);
    }
}
