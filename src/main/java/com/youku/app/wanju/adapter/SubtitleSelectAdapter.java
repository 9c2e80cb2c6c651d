/*
 * Shows a list of SubtitleData rows in a RecyclerView, each with a title and content, plus an
 * editor name and a usage count when an editor is present. Each bind stores the row's position as
 * the root view's tag and registers the adapter itself as the click listener. onClick reads that
 * tag back, checks it against the current list, and passes the matching SubtitleData to the
 * listener given to setOnItemClickListener. The row's selected state follows isUsed().
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.record.bean.SubtitleData;
import com.youku.base.util.StringUtil;

import java.util.List;

public class SubtitleSelectAdapter extends ARecycleViewAdapter<SubtitleData> implements View.OnClickListener {
    public SubtitleSelectAdapter(Context context, List<SubtitleData> dataList,
            AdapterView.OnItemClickListener onItemClickListener) {
        super(context, dataList, onItemClickListener);
    }
    public SubtitleSelectAdapter(Context context, List<SubtitleData> dataList) {
        super(context, dataList);
    }
    public SubtitleSelectAdapter(Context context) {
        super(context);
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the item root's own layout_* attributes are not applied
        // and the layout manager supplies its layout params.
        View view = View.inflate(viewGroup.getContext(), R.layout.adapter_subtitle_select, null);
        return new ItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubtitleData subtitle = getData().get(position);
        ItemViewHolder hhh = (ItemViewHolder) holder;
        hhh.txtTitle.setText(subtitle.getTitle());
        
        // Name and count are shown or hidden together. A recycled row must have both set back to
        // VISIBLE here, because the else branch may have hidden them.
        if( !TextUtils.isEmpty(subtitle.getEditer())){
            hhh.txtName.setVisibility(View.VISIBLE);
            hhh.txtCount.setVisibility(View.VISIBLE);
            hhh.txtName.setText(String.format("by %s",subtitle.getEditer()));
            try {
            	// Long.parseLong also throws on null and on values outside the long range, so
            	// those cases also reach the catch and show the raw value.
            	hhh.txtCount.setText(String.format("%s人使用",StringUtil.formatViewCount(Long.parseLong(subtitle.getUsedCount()))));
            } catch (Exception e) {
            	// the used count is not numeric, show it unformatted
            	hhh.txtCount.setText(String.format("%s人使用",subtitle.getUsedCount()));
			}
        }else{
            hhh.txtName.setVisibility(View.GONE);
            hhh.txtCount.setVisibility(View.GONE);
        }
        
        hhh.txtContent.setText((subtitle.getContent()));
        // The tag is the position at bind time. onClick uses it instead of holding a reference to
        // the item.
        hhh.llRootView.setTag(position);
        hhh.llRootView.setOnClickListener(this);
        // Both branches are needed because views are reused, and a reused row would otherwise keep
        // the previous item's selection.
        if (subtitle.isUsed()) {
            hhh.llRootView.setSelected(true);
        }
        else {
            hhh.llRootView.setSelected(false);
        }
    }
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View llRootView;
        public TextView txtTitle;
        public TextView txtName;
        public TextView txtCount;
        public TextView txtContent;

        public ItemViewHolder(View view) {
            super(view);
            llRootView = view.findViewById(R.id.ll_rootview);
            txtTitle = (TextView) view.findViewById(R.id.txt_title);
            txtName = (TextView) view.findViewById(R.id.txt_editor);  
            txtCount = (TextView) view.findViewById(R.id.txt_count);   
            txtContent = (TextView) view.findViewById(R.id.txt_content);
        }
    }

    /**
     * This is the adapter's own callback, separate from the AdapterView listener passed to the
     * constructor. While it is null, clicks are ignored.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        public void onItemClick(SubtitleData subtitle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            int position = (Integer) tag;
            // A tag can outlive its item if the list shrinks before the row is rebound, so
            // out-of-range positions are dropped.
            if (position < 0 || position >= getData().size()) {
                return;
            }
            if (mListener != null) {
                mListener.onItemClick(getData().get(position));
            }
        }
    }
}
