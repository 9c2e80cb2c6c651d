/*
 * Full-width popup that shows a horizontal row of Selection filters and reports the tapped item's
 * position and data to itemSelectListener. The constructor inflates the layout, makes the window
 * focusable and touchable, sets up the list with spaced items and an adapter, and dismisses the
 * popup on taps on its root view. showAtLocation(View) then places it on screen.
 */
package com.youku.app.wanju.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.android.base.widget.IBasicPopupWindow;
import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.CategoryRecyclerViewAdapter;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.widget.DividerItemDecoration;
import com.youku.app.wanju.widget.XItemDecoration;

import java.util.List;

/**
 * 筛选的菜单
 */
public class CategoryPopupMenu extends IBasicPopupWindow {
    private Context mContext;

    public CategoryPopupMenu(Context context, List<Selection> categoryFilter) {
        super(LayoutInflater.from(context).inflate(
                R.layout.popup_category_layout, null), LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mContext = context;
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(getContentView());
        setFocusable(true);
        setTouchable(true);
        update();

        // Only taps that no child consumes reach the root, so the blank area around the list
        // closes the menu while item taps still select.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryPopupMenu.this.dismiss();
            }
        });

        RecyclerView rv = (RecyclerView) getContentView().findViewById(R.id.recycleview);
        rv.setLayoutManager(new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        //背景
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // The divider is transparent and sized to activity_padding_bigger, so items are split by
        // blank gaps rather than a drawn line.
        DividerItemDecoration divider = new XItemDecoration(mContext, 0);
        divider.setDivider(colorDrawable, mContext.getResources().getDimensionPixelSize(R.dimen.activity_padding_bigger));
        rv.addItemDecoration(divider);

        final CategoryRecyclerViewAdapter adapter = new CategoryRecyclerViewAdapter(mContext, categoryFilter, new CategoryRecyclerViewAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, Object data, int position) {
                // The selection is forwarded only when a listener has been set; otherwise the tap
                // is dropped.
                if (null != itemSelectListener) {
                    itemSelectListener.onItemSelect(position, data);
                }
            }
        });
        adapter.setItemLayoutId(R.layout.category_filter_item_index);
        rv.setAdapter(adapter);
    }

    public void showAtLocation(View anchor) {
        getContentView().getMeasuredHeight();

        // The popup's top-left goes to x 0, y 1 in the window holding the anchor; the anchor
        // supplies that window, not the position.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 1);
    }
}
