/*
 * Reserves a gap after every item, below it for a vertical list and to its right otherwise, and
 * paints the divider drawable into that gap. The orientation is fixed at construction. Until
 * setDivider is called the gap is 0 and onDraw draws nothing.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private Drawable mDivider;
    private int mDividerSize;

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
    }

    public void setDivider(Drawable divider, int size) {
        mDivider = divider;
        mDividerSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // The last item gets the gap too, since position is not checked.
            outRect.set(0, 0, 0, mDividerSize);
        } else {
            outRect.set(0, 0, mDividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            // Offsets are computed again for each child, so the painted band always matches the
            // space reserved for it.
            getItemOffsets(offsets, child, parent, state);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // A child with bottom 100 and a size of 2 gets a divider from 100 to 102 across
                // its own width.
                mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + offsets.bottom);
            } else {
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + offsets.right, child.getBottom());
            }
            mDivider.draw(c);
        }
    }
}
