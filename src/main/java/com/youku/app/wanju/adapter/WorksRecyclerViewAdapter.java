/*
 * Shows a user's works as cards with a cover, a like count and icon, a view count and a
 * description, and lets callers refresh one card without a RecyclerView notify. Each bind records
 * the holder under its position in holderMap through a soft reference and tags the item view with
 * the item and its position. freshItemUI swaps the item into dataList and rebinds the holder only
 * if its position tag still matches. Taps on a card go to OnItemClickListener with the card view,
 * whose tags carry the bound item and position.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.base.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorksRecyclerViewAdapter extends RecyclePageAdapter<VideoInfo> {

    private OnItemClickListener onItemClickListener;
    /**
     * Differs from the base class's footer type 6420.
     */
    protected final static int ITEM_TYPE_NORMAL = 6421;

    private DisplayImageOptions thumb_options;

    /**
     * Soft references let the holders be reclaimed under memory pressure. An entry is overwritten
     * when another holder binds the same position, and entries are never removed.
     */
    private Map<Integer, SoftReference<ItemWorksHolder>> holderMap = new HashMap<>();

    public WorksRecyclerViewAdapter(Context context, List<VideoInfo> dataList, OnItemClickListener onItemClickListener) {
        super(context, dataList);
        this.onItemClickListener = onItemClickListener;

        thumb_options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.img_coverloading)
                .showImageOnFail(R.drawable.img_coverloading).build();
    }

    /**
     * Appends the page to dataList and notifies an insert starting at count + 1: with 8 rows and 4
     * new items, that is 4 inserts from position 9. Returns early when StringUtil.isNull accepts
     * the list.
     */
    public void notifyDataSetChanged(List<VideoInfo> VideoInfoList) {
        if (StringUtil.isNull(VideoInfoList)) return;
        int count = getItemCount();
        dataList.addAll(VideoInfoList);
        notifyItemRangeInserted(count + 1, VideoInfoList.size());
    }

    /**
     * Replaces the item at position and rebinds its holder directly if one is still reachable and
     * still shows that position. RecyclerView is not notified. Positions outside 0..size-1 are
     * ignored.
     */
    public void freshItemUI(VideoInfo videoInfo, int position) {
        if (getData().size() > position && position >= 0) {
            // Removing and then adding at the same index replaces the item in place and leaves the
            // size unchanged.
            dataList.remove(position);
            dataList.add(position, videoInfo);

            SoftReference<ItemWorksHolder> softHolder = holderMap.get(position);

            // A cleared soft reference yields null, and the rebind is skipped.
            ItemWorksHolder holder = softHolder != null ? softHolder.get() : null;
            // A holder stored for position 3 may since have been rebound to 7; its tag then reads
            // 7 and it is left alone.
            if (holder != null && Integer.valueOf(position).equals(holder.itemView.getTag(R.id.hotvideo_text_like))) {
                holder.bindViewHolder(videoInfo, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-null item is ITEM_TYPE_NORMAL; null gets -1 and an empty view, and no footer
        // is produced.
        int result = -1;
        Object item = dataList.get(position);
        if (item != null && item instanceof VideoInfo) {
            result = ITEM_TYPE_NORMAL;
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_NORMAL) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.ucenter_works_item, parent, false);
            holder = new ItemWorksHolder(item);
        } else {
            holder = new RecyclerView.ViewHolder(new View(mContext)) {};
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
            VideoInfo curItem = dataList.get(position);
            ((ItemWorksHolder) holder).bindViewHolder(curItem, position);

            // Stores the latest holder for this position, which freshItemUI looks up.
            holderMap.put(position, new SoftReference<>(((ItemWorksHolder) holder)));

        }
    }

    class ItemUploadingHolder extends ARecycleViewHolder<VideoInfo> {
        RelativeLayout mine_item_uploading;

        public ItemUploadingHolder(View itemView) {
            super(itemView);
            mine_item_uploading = (RelativeLayout) itemView.findViewById(R.id.mine_item_uploading);
        }

        @Override
        public void bindViewHolder(VideoInfo data, int position) {

        }

    }

    class ItemWorksHolder extends ARecycleViewHolder<VideoInfo> {
        ImageView hot_video_thumbs;
        TextView  hotvideo_text_like, hotvideo_text_comments, hotvideo_text_author, hotvideo_text_title;

        View itemView;

        public ItemWorksHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            hot_video_thumbs = (ImageView) itemView.findViewById(R.id.hot_video_thumbs);
            hotvideo_text_like = (TextView) itemView.findViewById(R.id.hotvideo_text_like);
            hotvideo_text_comments = (TextView) itemView.findViewById(R.id.hotvideo_text_comments);
            hotvideo_text_author = (TextView) itemView.findViewById(R.id.hotvideo_text_author);
            hotvideo_text_title = (TextView) itemView.findViewById(R.id.hotvideo_text_title);

            // Each holder has its own click listener instance, which forwards the whole item view.
            this.itemView.setOnClickListener(new OnItemClick());
        }

        @Override
        public void bindViewHolder(VideoInfo data, int position) {
            // These ids serve only as tag keys: the VideoInfo goes under hotvideo_text_title and
            // the position under hotvideo_text_like, which freshItemUI compares.
            this.itemView.setTag(R.id.hotvideo_text_title, data);

            this.itemView.setTag(R.id.hotvideo_text_like, position);

            if (!StringUtil.isEmpty(data.cover)) {
                ImageLoaderManager.getInstance().displayImage(data.cover, hot_video_thumbs, thumb_options);
            } else {
                // Without a cover, the placeholder is set directly.
                hot_video_thumbs.setImageResource(R.drawable.img_coverloading);
            }

            if (data.isPraised()) {
                hotvideo_text_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_ic_liked, 0, 0, 0);
            } else {
                hotvideo_text_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_ic_like, 0, 0, 0);
            }
            // Concatenating with an empty string turns the number into text; passing the int
            // itself would make TextView treat it as a string resource id.
            hotvideo_text_like.setText("" + data.likes);
            // The comments view shows the views count.
            hotvideo_text_comments.setText("" + data.views);
            hotvideo_text_title.setText(data.desc);
        }
    }

    /**
     * Forwards the clicked card view; the listener reads the item and position from its tags.
     */
    class OnItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
