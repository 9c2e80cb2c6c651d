/*
 * Gives RecyclerView view holders a typed bind step that receives one item of type T and its
 * adapter position.
 */
package com.youku.app.wanju.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ARecycleViewHolder<T> extends RecyclerView.ViewHolder {

    public ARecycleViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindViewHolder(T t, int position);
}
