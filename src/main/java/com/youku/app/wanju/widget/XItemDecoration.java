/*
 * Gives position 0 no divider offset and hands every other item position to
 * DividerItemDecoration's offsets.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

public class XItemDecoration extends DividerItemDecoration {

    public XItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        /**去除首部1位*/
        if (itemPosition != 0) {
            super.getItemOffsets(outRect, itemPosition, parent);
        }
    }

}
