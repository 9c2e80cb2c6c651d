package com.android.base.widget.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public abstract class ARecycleViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;

    /**
     * Kept by reference, so changes made through the adapter show in the caller's list too.
     */
    protected List<T> dataList = new ArrayList<>();

    protected AdapterView.OnItemClickListener onItemClickListener;

    protected boolean mIsEditModel;
    private List<T> mCheckList = new ArrayList<>();

    public ARecycleViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list (a fragment builds its adapter before the first page arrives) leaves the list empty.
     */
    public ARecycleViewAdapter(Context context, List<T> dataList) {
        mContext = context;
        if (dataList != null) {
            this.dataList = dataList;
        }
    }

    public ARecycleViewAdapter(Context context, List<T> dataList, AdapterView.OnItemClickListener onItemClickListener) {
        this(context, dataList);
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list without notifying; the old list, unless it is the one given, is emptied first.
     */
    public void setDatas(List<T> datas) {
        if (dataList != null && dataList != datas) {
            dataList.clear();
        }
        dataList = datas;
    }

    public List<T> getData() {
        return dataList;
    }

    public T getItemData(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Appends datas. Positions are reported one higher than the list index, leaving room for the
     * refresh header of the list view these adapters sit in.
     */
    public void notifyDataSetInserted(List<T> datas) {
        int count = getItemCount();
        dataList.addAll(datas);
        notifyItemRangeInserted(count + 1, datas.size());
    }

    /**
     * Appends datas, as notifyDataSetInserted does.
     */
    public void notifyDataSetChanged(List<T> datas) {
        notifyDataSetInserted(datas);
    }

    /**
     * Removes data shown at position (header included in the count, as above).
     */
    public void onItemViewRemoved(T data, int position) {
        dataList.remove(data);
        notifyItemRemoved(position + 1);
        notifyItemRangeChanged(position + 1, getItemCount());
    }

    public void onItemsViewRemoved(List<T> datas) {
        dataList.removeAll(datas);
        notifyDataSetChanged();
    }

    public boolean isEditModel() {
        return mIsEditModel;
    }

    /**
     * Leaving edit mode unchecks everything.
     */
    public void setEditModel(boolean editModel) {
        mIsEditModel = editModel;
        if (!mIsEditModel) {
            mCheckList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Checks data, or unchecks it when it already is (matched by equals).
     */
    public void onItemEditCheckedChange(T data) {
        if (mCheckList.contains(data)) {
            mCheckList.remove(data);
        } else {
            mCheckList.add(data);
        }
        notifyDataSetChanged();
    }

    protected boolean isChecked(T data) {
        return mCheckList.contains(data);
    }

    /**
     * true checks every item, false unchecks them all.
     */
    public void setSelectAll(boolean isSelectAll) {
        mCheckList.clear();
        if (isSelectAll) {
            mCheckList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        return mCheckList.size() == dataList.size();
    }

    public List<T> getCheckList() {
        return mCheckList;
    }

    public void resetCheckList() {
        mCheckList.clear();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
