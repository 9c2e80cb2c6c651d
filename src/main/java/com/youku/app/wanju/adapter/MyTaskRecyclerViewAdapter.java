/*
 * Shows a list of TaskJump entries as three kinds of rows: header, task and footer, chosen by each
 * entry's runtime type. getItemViewType picks the row type, onCreateViewHolder inflates the layout
 * for that type, and onBindViewHolder casts the entry and hands it to the matching holder. Each
 * holder stores the position it was last bound to and reports clicks to the adapter's
 * onItemClickListener with a null parent and an id of -1. The operation button on a task row
 * instead opens that task's button jump through WebViewUtils. Two static helpers build progress
 * text and parse HTML descriptions without needing an adapter instance.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.app.wanju.R;
import com.youku.app.wanju.databinding.FragmentTaskHeaderLayoutBinding;
import com.youku.app.wanju.databinding.FragmentTaskItemLayoutBinding;
import com.youku.app.wanju.vo.TaskHeader;
import com.youku.app.wanju.vo.TaskInfo;
import com.youku.app.wanju.vo.TaskJump;
import com.youku.app.wanju.vo.TaskProgress;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.base.util.StringUtil;

import java.util.List;

/**
 * 任务
 */
public class MyTaskRecyclerViewAdapter extends ARecycleViewAdapter<TaskJump> {

    /**
     * getItemViewType, onCreateViewHolder and onBindViewHolder all compare against these three
     * type codes, so they must stay distinct.
     */
    protected static final int ITEM_TYPE_FOOTER = 6423;
    protected static final int ITEM_TYPE_HEADER = 6422;
    protected static final int ITEM_TYPE_NORMAL = 6421;
    /**
     * One options object is shared by every task row. The same default drawable covers an empty
     * URI, loading and failure, and RGB_565 uses half the memory per pixel of ARGB_8888.
     */
    private DisplayImageOptions thumbs_options;

    public MyTaskRecyclerViewAdapter(Context mContext, List<TaskJump> dataList, AdapterView.OnItemClickListener listener) {
        super(mContext, dataList, listener);
        thumbs_options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).
                cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.ic_task_default)
                .showImageOnLoading(R.drawable.ic_task_default)
                .showImageOnFail(R.drawable.ic_task_default).build();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry keeps -1, which matches none of the three row types.
        int itemViewType = -1;
        Object obj = dataList.get(position);
        if (obj != null) {
            // Header is tested before task, and every other non-null entry falls through to
            // footer.
            if (obj instanceof TaskHeader) {
                itemViewType = ITEM_TYPE_HEADER;
            } else if (obj instanceof TaskInfo) {
                itemViewType = ITEM_TYPE_NORMAL;
            } else {
                itemViewType = ITEM_TYPE_FOOTER;
            }
        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null when viewType matches none of the three codes.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        if (viewType == ITEM_TYPE_HEADER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_task_header_layout, viewGroup, false);
            viewHolder = new HeaderItemVideoHolder(view);
        } else if (viewType == ITEM_TYPE_NORMAL) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_task_item_layout, viewGroup, false);
            viewHolder = new TaskItemVideoHolder(view);
        } else if (viewType == ITEM_TYPE_FOOTER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_task_footer_layout, viewGroup, false);
            viewHolder = new TaskFooterVideoHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is recomputed from the same entry, so each cast below matches the holder that
        // onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);
        TaskJump curItem = dataList.get(position);
        if (viewType == ITEM_TYPE_HEADER) {
            ((HeaderItemVideoHolder) viewHolder).bindViewHolder((TaskHeader) curItem, position);
        } else if (viewType == ITEM_TYPE_NORMAL) {
            ((TaskItemVideoHolder) viewHolder).bindViewHolder((TaskInfo) curItem, position);
        } else if (viewType == ITEM_TYPE_FOOTER) {
            ((TaskFooterVideoHolder) viewHolder).bindViewHolder(curItem, position);
        }
    }

    /**
     * 页脚.
     */
    class TaskFooterVideoHolder extends ARecycleViewHolder<TaskJump> implements View.OnClickListener {

        /**
         * This is the position from the last bind, and it is the position the click listener
         * receives.
         */
        private int currPosition;

        public TaskFooterVideoHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bindViewHolder(TaskJump data, int position) {
            itemView.setTag(data);
            currPosition = position;
            itemView.setTag(data);
        }

        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Only the view and position carry meaning here; the parent is null and the id is
                // -1.
                onItemClickListener.onItemClick(null, v, currPosition, -1l);
            }
        }
    }

    /**
     * 任务列表item.
     */
    class TaskItemVideoHolder extends ARecycleViewHolder<TaskInfo> implements View.OnClickListener {

        FragmentTaskItemLayoutBinding taskItemLayoutBinding;
        private int currPosition;

        public TaskItemVideoHolder(View itemView) {
            super(itemView);
            // 初始化binding.并给item按钮绑定点击事件.
            taskItemLayoutBinding = (FragmentTaskItemLayoutBinding) DataBindingUtil.bind(itemView);
            // The options are set once per holder, because they are the same for every row.
            taskItemLayoutBinding.setOptions(thumbs_options);
            // The operation button and the whole row both report to this holder's onClick, which
            // tells them apart by the view passed in.
            taskItemLayoutBinding.taskItemBtnOperation.setOnClickListener(this);
            itemView.setClickable(true);
            itemView.setOnClickListener(this); // item 点击
        }

        public void bindViewHolder(TaskInfo data, int position) {
            taskItemLayoutBinding.setTask(data);
            currPosition = position;
            itemView.setTag(data);
            // 有button且未完成.
            boolean isOperationShow = data.button != null && !data.isComplete();
            taskItemLayoutBinding.taskItemOperation.setVisibility(isOperationShow ? View.VISIBLE : View.GONE);
            taskItemLayoutBinding.taskItemBtnOperation.setVisibility(isOperationShow ? View.VISIBLE : View.GONE);
            // The progress container's width is changed in place: type 101 gets a fixed dimension,
            // and every other type fills the row.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) taskItemLayoutBinding.taskItemProgressContainer.getLayoutParams();
            if (layoutParams != null) {
                if (101 == data.type) {
                    layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.player_detail_height_100);
                } else {
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (itemView.equals(v)) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, currPosition, -1l);
                }
            } else if (taskItemLayoutBinding.taskItemBtnOperation.equals(v)) {  // 按钮点击.
                // The TaskInfo is read back from the tag set in bindViewHolder, so the jump used
                // is the one from the task last bound to this row.
                WebViewUtils.parserUrl(mContext, ((TaskInfo) itemView.getTag()).button.jump);
            }
        }
    }

    /**
     * header holder.
     */
    class HeaderItemVideoHolder extends ARecycleViewHolder<TaskHeader> implements View.OnClickListener {

        /**
         * This is the position from the last bind, which the click reports.
         */
        private int currPosition;
        FragmentTaskHeaderLayoutBinding headerLayoutBinding;

        public HeaderItemVideoHolder(View itemView) {
            super(itemView);
            headerLayoutBinding = (FragmentTaskHeaderLayoutBinding) DataBindingUtil.bind(itemView);
            itemView.setOnClickListener(this);
        }

        public void bindViewHolder(TaskHeader data, int position) {
            headerLayoutBinding.setTask(data);
            currPosition = position;
            itemView.setTag(data);
        }

        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(null, v, currPosition, -1l);
            }
        }
    }

    /**
     * 返回任务进度文本.
     */
    public static String getProgressStatus(TaskProgress progress) {
        // A null progress gives "未知". Otherwise the description is used, or "已完成" when it is
        // empty.
        String progressStatus = "未知";
        if (progress != null) {
            progressStatus = StringUtil.isNull(progress.desc) ? "已完成" : progress.desc;
            // A counter prefix is added only when total exceeds 1. For example, progress 1, total
            // 3 and an empty desc give "1/3已完成"; total 1 gives the description alone.
            if (progress.total > 1) {
                progressStatus = progress.progress + "/" + progress.total + progressStatus;
            }
        }
        return progressStatus;
    }

    /**
     * 格式化描述文本，HTML解析
     */
    public static Spanned formatText(String richText) {
        // Missing text is parsed as an empty string, so callers always get a Spanned and never
        // null.
        Spanned spanned = StringUtil.isNull(richText) ? Html.fromHtml("") : Html.fromHtml(richText);
        return spanned;
    }
}
