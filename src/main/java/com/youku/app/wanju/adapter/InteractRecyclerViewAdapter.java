/*
 * Shows a list of VideoInfo entries in one of three row styles, fixed by the constructor's type:
 * likes for type 1, comments for type 2, and mentions for any other value. Each row's holder fills
 * its text views and loads the avatar and cover through Universal Image Loader, using the two
 * option sets kept on the adapter. Taps on every row and every avatar are sent to the adapter's
 * own onClick, which passes them to the OnInteractListener. The holders store the bound data as
 * view tags, so the listener can read it back from the clicked View.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.CommentInfo;
import com.youku.app.wanju.db.model.LiteUser;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.utils.TimeUtils;
import com.youku.app.wanju.widget.CellImageView;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.base.util.StringUtil;

import java.util.List;

public class InteractRecyclerViewAdapter extends ARecycleViewAdapter implements View.OnClickListener {

    /**
     * View type codes; getItemViewType ignores position, so every row in one adapter instance uses
     * the same code.
     */
    protected final static int ITEM_TYPE_LIKE_NORMAL = 1400;
    protected final static int ITEM_TYPE_COMMENT_NORMAL = 1401;
    protected final static int ITEM_TYPE_ATME_NORMAL = 1402;

    /**
     * Backing list read directly by getItemCount and onBindViewHolder, so it must be non-null
     * before the RecyclerView asks for items.
     */
    private List<VideoInfo> LikeInfoList;
    private OnInteractListener onInteractListener;
    /**
     * 1 selects likes, 2 comments, and anything else mentions; ItemInteractHolder also reads it to
     * pick the name suffix.
     */
    private int type;

    /**
     * Avatar options; the default avatar drawable is shown while loading and on failure, while
     * thumb_options use the cover placeholder instead.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions thumb_options;

    /**
     * Receives row taps; the tapped view's tag carries the data set during binding.
     */
    public interface OnInteractListener {
        public void onInteractClick(View view);

        public void onInteractHeadClick(View view);
    }

    public InteractRecyclerViewAdapter(Context context, List<VideoInfo> LikeInfoList, int type, OnInteractListener onInteractListener) {
        super(context);
        this.LikeInfoList = LikeInfoList;
        this.onInteractListener = onInteractListener;
        this.type = type;

        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; resetViewBeforeLoading
        // clears a recycled view so the old image does not show while the new one loads.
        this.options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ucenter_noavatar)
                .showImageOnFail(R.drawable.ucenter_noavatar)
                .build();

        this.thumb_options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.img_coverloading)
                .showImageOnFail(R.drawable.img_coverloading)
                .build();
    }

    /**
     * Only swaps the reference and does not notify, so the RecyclerView sees the new list only
     * after a separate notify call.
     */
    @Override
    public void setDatas(List datas) {
        this.LikeInfoList = datas;
    }

    @Override
    public int getItemCount() {
        return LikeInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: type 2 gives 1401, while type 0 or 3 both give 1402.
        return type == 1 ? ITEM_TYPE_LIKE_NORMAL : type == 2 ? ITEM_TYPE_COMMENT_NORMAL : ITEM_TYPE_ATME_NORMAL;
    }

    /**
     * Comment and mention rows share one layout and holder class and differ only in the name
     * suffix chosen at bind time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_LIKE_NORMAL) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.ucenter_like_item, parent,
                    false);
            holder = new ItemLikeHolder(item);
        } else if (viewType == ITEM_TYPE_COMMENT_NORMAL) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.ucenter_interact_item, parent,
                    false);
            holder = new ItemInteractHolder(item);
        } else if (viewType == ITEM_TYPE_ATME_NORMAL) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.ucenter_interact_item, parent,
                    false);
            holder = new ItemInteractHolder(item);
        }


        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position indexes the backing list directly; the holder's concrete class decides which
        // bind routine fills it.
        VideoInfo curItem = LikeInfoList.get(position);

        if (holder instanceof ItemInteractHolder) {
            ((ItemInteractHolder) holder).bindViewHolder(curItem, position);
        } else if (holder instanceof ItemLikeHolder) {
            ((ItemLikeHolder) holder).bindViewHolder(curItem, position);
        }

    }

    /**
     * Only the avatar id goes to onInteractHeadClick, and every other tap (the row root) goes to
     * onInteractClick; with no listener, taps are ignored.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.mine_user_thumbs) {
            if (onInteractListener != null) {
                onInteractListener.onInteractHeadClick(view);
            }
        } else {
            if (onInteractListener != null) {
                onInteractListener.onInteractClick(view);
            }
        }
    }

    /**
     * Row holder for comment and mention lists: commenter avatar and name, comment text, date and
     * video cover.
     */
    class ItemInteractHolder extends ARecycleViewHolder<VideoInfo> {
        View view;
        CircleImageView mine_user_thumbs;
        TextView ucenter_interact_name;
        TextView ucenter_interact_title;
        TextView ucenter_interact_date;
        CellImageView mine_interact_thumbs;

        public ItemInteractHolder(View itemView) {
            super(itemView);
            view = itemView;
            mine_user_thumbs = (CircleImageView) itemView.findViewById(R.id.mine_user_thumbs);
            ucenter_interact_name = (TextView) itemView.findViewById(R.id.ucenter_interact_name);
            ucenter_interact_title = (TextView) itemView.findViewById(R.id.ucenter_interact_title);
            ucenter_interact_date = (TextView) itemView.findViewById(R.id.ucenter_interact_date);
            mine_interact_thumbs = (CellImageView) itemView.findViewById(R.id.mine_interact_thumbs);

            // Listeners are attached once when the holder is created, not on each bind, so
            // recycling does not add duplicates.
            mine_user_thumbs.setOnClickListener(InteractRecyclerViewAdapter.this);
            view.setOnClickListener(InteractRecyclerViewAdapter.this);
        }

        @Override
        public void bindViewHolder(VideoInfo data, int position) {

            if (data != null) {

                mine_user_thumbs.setTag(data);
                view.setTag(data);

                // After this line the avatar's tag is the comment user (possibly null), so
                // onInteractHeadClick reads a LiteUser while the row root carries the VideoInfo.
                mine_user_thumbs.setTag(data.comment_user);

                // With no cover, any pending load is cancelled so a request started for an earlier
                // row cannot land on this recycled view, and the placeholder is shown as the
                // background.
                if (!StringUtil.isEmpty(data.cover)) {
                    ImageLoader.getInstance().displayImage(data.cover, mine_interact_thumbs, thumb_options);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(mine_interact_thumbs);
                    mine_interact_thumbs.setImageDrawable(null);
                    mine_interact_thumbs.setBackgroundResource(R.drawable.img_coverloading);
                }

                LiteUser liteUser = data.comment_user;

                if (liteUser != null) {
                    if (!StringUtil.isEmpty(liteUser.name)) {
                        // Example: for a user name "abc", type 2 shows "abc：" and type 3 shows
                        // "abc@你："; for any other type the text is not set here.
                        if (type == 2) {
                            ucenter_interact_name.setText(liteUser.name + "：");
                        } else if (type == 3) {
                            ucenter_interact_name.setText(liteUser.name + "@你：");
                        }
                    } else {
                        ucenter_interact_name.setText("");
                    }
                    if (!StringUtil.isEmpty(liteUser.icon)) {
                        ImageLoader.getInstance().displayImage(liteUser.icon, mine_user_thumbs, options);
                    } else {
                        mine_user_thumbs.setImageResource(R.drawable.ucenter_noavatar);
                    }
                } else {
                    // With no user, the pending avatar load is cancelled so an earlier row's image
                    // cannot replace the default avatar.
                    ucenter_interact_name.setText("");
                    ImageLoader.getInstance().cancelDisplayTask(mine_user_thumbs);
                    mine_user_thumbs.setImageResource(R.drawable.ucenter_noavatar);
                }

                CommentInfo comment_info = data.comment_msg;
                // The title is set only when a comment is attached; an empty content string clears
                // it.
                if (comment_info != null) {
                    if (!StringUtil.isEmpty(comment_info.content)) {
                        ucenter_interact_title.setText("" + comment_info.content);
                    } else {
                        ucenter_interact_title.setText("");
                    }
                }
                // Both holders take the date from like_time and format it with TimeUtils.
                ucenter_interact_date.setText(TimeUtils.getChineseDateFormat(data.like_time));
            }
        }
    }

    /**
     * Row holder for like lists: liker avatar and name, date and video cover, using the like
     * layout's ids.
     */
    class ItemLikeHolder extends ARecycleViewHolder<VideoInfo> {
        View view;
        CircleImageView mine_user_thumbs;
        TextView ucenter_like_name;
        TextView ucenter_like_type;
        TextView ucenter_like_date;
        CellImageView mine_like_thumbs;

        public ItemLikeHolder(View itemView) {
            super(itemView);
            view = itemView;
            mine_user_thumbs = (CircleImageView) itemView.findViewById(R.id.mine_user_thumbs);
            ucenter_like_name = (TextView) itemView.findViewById(R.id.ucenter_like_name);
            ucenter_like_type = (TextView) itemView.findViewById(R.id.ucenter_like_type);
            ucenter_like_date = (TextView) itemView.findViewById(R.id.ucenter_like_date);
            mine_like_thumbs = (CellImageView) itemView.findViewById(R.id.mine_like_thumbs);

            mine_user_thumbs.setOnClickListener(InteractRecyclerViewAdapter.this);
            view.setOnClickListener(InteractRecyclerViewAdapter.this);
        }

        @Override
        public void bindViewHolder(VideoInfo data, int position) {
            if (data != null) {
                view.setTag(data);
                // The avatar tag is the liking user, so onInteractHeadClick receives a LiteUser
                // and row taps receive the VideoInfo.
                mine_user_thumbs.setTag(data.like_user);
                if (!StringUtil.isEmpty(data.cover)) {
                    ImageLoader.getInstance().displayImage(data.cover, mine_like_thumbs, thumb_options);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(mine_like_thumbs);
                    mine_like_thumbs.setImageDrawable(null);
                    mine_like_thumbs.setBackgroundResource(R.drawable.img_coverloading);
                }
                LiteUser liteUser = data.like_user;
                if (liteUser != null) {
                    if (!StringUtil.isEmpty(liteUser.name)) {
                        // Prefixing with "" only turns the name into a String.
                        ucenter_like_name.setText("" + liteUser.name);
                    } else {
                        ucenter_like_name.setText("");
                    }
                    if (!StringUtil.isEmpty(liteUser.icon)) {
                        ImageLoader.getInstance().displayImage(liteUser.icon, mine_user_thumbs, options);
                    } else {
                        mine_user_thumbs.setImageResource(R.drawable.ucenter_noavatar);
                    }
                } else {
                    ucenter_like_name.setText("");
                    // Cancelling first keeps a late avatar load from an earlier row from
                    // overwriting the default image.
                    ImageLoader.getInstance().cancelDisplayTask(mine_user_thumbs);
                    mine_user_thumbs.setImageResource(R.drawable.ucenter_noavatar);
                }
                // Date text comes from like_time, as in the comment holder.
                ucenter_like_date.setText(TimeUtils.getChineseDateFormat(data.like_time));
            }
        }
    }
}
