package com.youku.app.wanju.widget.swipopenhelper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder contract for swipe-to-open rows. Both hidden menu sizes must be the rendered widths in
 * pixels, not dp or layout parameters.
 */
public interface SwipeOpenViewHolder {

    /**
     * 是否可以滑动
     *
     * @return 可以滑动返回true
     */
    public boolean isEnable();

    /**
     * recycler holder
     *
     * @return recycler holder
     */
    @NonNull
    RecyclerView.ViewHolder getViewHolder();

    /**
     * 可以编辑的View
     *
     * @return 可以编辑的View
     */
    @NonNull
    View getSwipeView();

    /**
     * 开始编辑 ,回调这个方法
     */
    public void notifyStartOpen();

    /**
     * 结束编辑 ,回调这个方法
     */
    public void notifyEndOpen();

    /**
     * 左侧弹出菜单的宽度，需要设置为渲染后的宽度，绝对尺寸
     *
     * @return 左侧弹出菜单的宽度 ,单位:px
     */
    public float getStartHiddenViewSize();

    /**
     * 右侧弹出菜单的宽度
     *
     * @return 右侧弹出菜单的宽度 ,单位:px
     */
    public float getEndHiddenViewSize();

}
