/*
 * Binds a ranked list of videos, one row per VideoInfo in list order. Position 0 uses a separate
 * first-place cover layout, positions 1 and 2 show a badge image, and later positions show their
 * 1-based rank as text. The adapter itself is the click listener for every row. It reads the
 * position stored in the clicked view's tag and forwards it to the listener set through
 * setOnItemClickListner, with a null parent and an id of -1.
 */
package com.youku.app.wanju.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.base.util.StringUtil;

import java.util.List;

/**
 * One adapter instance handles clicks for all rows. The row index travels in the view tag rather
 * than in a per-row listener.
 */
public class MaterialRankRecordAdapter extends RecyclerView.Adapter<MaterialRankRecordAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * When this list is null, getItemCount returns 0 and no row is bound.
     */
    private List<VideoInfo> mVideoInfos;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public MaterialRankRecordAdapter(List<VideoInfo> videoInfos) {
        this.mVideoInfos = videoInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater factory = LayoutInflater.from(parent.getContext());
        return new ViewHolder(factory.inflate(R.layout.adapter_material_rank_record, parent, false));
    }

    public void setOnItemClickListner(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoInfo videoInfo = mVideoInfos.get(position);
        Author author = videoInfo.getAuthor();
        holder.txtTitle.setText(videoInfo.desc);
        holder.txtName.setText(author.name);
        // Every branch sets the visibility of both cover groups and both rank views. A recycled
        // holder that last showed the first row, or a badge row, must be fully reset.
        if (position == 0) {
            holder.viewFirst.setVisibility(View.VISIBLE);
            holder.viewOther.setVisibility(View.GONE);
            ImageLoaderManager.loadImage(author.icon, holder.ivCoverFirst, R.drawable.ucenter_noavatar_small);
        } else {
            holder.viewFirst.setVisibility(View.GONE);
            holder.viewOther.setVisibility(View.VISIBLE);
            ImageLoaderManager.loadImage(author.icon, holder.ivCoverOther, R.drawable.ucenter_noavatar_small);
            if (position == 1) {
                holder.viewOtherRank.setVisibility(View.GONE);
                holder.ivRank.setVisibility(View.VISIBLE);
                holder.ivRank.setImageResource(R.drawable.tag_rank2);
            } else if (position == 2) {
                holder.viewOtherRank.setVisibility(View.GONE);
                holder.ivRank.setVisibility(View.VISIBLE);
                holder.ivRank.setImageResource(R.drawable.tag_rank3);
            } else {
                holder.viewOtherRank.setVisibility(View.VISIBLE);
                holder.ivRank.setVisibility(View.GONE);
                // Positions from 3 onward show their rank as position + 1. For example, position 5
                // shows "6".
                holder.txtOtherRank.setText(String.valueOf(position + 1));
            }
        }

        holder.txtLikes.setText(StringUtil.formatViewCount(videoInfo.likes));
        // Only is_like equal to 1 puts the likes text into its selected state. Any other value
        // clears it.
        if (videoInfo.is_like == 1) {
            holder.txtLikes.setSelected(true);
        } else {
            holder.txtLikes.setSelected(false);
        }
        holder.txtPlaynum.setText(StringUtil.formatViewCount(videoInfo.views));

        // The tag holds the position at bind time, and onClick reads it back.
        holder.viewRoot.setTag(position);
        holder.viewRoot.setOnClickListener(MaterialRankRecordAdapter.this);
    }

    @Override
    public int getItemCount() {
        return mVideoInfos != null ? mVideoInfos.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only when the clicked view has the id root and a listener has been
        // set. Otherwise they are dropped.
        if (v.getId() == R.id.root && mOnItemClickListener != null) {
            // The tag is unboxed from the Integer stored in onBindViewHolder.
            int index = (int) v.getTag();
            mOnItemClickListener.onItemClick(null, v, index, -1l);
        }
    }

    /**
     * Caches the row's views in public fields, which onBindViewHolder fills directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public View viewFirst;
        public ImageView ivCoverFirst;
        public View viewOther;
        public ImageView ivCoverOther;
        public ImageView ivRank;

        public View viewOtherRank;
        public TextView txtOtherRank;
        public TextView txtTitle;
        public TextView txtName;
        public TextView txtLikes;
        public TextView txtPlaynum;

        public ViewHolder(View itemView) {
            super(itemView);
            viewRoot = itemView;
            viewFirst = itemView.findViewById(R.id.fl_cover_first);
            ivCoverFirst = (ImageView) itemView.findViewById(R.id.iv_cover_first);

            viewOther = itemView.findViewById(R.id.fl_cover_other);
            ivCoverOther = (ImageView) itemView.findViewById(R.id.iv_cover_other);
            ivRank = (ImageView) itemView.findViewById(R.id.iv_rank);


            viewOtherRank = itemView.findViewById(R.id.fl_rank_other);
            txtOtherRank = (TextView) itemView.findViewById(R.id.txt_rank_other);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtLikes = (TextView) itemView.findViewById(R.id.txt_likes);
            txtPlaynum = (TextView) itemView.findViewById(R.id.txt_playnum);
        }

    }
}
