/*
 * Shows reply comments as a list, one text row per CommentInfo, all of a single view type.
 * updateCommentList stores the new list by reference and redraws every row. The adapter keeps no
 * copy, so later changes to that list object appear only after another refresh.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.CommentInfo;
import com.youku.base.util.StringUtil;

import java.util.List;

public class ReplyCommentAdapter extends RecyclerView.Adapter<ARecycleViewHolder> {

    private List<CommentInfo> commentInfos;
    private Context mCtx;

    private static final int HEADER = 1;
    private static final int ITEM = 2;

    public ReplyCommentAdapter(Context ctx, List<CommentInfo> commentList) {
        super();
        this.mCtx = ctx;
        this.commentInfos = commentList;
    }

    public void updateCommentList(List<CommentInfo> commentList) {
        this.commentInfos = commentList;
        this.notifyDataSetChanged();
    }

    @Override
    public ARecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = LayoutInflater.from(mCtx).inflate(
                R.layout.text_view_layout, parent, false);
        ItemHolder itemHolder = new ItemHolder(view);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ARecycleViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            // Positions past the end of the list are skipped, which guards against a list that
            // shrank without a notify.
            if(!StringUtil.isNull(commentInfos) && position < commentInfos.size()) {
                CommentInfo commentInfo = (CommentInfo) commentInfos.get(position);
                ((ItemHolder) holder).bindViewHolder(commentInfo, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list flagged by StringUtil.isNull counts as zero rows.
        return StringUtil.isNull(commentInfos) ? 0 : commentInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same text item type.
        return ITEM;
    }

    class ItemHolder extends ARecycleViewHolder<CommentInfo> {
        public TextView replyContent;

        public ItemHolder(View itemView) {
            super(itemView);
            replyContent = (TextView) itemView.findViewById(R.id.reply_content);
        }

        @Override
        public void bindViewHolder(CommentInfo data, int position) {
            // A null entry leaves whatever text the recycled row already held.
            if (null != data) {
                replyContent.setText(data.content);

            }
        }
    }
}
