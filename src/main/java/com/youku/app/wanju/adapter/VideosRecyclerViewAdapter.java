/*
 * Adapter for a mixed home feed held as DBObject items. OperationModel items use their own type
 * field (4 banner, 1 user info, 2 video) and become full-span cards in a staggered grid.
 * Activities and VideoInfo items get the two local type constants. Video rows are drawn by the
 * inner ItemVideoHolder, using the adapter's image options and author-name limit. Each bound video
 * holder is remembered by position, so notifyDataSetChanged(VideoInfo, int) can swap in new data
 * and redraw that row directly. The most recently created banner holder is kept so setResumed can
 * pause or resume it from outside.
 */
package com.youku.app.wanju.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.holder.AOperationCardHolder;
import com.youku.app.wanju.adapter.holder.OperationBannerHolder;
import com.youku.app.wanju.adapter.holder.OperationItemActivitiesHolder;
import com.youku.app.wanju.adapter.holder.OperationUserInfoHolder;
import com.youku.app.wanju.adapter.holder.OperationVideoHolder;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.DBObject;
import com.youku.app.wanju.db.model.OperationModel;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.app.wanju.widget.RectangleCornerTextView;
import com.youku.base.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosRecyclerViewAdapter extends ARecycleViewAdapter<DBObject>
{
    /**
     * These view types differ from the operation card types 1, 2 and 4 that onCreateViewHolder
     * checks, so the two kinds of type never collide. ACTIVITIES is this value plus one.
     */
    protected static final int ITEM_TYPE_VIDEO = 6421;

    protected static final int ITEM_TYPE_VIDEO_ACTIVITIES = ITEM_TYPE_VIDEO + 1;

  
    /**
     * Only the most recently created banner holder is kept. The soft reference lets it be
     * collected, in which case setResumed does nothing.
     */
    private SoftReference<OperationBannerHolder> bannerHolderSoftReference;

    /**
     * The 14 is replaced in the constructor by the integer resource. Author names longer than this
     * are truncated in ItemVideoHolder.bindViewHolder.
     */
    private int home_videos_author_max_length = 14;

    private DisplayImageOptions userAvatarOptions;

    private DisplayImageOptions hot_thumbs_options;

    /**
     * Maps a position to the last ItemVideoHolder bound there. An entry is overwritten each time
     * that position is bound, and it can go stale once the holder is recycled. The position tag
     * check in notifyDataSetChanged(VideoInfo, int) guards against that.
     */
    private Map<Integer, SoftReference<ItemVideoHolder>> holderMap = new HashMap<Integer, SoftReference<ItemVideoHolder>>();

    public VideosRecyclerViewAdapter(Context mContext,
            List<DBObject> mDataList,
            AdapterView.OnItemClickListener onItemClickListener)
    {
        super(mContext, mDataList, onItemClickListener);
    
        home_videos_author_max_length = mContext.getResources().getInteger(R.integer.home_videos_author_max_length);

        // Both option sets use RGB_565 with memory and disk caching. Avatars fall back to the
        // no-avatar drawable, and covers to the cover-loading drawable, both while loading and on
        // failure.
        userAvatarOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ucenter_noavatar)
                .showImageOnFail(R.drawable.ucenter_noavatar)
                .build();

        hot_thumbs_options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.img_coverloading)
                .showImageOnFail(R.drawable.img_coverloading)
                .build();
    }

    public VideosRecyclerViewAdapter(Context mContext,
            List<DBObject> mDataList)
    {
        this(mContext, mDataList, null);
    }

    /**
     * 插入元素时不会每次都全局刷新，而是只刷新指定区域
     * 
     * @param videoInfoList
     */
    @Override
    public void notifyDataSetInserted(List<DBObject> videoInfoList)
    {
        if (!StringUtil.isNull(videoInfoList))
        {
            // The count is read before addAll, so it is the old size. For example, an old count of
            // 10 and 5 new items gives notifyItemRangeInserted(11, 5). That is the same
            // one-position offset notifyItemDataRemoved applies.
            int itemCount = getItemCount();
            dataList.addAll(videoInfoList);
            notifyItemRangeInserted(itemCount + 1, videoInfoList.size());
        }
    }

    public void notifyDataSetChanged(VideoInfo videoInfo)
    {
        if (!StringUtil.isNull(dataList))
        {
            // Finds the first VideoInfo whose productId matches and delegates to the positional
            // overload. Later matches are left untouched.
            for (int i = 0; i < dataList.size(); i++)
            {
                DBObject dbObject = dataList.get(i);
                if (dbObject instanceof VideoInfo)
                {
                    if (StringUtil.equals(videoInfo.getProductId(), ((VideoInfo) dbObject).getProductId()))
                    {
                        notifyDataSetChanged(videoInfo, i);
                        break;
                    }
                }
            }
        }
    }

    public void notifyDataSetChanged(VideoInfo videoInfo, int position)
    {
        if (getData().size() > position && position >= 0)
        {
            DBObject localData = dataList.get(position);
            if (localData instanceof VideoInfo)
            {
                // The incoming object takes the editor of the item it replaces, which mutates the
                // argument. This keeps the recommendation styling that bindViewHolder derives from
                // editor.
                videoInfo.editor = ((VideoInfo) localData).editor;
            }
            dataList.remove(position);
            dataList.add(position, videoInfo);
            // Rebinds without a RecyclerView notification. This only happens while a holder
            // recorded for this position is still referenced and still shows that position.
            // Otherwise the new data appears at the next bind.
            SoftReference<ItemVideoHolder> softHolder = holderMap.get(position);
            if (softHolder != null)
            {
                ItemVideoHolder viewHolder = softHolder.get();
                // The position tag is written at the end of bindViewHolder. A holder since rebound
                // to another row carries a different tag and is skipped.
                if ( null != viewHolder && Integer.valueOf(position).equals(viewHolder.itemView.getTag(R.integer.category_key_position)) )
                {
                    viewHolder.bindViewHolder(videoInfo, position);
                }
            }
        }
    }

    public void notifyItemDataRemoved(VideoInfo videoInfo)
    {
        List<DBObject> videoInfoList = getData();
        for (int i = 0; i < videoInfoList.size(); i++)
        {
            DBObject itemData = videoInfoList.get(i);
            if (itemData instanceof VideoInfo)
            {

                // Only the first matching productId is removed. The notification uses i + 1, one
                // past the list index.
                if (StringUtil.equals(videoInfo.getProductId(), ((VideoInfo) itemData).getProductId()))
                {
                    videoInfoList.remove(i);
                    notifyItemRemoved(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Returns the instance stored in the list whose productId matches the argument, or null when
     * none does.
     */
    public VideoInfo getVideoInfo(VideoInfo videoInfo)
    {
        VideoInfo info = null;
        List<DBObject> videoInfoList = getData();
        for (int i = 0; i < videoInfoList.size(); i++)
        {
            DBObject itemData = videoInfoList.get(i);
            if (itemData instanceof VideoInfo)
            {
                if (StringUtil.equals(videoInfo.getProductId(), ((VideoInfo) itemData).getProductId()))
                {
                    info = (VideoInfo) itemData;
                    break;
                }
            }
        }
        return info;
    }

    @Override
    public int getItemCount()
    {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Null items and unrecognised classes yield -1, which matches no branch in
        // onCreateViewHolder or onBindViewHolder.
        int type = -1;
        Object item = dataList.get(position);
        if (item != null)
        {
            if (item instanceof OperationModel)
            {
                type = ((OperationModel) item).type;
            }
            else if (item instanceof Activities)
            {
                type = ITEM_TYPE_VIDEO_ACTIVITIES;
            }
            else if (item instanceof VideoInfo)
            {
                type = ITEM_TYPE_VIDEO;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
    {
        RecyclerView.ViewHolder holder = null;
        View item = null;
        // The three operation card holders cast mContext to Activity, so the adapter must be built
        // with an Activity context whenever such items are present.
        if (type == 4)
        {
            item = LayoutInflater.from(mContext).inflate(
                        R.layout.index_operation_model_container, parent, false);
            holder = new OperationBannerHolder((Activity) mContext, item);
            // The reference is replaced every time a banner holder is created. Only the latest one
            // is reachable through setResumed.
            bannerHolderSoftReference = new SoftReference<OperationBannerHolder>(
                    (OperationBannerHolder) holder);
        }
        else if (type == 1)
        {
            item = LayoutInflater.from(mContext).inflate(
                    R.layout.index_operation_model_container, parent, false);
            holder = new OperationUserInfoHolder((Activity) mContext, item);
        }
        else if (type == 2)
        {
            item = LayoutInflater.from(mContext).inflate(
                    R.layout.index_operation_model_container, parent, false);
            holder = new OperationVideoHolder((Activity) mContext, item);
        }
        else if (type == ITEM_TYPE_VIDEO_ACTIVITIES)
        {
            item = LayoutInflater.from(mContext).inflate(
                    R.layout.index_hot_video_operation_item, parent, false);
            holder = new OperationItemActivitiesHolder(onItemClickListener,
                    item, hot_thumbs_options);
        }
        else if (type == ITEM_TYPE_VIDEO)
        {
            item = LayoutInflater.from(mContext).inflate(
                    R.layout.index_hot_video_item, parent, false);
            holder = new ItemVideoHolder(item);
        }

        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid, operation cards span every column, while video and activity rows
        // take a single column.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams)
        {
            if (holder instanceof AOperationCardHolder)
            {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        int type = this.getItemViewType(position);
        // operation card types: 4 banner, 1 user info, 2 video
        if (type == 4 || type == 1 || type == 2)
        {
            ((AOperationCardHolder) holder).bindViewHolder((OperationModel) dataList.get(position), position);
        }
        else if (type == ITEM_TYPE_VIDEO)
        {
            // Recorded before binding so notifyDataSetChanged(VideoInfo, int) can later find this
            // holder by position.
            holderMap.put(position, new SoftReference<VideosRecyclerViewAdapter.ItemVideoHolder>((ItemVideoHolder) holder));
            ((ItemVideoHolder) holder).bindViewHolder((VideoInfo) dataList.get(position), position);
        }
        else if (type == ITEM_TYPE_VIDEO_ACTIVITIES)
        {
            ((OperationItemActivitiesHolder) holder).bindViewHolder((Activities) dataList.get(position), position);
        }

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
        // A banner scrolled off and recycled is set to not resumed, so it stops acting while off
        // screen.
        if (holder instanceof OperationBannerHolder) {
            ((OperationBannerHolder)holder).setResumed(false);
        }
    }
    
    /**
     * Forwards to the last created banner holder while it is still referenced. Otherwise the call
     * has no effect.
     */
    public void setResumed(boolean resumed) {
        if (bannerHolderSoftReference != null && bannerHolderSoftReference.get() != null) {
            bannerHolderSoftReference.get().setResumed(resumed);
        }
    }
    /**
     * This is an inner, non-static class, so it reads the adapter's avatar and cover options, the
     * name limit and onItemClickListener directly.
     */
    class ItemVideoHolder extends ARecycleViewHolder<VideoInfo> implements View.OnClickListener
    {
        ImageView hot_video_thumbs;

        View video_item_recommend_corner;

        TextView hotvideo_text_like;

        TextView hotvideo_text_comments;

        CircleImageView hotvideo_image_author_thumbs;

        TextView hotvideo_text_author;

        RectangleCornerTextView hotvideo_text_title;

        public ItemVideoHolder(View itemView)
        {
            super(itemView);
            hot_video_thumbs = (ImageView) itemView.findViewById(R.id.hot_video_thumbs);
            video_item_recommend_corner = itemView.findViewById(R.id.video_item_recommend_corner);
            hotvideo_text_like = (TextView) itemView.findViewById(R.id.hotvideo_text_like);
            hotvideo_text_comments = (TextView) itemView.findViewById(R.id.hotvideo_text_comments);
            hotvideo_image_author_thumbs = (CircleImageView) itemView.findViewById(R.id.hotvideo_image_author_thumbs);
            hotvideo_text_author = (TextView) itemView.findViewById(R.id.hotvideo_text_author);
            hotvideo_text_title = (RectangleCornerTextView) itemView.findViewById(R.id.hotvideo_text_title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void bindViewHolder(VideoInfo data, int position)
        {
            // 设置名字
            Author author;
            String nickName;
            // Only the first author is shown. With no authors, the default avatar and an empty
            // name are shown.
            if (data.authorList != null && data.authorList.size() > 0) {
                author = data.authorList.get(0);
                ImageLoaderManager.getInstance().displayImage(author.icon,
                        hotvideo_image_author_thumbs, userAvatarOptions);
                nickName = author.name;
                // For example, with a limit of 14, a 20-character name becomes its first 14
                // characters followed by "...". Names at or under the limit are shown as they are.
                if (!StringUtil.isNull(nickName)
                        && nickName.length() > home_videos_author_max_length) {
                    nickName = nickName.substring(0, home_videos_author_max_length) + "...";
                }
                hotvideo_text_author.setText(nickName);
            } else {
                // Cancelling any pending load stops an avatar started for this view's previous
                // item from overwriting the placeholder.
                ImageLoaderManager.getInstance().cancelDisplayTask(hotvideo_image_author_thumbs);
                hotvideo_image_author_thumbs.setImageResource(R.drawable.ucenter_noavatar);
                hotvideo_text_author.setText("");
            }

            // Both icons are set explicitly so a reused view never keeps the other state.
            if (data.isPraised())
            {
                hotvideo_text_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_ic_liked, 0, 0, 0);
            }
            else
            {
                hotvideo_text_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_ic_like, 0, 0, 0);
            }
            hotvideo_text_like.setText(data.likes + "");

            hotvideo_text_comments.setText(data.views + "");
            String thumb = null;
            // With an editor, the cover, the corner badge and the styled title come from the
            // editor. Without one, they come from the video's own cover and description.
            if (data.editor != null)
            {
                thumb = data.editor.cover;
                video_item_recommend_corner.setVisibility(View.VISIBLE);

                hotvideo_text_title.setText(data.editor.comment);

                if (!StringUtil.isNull(data.editor.font_color))
                {
                    // Each color is applied only when it parses. When parsing fails, the exception
                    // is printed and the view keeps whatever color it already had.
                    try
                    {
                        hotvideo_text_title.setTextColor(Color.parseColor(data.editor.font_color));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (!StringUtil.isNull(data.editor.bound_color))
                {
                    try
                    {
                        hotvideo_text_title.setDashColor(Color.parseColor(data.editor.bound_color));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (!StringUtil.isNull(data.editor.bg_color))
                {
                    try
                    {
                        hotvideo_text_title.setBackgroundColor(Color.parseColor(data.editor.bg_color));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                hotvideo_text_title.setEnableStroke(true);
            }
            else
            {
                thumb = data.cover;
                video_item_recommend_corner.setVisibility(View.GONE);
                hotvideo_text_title.setText(data.desc);
                hotvideo_text_title.setEnableStroke(false);

                // Only the text color is reset here. The stroke is turned off above.
                hotvideo_text_title.setTextColor(itemView.getResources().getColor(R.color.standard_text_color_title));
            }

            // An empty or missing cover shows the loading drawable instead of starting a load.
            if (!StringUtil.isEmpty(thumb))
            {
                ImageLoaderManager.getInstance()
                        .displayImage(thumb, hot_video_thumbs, hot_thumbs_options);
            }
            else
            {
                hot_video_thumbs.setImageResource(R.drawable.img_coverloading);
            }

            // These tags are set last. onClick reads the position tag, and
            // notifyDataSetChanged(VideoInfo, int) checks it before redrawing this holder
            // directly.
            itemView.setTag(R.integer.category_key_position, position);
            itemView.setTag(R.integer.category_key_data, data);
        }

        @Override
        public void onClick(View v)
        {

            if (onItemClickListener != null)
            {
                // The AdapterView-style callback receives no parent, the clicked view, the bound
                // position and an id of -1.
                onItemClickListener.onItemClick(null, v, (Integer)v.getTag(R.integer.category_key_position), -1L);
            }
            
        }

    }

}
