/*
 * Shows a user's video works as swipeable rows, each with a cover, the first author's avatar and
 * name, a date, a duration and text. Data lives in the base class's dataList. onCreateViewHolder
 * and onBindViewHolder hand each VideoInfo to ItemWorksHolder, which fills the views, stores the
 * position in view tags and routes clicks to the OnItemClickListener. In edit mode a row tap
 * toggles the item in the base class's checked list; that list's refresh rebinds the rows, so the
 * checkboxes follow it. Swiping a row reveals a delete button unless leftSwipe is set.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.utils.TimeUtils;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.app.wanju.widget.CustomImageView;
import com.youku.app.wanju.widget.swipopenhelper.BaseSwipeOpenViewHolder;
import com.youku.base.util.StringUtil;

import java.util.List;

public class ProductRecyclerViewAdapter extends RecyclePageAdapter<VideoInfo> {

    private OnItemClickListener onItemClickListener;
    /**
     * Differs from the base class's footer type 6420, so the two view types never collide.
     */
    protected final static int ITEM_TYPE_NORMAL = 6421;

    private DisplayImageOptions userOptions;
    private DisplayImageOptions hot_thumbs_options;
    /**
     * While true, isEnable in every holder returns false and rows cannot be swiped.
     */
    private boolean leftSwipe;

    public boolean isLeftSwipe() {
        return leftSwipe;
    }

    public void setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
    }

    public ProductRecyclerViewAdapter(Context context, List<VideoInfo> videoInfoList, OnItemClickListener onItemClickListener) {
        super(context, videoInfoList);
        this.onItemClickListener = onItemClickListener;

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
        // the cost of the alpha channel. resetViewBeforeLoading clears a recycled view before its
        // new image arrives, and the same placeholder shows both while loading and on failure.
        userOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ucenter_noavatar)
                .showImageOnFail(R.drawable.ucenter_noavatar).build();

        hot_thumbs_options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.img_coverloading)
                .showImageOnFail(R.drawable.img_coverloading).build();
    }

    /**
     * Appends a page to dataList, which is the list given to the constructor, and reports an
     * insert starting at count + 1. With 10 rows and 5 new items it notifies 5 inserts from
     * position 11. It returns early when StringUtil.isNull accepts the list.
     */
    public void notifyDataSetChanged(List<VideoInfo> VideoInfoList) {
        if (StringUtil.isNull(VideoInfoList)) return;
        int count = getItemCount();
        dataList.addAll(VideoInfoList);
        notifyItemRangeInserted(count + 1, VideoInfoList.size());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Replaces the base class's footer logic: every non-null item gets ITEM_TYPE_NORMAL, and a
        // null entry gets -1 and so an empty placeholder view. No footer row is produced.
        int result = -1;
        Object item = dataList.get(position);
        if (item != null && item instanceof VideoInfo) {
            result = ITEM_TYPE_NORMAL;
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only ITEM_TYPE_NORMAL gets a full holder; any other type gets an empty one.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_NORMAL) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.ucenter_my_product_item, parent, false);
            holder = new ItemWorksHolder(item);
        } else {
            holder = new RecyclerView.ViewHolder(new View(mContext)) {};
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type check keeps the cast below from running on placeholder holders made for null
        // entries.
        if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
            final VideoInfo curItem = dataList.get(position);
            ((ItemWorksHolder) holder).bindViewHolder(curItem, position);
        }
    }

    /**
     * Holder for one row: ll_content is the swiped foreground and txt_del is the delete button it
     * uncovers.
     */
    class ItemWorksHolder extends BaseSwipeOpenViewHolder implements View.OnClickListener {
        LinearLayout ll_content, txt_del;

        TextView ucenter_product_name,
                ucenter_product_type,
                ucenter_product_title,
                ucenter_product_date,
                ucenter_product_video_time,
                ucenter_product_des;

        CustomImageView mine_product_thumbs;
        CircleImageView mine_user_thumbs;
        ImageView product_checkbox;

        VideoInfo data;

        public ItemWorksHolder(View itemView) {
            super(itemView);
            ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);

            ucenter_product_name = (TextView) itemView.findViewById(R.id.ucenter_product_name);
            ucenter_product_date = (TextView) itemView.findViewById(R.id.ucenter_product_date);
            ucenter_product_video_time = (TextView) itemView.findViewById(R.id.ucenter_product_video_time);
            // Alpha 150 of 255 makes the duration badge's background about 59% opaque.
            ucenter_product_video_time.getBackground().setAlpha(150);
            ucenter_product_title = (TextView) itemView.findViewById(R.id.ucenter_product_title);
            ucenter_product_type = (TextView) itemView.findViewById(R.id.ucenter_product_type);
            ucenter_product_des = (TextView) itemView.findViewById(R.id.ucenter_product_des);

            product_checkbox = (ImageView) itemView.findViewById(R.id.product_checkbox);

            mine_product_thumbs = (CustomImageView) itemView.findViewById(R.id.mine_product_thumbs);
            mine_user_thumbs = (CircleImageView) itemView.findViewById(R.id.mine_user_thumbs);
            txt_del = (LinearLayout) itemView.findViewById(R.id.txt_del);
            // One listener, this holder, serves the delete button, the row body and the avatar;
            // onClick tells them apart by view id.
            txt_del.setOnClickListener(this);
            ll_content.setOnClickListener(this);
            mine_user_thumbs.setOnClickListener(this);
        }

        public void bindViewHolder(VideoInfo data, int position) {
            this.data = data;
            // onClick reads positions back from these tags, keyed by each view's own id, so they
            // hold the position from the last bind.
            txt_del.setTag(R.id.txt_del, position);
            ll_content.setTag(R.id.ll_content, position);
            // The avatar carries the whole VideoInfo, so onClickHead receives a view from which
            // the listener can get the item.
            mine_user_thumbs.setTag(data);

            // Checkbox state comes from the base class's checked list. onItemEditCheckedChange
            // toggles that list and then refreshes, which runs this bind again.
            if (ProductRecyclerViewAdapter.this.isEditModel()) {

                if (isChecked(data)) {
                    product_checkbox.setImageResource(R.drawable.ic_checkboxon);
                } else {
                    product_checkbox.setImageResource(R.drawable.ic_checkboxoff);
                }
                product_checkbox.setVisibility(View.VISIBLE);
            } else {
                product_checkbox.setVisibility(View.GONE);
            }

            List<Author> authorList = data.authorList;
            // Only the first author is shown. With a null or empty author list, or a null first
            // author, the avatar and name views are not touched here.
            if (authorList != null && authorList.size() > 0) {
                Author author = authorList.get(0);
                if (author != null) {
                    if (!StringUtil.isEmpty(author.icon)) {
                        ImageLoader.getInstance().displayImage(author.icon, mine_user_thumbs);
                    } else {
                        mine_user_thumbs.setImageResource(R.drawable.ucenter_noavatar);
                    }

                    if (!StringUtil.isEmpty(author.name)) {
                        ucenter_product_name.setText(author.name);
                    } else {
                        ucenter_product_name.setText("");
                    }
                }
            }

            if (!StringUtil.isEmpty(data.cover)) {
                ImageLoader.getInstance().displayImage(data.cover, mine_product_thumbs, hot_thumbs_options);
            } else {
                // Cancelling the pending task stops an earlier cover load for this recycled view
                // from finishing over the placeholder background.
                ImageLoader.getInstance().cancelDisplayTask(mine_product_thumbs);
                mine_product_thumbs.setImageDrawable(null);
                mine_product_thumbs.setBackgroundResource(R.drawable.img_coverloading);
            }

            ucenter_product_date.setText(TimeUtils.getStringFormat(data.create_time));

            ucenter_product_video_time.setText(TimeUtils.formatTimeForHistory(data.duration));
            // The title view shows desc, and the des view below shows title.
            if (!StringUtil.isEmpty(data.desc)) {
                ucenter_product_title.setText(data.desc);
            } else {
                ucenter_product_title.setText("");
            }

            if (!StringUtil.isEmpty(data.title)) {
                ucenter_product_des.setText(data.title);
            } else {
                ucenter_product_des.setText("");
            }
        }

        @Override
        public boolean isEnable() {
            // 返回true代表可以滑动，false反之
            return !ProductRecyclerViewAdapter.this.leftSwipe;
        }

        @NonNull
        @Override
        public View getSwipeView() {
            return ll_content;
        }

        @Override
        public float getEndHiddenViewSize() {
            // The swipe distance equals the delete button's measured width, which is 0 until the
            // button has been laid out.
            return txt_del.getMeasuredWidth();
        }

        @Override
        public float getStartHiddenViewSize() {
            // Nothing is hidden at the start edge, so rows open in one direction only.
            return 0;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txt_del) {
                // Delete needs a listener; without one the tap does nothing.
                if (onItemClickListener != null) {
                    int position = (Integer) v.getTag(R.id.txt_del);
                    onItemClickListener.onDelClick(position);
                }
            } else if (v.getId() == R.id.ll_content) {
                //点击自己body
                int position = (Integer) v.getTag(R.id.ll_content);
                // In edit mode the item's checked state is toggled before onCheckClick, and only
                // when a listener is set, so without a listener taps change nothing.
                if (ProductRecyclerViewAdapter.this.isEditModel()) {
                    if (onItemClickListener != null) {
                        ProductRecyclerViewAdapter.this.onItemEditCheckedChange(data);
                        onItemClickListener.onCheckClick(position);
                    }
                } else {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            } else if (v.getId() == R.id.mine_user_thumbs) {
                if (onItemClickListener != null) {
                    // Passes the avatar view itself, whose tag holds the bound VideoInfo.
                    ProductRecyclerViewAdapter.this.onItemClickListener.onClickHead(v);
                }
            }
        }
    }

    /**
     * Receives row, avatar, delete and edit-mode check taps; the positions are the ones stored at
     * bind time.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);

        void onClickHead(View view);

        void onDelClick(int position);

        void onCheckClick(int position);
    }
}
