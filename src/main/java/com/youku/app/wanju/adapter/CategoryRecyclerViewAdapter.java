/*
 * Shows Selection items as single-choice rows. Each bound row tags its view with its position and
 * item. A click on an unselected row clears every selected flag, selects that row, refreshes the
 * changed rows and then tells the listener. Clicks are ignored while isEnableClick is false or no
 * listener is set. Selection state lives on the Selection objects in dataList, so other holders of
 * those objects see it too.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Selection;

import java.util.List;

public class CategoryRecyclerViewAdapter extends ARecycleViewAdapter<Selection> {
    /**
     * View type for non-null rows; any other value gets an empty placeholder holder.
     */
    protected static final int ITEM_TYPE_NORMAL = 6421;
    private int itemLayoutId;
    private OnItemSelectedListener mOnItemSelectedListener;
    
    private boolean isEnableClick = true;
    
    public CategoryRecyclerViewAdapter(Context context, List<Selection> itemList, OnItemSelectedListener onItemSelectedListener) {
        super(context, itemList);
        mOnItemSelectedListener = onItemSelectedListener;
        
        // Default row layout, which must contain R.id.filter_item_title. setItemLayoutId only
        // affects holders created after the call.
        itemLayoutId =  R.layout.category_filter_item;
    }

    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get type -1 and an empty holder. Only ITEM_TYPE_NORMAL rows are
        // bound.
        int result = -1;
        Selection item = dataList.get(position);
        if (item != null) {
            result = ITEM_TYPE_NORMAL;
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_NORMAL) {
            View item = LayoutInflater.from(mContext).inflate(itemLayoutId, parent, false);
            holder = new ItemViewHolder(item);
        } else {
            holder = new RecyclerView.ViewHolder(new View(mContext)) {};
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Re-checking the type keeps placeholder holders from being cast to ItemViewHolder.
        if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
            ((ItemViewHolder)holder).bindViewHolder(dataList.get(position), position);
        }
    }

    class ItemViewHolder extends ARecycleViewHolder<Selection> implements View.OnClickListener {
        TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            textView = (TextView)((ViewGroup)itemView).findViewById(R.id.filter_item_title);
        }

        @Override
        public void bindViewHolder(Selection data, int position) {
            // Position and data are stored on the row view because onClick reads them back from
            // the clicked view, not from the holder.
            itemView.setTag(R.integer.category_key_position, position);
            itemView.setTag(R.integer.category_key_data, data);

            textView.setText(data.name);
            // Mirrors the item's isSelected flag onto the TextView's selected state on every bind.
            textView.setSelected(data.isSelected);
        }

        @Override
        public void onClick(View v) {

            if (null != mOnItemSelectedListener && isEnableClick) {

                int position = (Integer)v.getTag(R.integer.category_key_position);
                Selection data = (Selection)v.getTag(R.integer.category_key_data);

                // Tapping the row that is already selected does nothing, so the listener fires
                // only when the choice changes.
                if (!data.isSelected) {
                    // Example: with row 1 selected and row 3 tapped, row 1 is cleared and
                    // refreshed and row 3 is set and refreshed. onItemSelected then gets row 3's
                    // data and position 3.
                    resetSelectionState();
                    data.isSelected = true;
                    notifyItemChanged(position);
                    if (null != mOnItemSelectedListener) {
                        mOnItemSelectedListener.onItemSelected(v, data, position);
                    }
                }
            }
        }
    }

    /**
     * Clears every selected flag and refreshes only the rows that were selected. Entries are
     * dereferenced directly, so dataList must hold no null items when this runs.
     */
    public void resetSelectionState() {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isSelected) {
                dataList.get(i).isSelected = false;
                notifyItemChanged(i);
            }
        }
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return mOnItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener<T>{
        void onItemSelected(View view, T data, int position);
    }

    public boolean isEnableClick() {
		return isEnableClick;
	}

	/**
	 * While the flag is false, taps on rows are swallowed before any selection change.
	 */
	public void setEnableClick(boolean isEnableClick) {
		this.isEnableClick = isEnableClick;
	}
}
