/*
 * Base for paged RecyclerView adapters: it holds the shared data list, a load status, a
 * can-load-more flag, and an edit mode with a list of checked items. Subclasses bind from dataList
 * and read isChecked. Toggling, select-all, leaving edit mode and removals all end in a notify so
 * rows rebind. Item identity in the checked list uses equals through contains and remove.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.AdapterView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclePageAdapter<T> extends ARecycleViewAdapter<T> {

    protected final static int ITEM_TYPE_FOOTER = 6420;
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_NOMORE = 3;
    public static final int STATUS_FAILED = 4;
    /**
     * One of the STATUS_ constants; it starts as STATUS_NORMAL.
     */
    protected int mLoadingStatus = STATUS_NORMAL;
    protected boolean canLoadMore;

    protected Context mContext;
    protected LayoutInflater mInflater;

    protected List<T> dataList = new ArrayList<>();

    protected AdapterView.OnItemClickListener onItemClickListener;

    protected boolean mIsEditModel;
    private List<T> mCheckList = new ArrayList<>();

    /**
     * 构造器
     */
    public RecyclePageAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 另一个构造器
     */
    public RecyclePageAdapter(Context context, List<T> dataList) {
        super(context, dataList);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied, so later appends and removals show in it.
        this.dataList = dataList;
    }

    public void setDatas(List<T> datas) {
        // The old list, unless it is the one given, is emptied before it is replaced, which
        // empties it for anyone else holding that reference.
        if (dataList != null && dataList != datas) dataList.clear();
        dataList = datas;
    }

    public List<T> getData() {
        return dataList;
    }

    @Override
    public int getItemViewType(int position) {
        int result = -1;
        // The last row is the footer only while canLoadMore is set; every other row gets -1.
        if (position == getItemCount() - 1 && canLoadMore) {
            result = ITEM_TYPE_FOOTER;
        }
        return result;
    }

    public void onItemEditCheckedChange(T data) {

        if (mCheckList.contains(data)) {
            mCheckList.remove(data);
        } else {
            mCheckList.add(data);
        }

        notifyDataSetChanged();
    }

    public boolean isEditModel() {
        return mIsEditModel;
    }

    public void setEditModel(boolean editModel) {
        this.mIsEditModel = editModel;
        // Leaving edit mode drops all checks, so re-entering starts with none.
        if (!mIsEditModel) {
            mCheckList.clear();
        }
        notifyDataSetChanged();
    }

    public void setSelectAll(boolean isSelectAll) {
        if (isSelectAll) {
            mCheckList.clear();
            mCheckList.addAll(dataList);
        } else {
            // false inverts the selection: with items A, B and C and only A checked, the new
            // checked list is B and C.
            List<T> nevCheckList = new ArrayList<>();

            for (int i = 0; i < dataList.size(); i++) {
                if (!mCheckList.contains(dataList.get(i))) {
                    nevCheckList.add(dataList.get(i));
                }
            }
            mCheckList = nevCheckList;
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // Compares counts only, so 3 checked entries against 3 items reports true.
        return mCheckList.size() == dataList.size();
    }

    public List<T> getCheckList() {
        return mCheckList;
    }

    protected boolean isChecked(T data) {
        return mCheckList.contains(data);
    }

    public void setCheckList(List<T> mCheckList) {
        // Adopts the given list itself, so later toggles change it.
        this.mCheckList = mCheckList;
    }

    public void resetCheckList() {
        this.mCheckList.clear();
    }

    public void resetCheckList(List list) {
        mCheckList.removeAll(list);
    }

    public void onItemViewRemoved(T data, int position) {
        dataList.remove(data);
        // Removes by equals, then notifies from one past the list index through the new item
        // count.
        notifyItemRemoved(position + 1);
        notifyItemRangeChanged(position + 1, getItemCount());
    }

    public void onItemsViewRemoved(List<T> datas) {
        dataList.removeAll(datas);
        notifyDataSetChanged();
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
