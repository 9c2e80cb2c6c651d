/*
 * Renders a list of VideoInfo as subscription feed cards, each with a cover, author, time,
 * counters, like, favorite, comment and share buttons, and a player container. Each bind records
 * the holder under its adapter position in holderReferenceMap as a soft reference. External
 * callers such as a player controller use that map to reach the on-screen card by position to
 * toggle full screen and the float layers, or to rebind after a like or favorite change without
 * notifying RecyclerView. Card clicks go to the base class's onItemClickListener with the
 * position, to detailsPresenter for like and favorite, or to ShareDialog. setDetailsPresenter must
 * be called before a like or favorite tap, since onClick dereferences the presenter directly.
 */
package com.youku.app.wanju.adapter;

import android.app.Activity;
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
import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.presenter.inteface.IVideoDetailsPresenter;
import com.youku.app.wanju.widget.CellImageLayout;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.DateUtil;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.share.ShareCallback;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeRecyclerViewAdapter extends ARecycleViewAdapter<VideoInfo> {

    /**
     * getItemViewType returns this value for every non-null item and -1 for a null one.
     * onCreateViewHolder builds a holder only for this type.
     */
    protected final static int ITEM_TYPE_NORMAL = 6421;
    /**
     * The key is the position a holder was last bound to. An entry is dropped only when its own
     * holder is rebound elsewhere, so a holder appears under at most one key. The soft reference
     * lets the GC reclaim holders that are no longer needed.
     */
    private Map<Integer, SoftReference<ItemVideoHolder>> holderReferenceMap = new HashMap<>();

    /**
     * Caches covers in memory and on disk and shows the default cover while loading and on
     * failure. RGB_565 takes 2 bytes per pixel, against 4 for ARGB_8888.
     */
    private DisplayImageOptions coverImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.player_defaultcover)
            .showImageOnFail(R.drawable.player_defaultcover)
            .bitmapConfig(Bitmap.Config.RGB_565) // 降低图片精度，提升加载速度
            .imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * Stays null until setDetailsPresenter is called.
     */
    private IVideoDetailsPresenter detailsPresenter;

    public SubscribeRecyclerViewAdapter(Context mContext, List<VideoInfo> dataList) {
        super(mContext, dataList);
    }

    @Override
    public void notifyDataSetInserted(List<VideoInfo> datas) {
        // Appends the new items and notifies only the new range, starting at the old size. For
        // example, with 10 items, adding 5 notifies the range (10, 5). Nothing happens when
        // StringUtil.isNull holds for the argument.
        if(!StringUtil.isNull(datas)) {
            int oldSize = getItemCount();
            dataList.addAll(datas);
            notifyItemRangeInserted(oldSize, datas.size());
        }
    }

    /**
     * Replaces the first item whose video URL matches the argument and stops searching there. If
     * nothing matches, nothing changes.
     */
    public void notifyDataSetChanged(VideoInfo videoInfo) {
        if(!StringUtil.isNull(dataList)) {
            for (int i = 0; i < dataList.size(); i ++) {
                if(StringUtil.equals(videoInfo.getVideoUrl(), dataList.get(i).getVideoUrl())) {
                    notifyDataSetChanged(videoInfo, i);
                    break;
                }
            }
        }
    }


    /**
     * Swaps the item in the list without calling notifyItemChanged. The change becomes visible
     * only if a live holder is cached for that position, in which case it is rebound directly. An
     * out-of-range position is ignored.
     */
    public void notifyDataSetChanged(VideoInfo videoInfo, int position) {
        if(getData().size() > position && position >= 0) {
            dataList.remove(position);
            dataList.add(position, videoInfo);
            SoftReference<ItemVideoHolder> softHolder = holderReferenceMap.get(position);
            if(softHolder != null && softHolder.get() != null)
                softHolder.get().bindViewHolder(videoInfo, position);
        }
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int result = -1;
        VideoInfo target = dataList.get(position);
        if(target != null) {
            result = ITEM_TYPE_NORMAL;
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        View itemView;
        if (viewType == ITEM_TYPE_NORMAL) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.index_subscribe_item, parent, false);
            itemViewHolder = new ItemVideoHolder(itemView);
        }

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
            Logger.w("onBindViewHolder: " + holder + " position: " + position);
            // The holder's position field still holds its previous binding. Its old map entry is
            // removed only if that entry points to this same holder, so a different holder now
            // registered there is kept. For example, a holder bound at 3 and then reused at 12
            // loses key 3 and gains key 12.
            SoftReference<ItemVideoHolder> previous = holderReferenceMap.get(((ItemVideoHolder) holder).position);
            if (previous != null && previous.get() == holder) {
                holderReferenceMap.remove(((ItemVideoHolder) holder).position);
            }
            holderReferenceMap.put(position, new SoftReference<ItemVideoHolder>((ItemVideoHolder) holder));
            VideoInfo curItem = dataList.get(position);
            ((ItemVideoHolder) holder).bindViewHolder(curItem, position);

        }

    }

    /**
     * indexOf relies on VideoInfo equality. An unknown item gives -1, which has no map entry, so
     * the method returns null. The card's root view is returned so the caller can lay it out for
     * the new mode.
     */
    public View onSetItemFullScreen(VideoInfo videoInfo, boolean isFullScreen) {
        if(videoInfo != null) {
            int position = dataList.indexOf(videoInfo);
            SoftReference<ItemVideoHolder> holderReference = holderReferenceMap.get(position);
            if (holderReference != null && holderReference.get() != null) {
                ((ItemVideoHolder) holderReference.get()).setFullScreen(isFullScreen);
                return ((ItemVideoHolder) holderReference.get()).itemView;
            }
        }
        return null;
    }

    public void updatePraiseStatus(String productId, boolean isLiked) {
        VideoInfo videoInfo = getVideoById(productId);
        updatePraiseStatus(videoInfo, isLiked);
    }

    public void updatePraiseStatus(VideoInfo videoInfo, boolean isLiked) {
        // The update runs only when the state really changes, so repeated calls do not count
        // twice. For example, likes 7 with praised false, then isLiked true, gives 8. A second
        // true call leaves it at 8.
        if(videoInfo != null && videoInfo.isPraised() != isLiked) {
            videoInfo.likes += isLiked?1:-1;
            videoInfo.setPraised(isLiked);
            updateDataSetChanged(videoInfo);
        }
    }

    public void updateFavoriteStatus(String productId, boolean isFavorited) {
        VideoInfo videoInfo = getVideoById(productId);
        // Same guard as praise, but no counter is kept for favorites.
        if(videoInfo != null && videoInfo.isFavorite() != isFavorited) {
            videoInfo.setFavorite(isFavorited);
            updateDataSetChanged(videoInfo);
        }
    }

    /**
     * Refreshes the card by rebinding the cached holder rather than notifying RecyclerView. With
     * no live holder for the item, the view is left as it is.
     */
    public void updateDataSetChanged(VideoInfo videoInfo) {
        if(videoInfo != null) {
            int position = dataList.indexOf(videoInfo);
            SoftReference<ItemVideoHolder> holderReference = holderReferenceMap.get(position);
            if (holderReference != null && holderReference.get() != null) {
                ((ItemVideoHolder) holderReference.get()).bindViewHolder(videoInfo, position);
            }
        }
    }

    public ViewGroup getItemContainerView(int position) {
        ItemVideoHolder itemVideoHolder = getItemViewHolder(position);
        // Returns null when no live holder is cached for the position.
        return itemVideoHolder != null?itemVideoHolder.subscribe_player_container:null;
    }

    public ItemVideoHolder getItemViewHolder(int position) {
        SoftReference<ItemVideoHolder> holderReference = holderReferenceMap.get(position);
        if (holderReference != null && holderReference.get() != null) {
            return holderReference.get();
        } else {
            return null;
        }
    }



    /**
     * isFull true shows the play/pause button and hides the player container. false does the
     * reverse.
     */
    public void toggleFloatLayer(int position, boolean isFull) {
        ItemVideoHolder itemVideoHolder = getItemViewHolder(position);
        if(itemVideoHolder != null) {
            itemVideoHolder.subscribe_controller_btn_playpause.setVisibility(isFull ? View.VISIBLE : View.GONE);
            itemVideoHolder.subscribe_player_container.setVisibility(isFull ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Changes only the button and leaves the container as it is.
     */
    public void toggleFloatIconLayer(int position, boolean isFull) {
        ItemVideoHolder itemVideoHolder = getItemViewHolder(position);
        if(itemVideoHolder != null) {
            itemVideoHolder.subscribe_controller_btn_playpause.setVisibility(isFull ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns 0 when no holder is cached. It can also return 0 before the head has been measured.
     */
    public int getItemHeadHeight(int position) {
        SoftReference<ItemVideoHolder> holderReference = holderReferenceMap.get(position);
        if(holderReference != null && holderReference.get() != null) {
            return holderReference.get().subscribe_item_head.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    /**
     * position and videoInfo are overwritten on every bind and are what onClick acts on. They can
     * differ from the map key until the next bind.
     */
    class ItemVideoHolder extends ARecycleViewHolder<VideoInfo> implements View.OnClickListener{

        CircleImageView subscribe_image_author_thumbs;
        TextView subscribe_text_author;
        TextView subscribe_text_create_time;
        TextView subscribe_text_views;

        ImageView subscribe_video_thumbs;

        TextView subscribe_text_title;
        TextView subscribe_text_like;
        TextView subscribe_text_comments;
        TextView subscribe_text_favorite;
        TextView subscribe_text_share;

        View subscribe_item_head;
        CellImageLayout subscribe_player_cell;
        View subscribe_player_float_layer;
        RelativeLayout subscribe_player_container;
        View subscribe_controller_btn_playpause;
        View subscribe_title_layout;

        int position;
        VideoInfo videoInfo;

        public ItemVideoHolder(View itemView) {
            super(itemView);

            subscribe_item_head = itemView.findViewById(R.id.subscribe_item_head);
            subscribe_player_cell = (CellImageLayout) itemView.findViewById(R.id.subscribe_player_cell);
            subscribe_player_float_layer = itemView.findViewById(R.id.subscribe_player_float_layer);
            subscribe_player_container = (RelativeLayout) itemView.findViewById(R.id.subscribe_player_container);
            subscribe_controller_btn_playpause = itemView.findViewById(R.id.subscribe_controller_btn_playpause);

            subscribe_image_author_thumbs = (CircleImageView) itemView.findViewById(R.id.subscribe_image_author_thumbs);
            subscribe_title_layout = itemView.findViewById(R.id.subscribe_title_layout);
            subscribe_text_author = (TextView) itemView.findViewById(R.id.subscribe_text_author);
            subscribe_text_create_time = (TextView) itemView.findViewById(R.id.subscribe_text_create_time);
            subscribe_text_views = (TextView) itemView.findViewById(R.id.subscribe_text_views);

            subscribe_video_thumbs = (ImageView) itemView.findViewById(R.id.subscribe_video_thumbs);
            subscribe_text_title = (TextView) itemView.findViewById(R.id.subscribe_text_title);
            subscribe_text_like = (TextView) itemView.findViewById(R.id.subscribe_text_like);
            subscribe_text_comments = (TextView) itemView.findViewById(R.id.subscribe_text_comments);
            subscribe_text_favorite = (TextView) itemView.findViewById(R.id.subscribe_text_favorite);
            subscribe_text_share = (TextView) itemView.findViewById(R.id.subscribe_text_share);

            // Every clickable child shares this one listener, and onClick tells them apart by view
            // id.
            subscribe_title_layout.setOnClickListener(this);
            subscribe_image_author_thumbs.setOnClickListener(this);
            subscribe_text_favorite.setOnClickListener(this);
            subscribe_text_like.setOnClickListener(this);
            subscribe_text_comments.setOnClickListener(this);
            subscribe_text_share.setOnClickListener(this);
            subscribe_player_float_layer.setOnClickListener(this);
            subscribe_text_title.setOnClickListener(this);
            subscribe_controller_btn_playpause.setOnClickListener(this);

        }

        @Override
        public void bindViewHolder(VideoInfo data, int position) {
            this.videoInfo = data;
            this.position = position;
            ImageLoaderManager.getInstance().displayImage(data.cover, subscribe_video_thumbs);

            // Only the first author is shown. Without one, any pending icon load is cancelled and
            // the views are cleared, so an image from a previously bound item cannot land on this
            // recycled card.
            if(data.authorList != null && data.authorList.size() > 0) {
                Author author = data.authorList.get(0);
                ImageLoaderManager.getInstance().displayImage(author.icon, subscribe_image_author_thumbs);
                subscribe_text_author.setText(author.name);
            } else {
                ImageLoaderManager.getInstance().cancelDisplayTask(subscribe_image_author_thumbs);
                subscribe_image_author_thumbs.setImageDrawable(null);
                subscribe_text_author.setText("");
            }

            if(data.update_time > 0) {
                // update_time is in seconds
                subscribe_text_create_time.setText(DateUtil.formatDate(new Date(data.update_time * 1000L), "MM月dd日 HH:mm"));
            } else {
                subscribe_text_create_time.setText("");
            }

            // The button is reset to visible on each bind, since toggleFloatLayer may have hidden
            // it while this holder showed another item.
            subscribe_controller_btn_playpause.setVisibility(View.VISIBLE);

            // Tags carry the bound item to whoever handles clicks on these views.
            subscribe_player_container.setTag(data);
            subscribe_text_title.setTag(data);
            subscribe_controller_btn_playpause.setTag(data);

            updateViewState(data);
        }

        /**
         * Refreshes only text, counters and icons, with no image reloads, so clicks can call it
         * cheaply after changing the flags.
         */
        private void updateViewState(VideoInfo data) {
            subscribe_text_title.setText(data.desc);
            subscribe_text_views.setText(data.views + "次观看");
            subscribe_text_like.setText(data.likes+"");
            subscribe_text_comments.setText(data.comments + "");

            if (data.isPraised()) {
                subscribe_text_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liked, 0, 0, 0);
            } else {
                subscribe_text_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
            }


            if (data.isFavorite()) {
                subscribe_text_favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_addedfav, 0, 0, 0);
                subscribe_text_favorite.setText("已收藏");
            } else {
                subscribe_text_favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_addfav, 0, 0, 0);
                subscribe_text_favorite.setText("收藏");
            }

            subscribe_text_comments.setTag(data);
            subscribe_title_layout.setTag(data);
        }

        public void setFullScreen(boolean isFullScreen) {
            subscribe_item_head.setVisibility(isFullScreen?View.GONE:View.VISIBLE);
            // Full screen hides the header and removes the cell's aspect ratio. Leaving full
            // screen restores both.
            subscribe_player_cell.setRatioType(isFullScreen? CellImageLayout.RatioType.NONE: CellImageLayout.RatioType.NORMAL);
        }

        @Override
        public void onClick(View v) {

            if (R.id.subscribe_image_author_thumbs == v.getId()) {
                if(!StringUtil.isNull(videoInfo.authorList)) {
                    // Casting mContext to Activity requires the adapter to be created with an
                    // Activity.
                    UCenterHomePageActivity.launch((Activity) mContext, "" + videoInfo.authorList.get(0).getId());
                }
                AnalyticsManager.getInstance().sendBtnClick("follow_page", "follow_headclick");
            } else if (R.id.subscribe_title_layout == v.getId()) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, -1);
                }
            } else if (R.id.subscribe_text_favorite == v.getId()) {
                // The presenter receives the requested new state. The local flag is then flipped
                // and the card redrawn at once, without waiting for the request result.
                detailsPresenter.favoriteVideo(!videoInfo.isFavorite(), "" + videoInfo.getId());
                videoInfo.setFavorite(!videoInfo.isFavorite());
                updateViewState(videoInfo);

                if(videoInfo.isFavorite()) {
                    AnalyticsManager.getInstance().sendBtnClick("follow_page", "follow_favoriteclick");
                } else {
                    AnalyticsManager.getInstance().sendBtnClick("follow_page", "follow_unfavoriteclick");
                }
            } else if (R.id.subscribe_text_like == v.getId()) {

                detailsPresenter.praiseVideo(!videoInfo.isPraised(), "" + videoInfo.getId());
                // updatePraiseStatus flips the flag, adjusts likes by one and rebinds the cached
                // holder. updateViewState then refreshes this holder as well. The analytics branch
                // below reads the already-flipped flag.
                updatePraiseStatus(videoInfo, !videoInfo.isPraised());
                updateViewState(videoInfo);

                if(videoInfo.isPraised()) {

                    AnalyticsManager.getInstance().sendBtnClick("follow_page", "follow_like");
                } else {

                    AnalyticsManager.getInstance().sendBtnClick("follow_page", "follow_unlike");
                }

            } else if (R.id.subscribe_text_comments == v.getId()) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, -1);
                }

                AnalyticsManager.getInstance().sendBtnClick("follow_page", "follow_commentclick");

            } else if (R.id.subscribe_text_share == v.getId()) {

                // Sharing is offered only when there is an author to name. Any exception from the
                // dialog is swallowed, but the click is still reported to analytics.
                if(videoInfo.authorList != null && !videoInfo.authorList.isEmpty()) {
                    try {
                        ShareDialog.show((Activity) mContext, videoInfo.desc, "分享自 " + videoInfo.authorList.get(0).name + " 的玩剧作品", videoInfo.cover, videoInfo.shareLink, new ShareCallBack());
                    } catch (Exception e) {

                    }
                }

                AnalyticsManager.getInstance().sendBtnClick("follow_page", "follow_shareclick");

            } else if (R.id.subscribe_player_float_layer == v.getId()) {
                // The float layer acts as a play tap only while the play/pause button is visible,
                // which toggleFloatLayer sets for the full case.
                if(subscribe_controller_btn_playpause.getVisibility() == View.VISIBLE) {
                    if(onItemClickListener != null) {
                        // The player container is passed instead of the clicked view, so the
                        // listener gets the view that hosts playback.
                        onItemClickListener.onItemClick(null, subscribe_player_container, position, -1);
                    }
                }

            } else if (R.id.subscribe_controller_btn_playpause == v.getId()) {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, subscribe_player_container, position, -1);
                }

            }else if (R.id.subscribe_text_title == v.getId()){
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, -1);
                }
            }



        }


    }


    /**
     * Linear search comparing each id as a string with productId. It returns the first match, or
     * null when none matches.
     */
    private VideoInfo getVideoById(String productId) {
        for(int i = 0 ; i < dataList.size() ; i++) {
            if (StringUtil.equals(dataList.get(i).getId() + "", productId)) {
                return dataList.get(i);
            }
        }
        return null;
    }

    public void setDetailsPresenter(IVideoDetailsPresenter detailsPresenter) {
        this.detailsPresenter = detailsPresenter;
    }

    /**
     * Reports the share result with a toast. onShare does nothing.
     */
    protected class ShareCallBack extends ShareCallback {

        @Override
        public void onShare(THIRD_TYPE third_type) {

        }

        @Override
        public void onSuccess(THIRD_TYPE third_type) {
            ToastUtil.showToast("分享成功");
        }

        @Override
        public void onError(THIRD_TYPE third_type) {
            ToastUtil.showError("分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.showError("取消分享");

        }

    }


}
