/*
 * Base RecyclerView holder for swipe-to-open rows: it returns itself as the holder, ignores open
 * start/end notifications and always allows swiping. Subclasses still supply the swipe view and
 * hidden-menu sizes.
 */
package com.youku.app.wanju.widget.swipopenhelper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseSwipeOpenViewHolder extends RecyclerView.ViewHolder implements SwipeOpenViewHolder {
    public BaseSwipeOpenViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder getViewHolder() {
        return this;
    }

    @Override
    public void notifyStartOpen() {

    }

    @Override
    public void notifyEndOpen() {

    }

    @Override
    public boolean isEnable() {
        return true;
    }
}
