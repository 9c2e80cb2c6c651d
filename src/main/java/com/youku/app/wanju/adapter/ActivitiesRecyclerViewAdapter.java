/*
 * Feeds a RecyclerView from ActivitiesWrapper rows. A row whose wrapperObject is a List is drawn
 * as a banner, and any other non-null row is drawn as a single activity card. getItemViewType
 * picks the type from the wrapped object, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then casts wrapperObject to Activities or List for the matching holder. The
 * newest banner holder is kept so setResumed can pass the screen's resumed state to it. Card
 * clicks go to the item click listener given to the constructor, and banner clicks go to the
 * separate banner listener.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.holder.ActivitiesBannerHolder;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.vo.ActivitiesWrapper;
import com.youku.app.wanju.widget.CellImageLayout;
import com.youku.base.util.DateUtil;
import com.youku.base.util.StringUtil;

import java.util.List;

public class ActivitiesRecyclerViewAdapter extends ARecycleViewAdapter<ActivitiesWrapper> {
    /**
     * View type ids returned by getItemViewType. onCreateViewHolder and onBindViewHolder compare
     * against these two only, so any other value gets a null holder and no binding.
     */
    protected static final int ITEM_TYPE_NORMAL = 6421;
    protected static final int ITEM_TYPE_BANNER = 6422;

    /**
     * Options used for non-GIF covers: memory and disk caching, RGB_565 bitmaps, a view reset
     * before each load, and the cover placeholder both while loading and on failure.
     */
    private DisplayImageOptions hot_thumbs_options;
    /**
     * Set by onCreateViewHolder each time a banner holder is made, so only the most recently
     * created banner holder receives setResumed.
     */
    private ActivitiesBannerHolder bannerHolder;
    private int screenWidth;

    private View.OnClickListener bannerItemClickListner;

    /**
     * Run of spaces prefixed to every card title in bindViewHolder.
     */
    private static final String SPACE = "           ";

    public ActivitiesRecyclerViewAdapter(Context context, List<ActivitiesWrapper> dataList, AdapterView.OnItemClickListener onItemClickListener, View.OnClickListener bannerItemClickListner) {
        super(context, dataList, onItemClickListener);

        this.bannerItemClickListner = bannerItemClickListner;

        hot_thumbs_options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.img_coverloading)
                .showImageOnFail(R.drawable.img_coverloading)

                .build();
    }

    @Override
    public void notifyDataSetInserted(List<ActivitiesWrapper> activities) {
        // A null list is ignored. Otherwise the rows are appended and a range of activities.size()
        // starting at count + 1 is announced. For example, 10 existing rows plus 5 new ones
        // announces positions 11 through 15.
        if (!StringUtil.isNull(activities)) {
            int count = getItemCount();
            dataList.addAll(activities);
            notifyItemRangeInserted(count + 1, activities.size());
        }
    }

    @Override
    public int getItemCount() {
        // A null dataList counts as empty, so the RecyclerView sees zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null row keeps -1, which neither the create branch nor the bind branch handles.
        int result = -1;
        Object item = dataList.get(position);
        if (null != item) {
            if (((ActivitiesWrapper) item).wrapperObject instanceof List) {
                result = ITEM_TYPE_BANNER;
            } else {
                result = ITEM_TYPE_NORMAL;
            }
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_NORMAL) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.fragment_activities_item_layout, parent, false);
            holder = new OperationItemVideoHolder(item);

        } else if (viewType == ITEM_TYPE_BANNER) {
            CellImageLayout cellImageLayout = (CellImageLayout) LayoutInflater.from(mContext).inflate(R.layout.fragment_activities_module_banner_layout, parent, false);
            // Under the CUSTOM ratio type, the banner layout is given 750 and 320 as its width and
            // height values.
            cellImageLayout.setRatioType(CellImageLayout.RatioType.CUSTOM);
            cellImageLayout.setWidth(750);
            cellImageLayout.setHeight(320);
            holder = new ActivitiesBannerHolder(cellImageLayout, bannerItemClickListner);

            // Kept for setResumed. It is replaced whenever another banner holder is created.
            bannerHolder = (ActivitiesBannerHolder) holder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the row rather than read from the holder, so the casts below
        // rely on the holder having been created for that same type.
        int viewType = getItemViewType(position);
        ActivitiesWrapper curItem = dataList.get(position);

        if (viewType == ITEM_TYPE_NORMAL) {
            ((OperationItemVideoHolder) holder).bindViewHolder((Activities) curItem.wrapperObject, position);
        } else if (viewType == ITEM_TYPE_BANNER) {
            ((ActivitiesBannerHolder) holder).bindViewHolder((List) curItem.wrapperObject, position);
        }
    }

    /**
     * Passes the flag to the banner holder. It does nothing until a banner row's holder has been
     * created.
     */
    public void setResumed(boolean resumed) {
        if (null != bannerHolder) {
            bannerHolder.setResumed(resumed);
        }
    }

    /**
     * Card holder for one Activities item, showing cover, status badge, title, description and
     * date range. Clicks report the bound position through the adapter's item click listener.
     */
    class OperationItemVideoHolder extends ARecycleViewHolder<Activities> implements View.OnClickListener {
        CellImageLayout activities_item_thumbs_layout;
        ImageView activities_item_thumbs_image;
        TextView activities_item_text_status;
        TextView activities_item_text_title;
        TextView activities_item_text_desc;
        TextView activities_item_text_timeline;

        public OperationItemVideoHolder(View itemView) {
            super(itemView);

            activities_item_thumbs_layout = (CellImageLayout) itemView.findViewById(R.id.activities_item_thumbs_layout);
            activities_item_thumbs_image = (ImageView) itemView.findViewById(R.id.activities_item_thumbs_image);
            activities_item_text_status = (TextView) itemView.findViewById(R.id.activities_item_text_status);

            activities_item_text_title = (TextView) itemView.findViewById(R.id.activities_item_text_title);
            activities_item_text_desc = (TextView) itemView.findViewById(R.id.activities_item_text_desc);
            activities_item_text_timeline = (TextView) itemView.findViewById(R.id.activities_item_text_timeline);

            // The thumbnail cell gets 412 and 355 as its width and height values.
            activities_item_thumbs_layout.setWidth(412);
            activities_item_thumbs_layout.setHeight(355);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindViewHolder(Activities data, int position) {
            // If data, cover or cover.url is missing, the placeholder drawable is shown. URLs
            // ending in .gif go through ImageLoaderManager.loadImage with the context instead of
            // the cached-options path.
            if (!StringUtil.isEmpty(data) && !StringUtil.isEmpty(data.cover)) {
                if (!StringUtil.isEmpty(data.cover.url)) {
                    if (data.cover.url.endsWith(".gif")) {
                        ImageLoaderManager.loadImage(mContext, data.cover.url, activities_item_thumbs_image);
                    } else {
                        ImageLoaderManager.getInstance().displayImage(data.cover.url, activities_item_thumbs_image, hot_thumbs_options);
                    }
                } else {
                    activities_item_thumbs_image.setImageResource(R.drawable.img_coverloading);
                }
            } else {
                activities_item_thumbs_image.setImageResource(R.drawable.img_coverloading);
            }

            if (!StringUtil.isEmpty(data) && !StringUtil.isEmpty(data.content)) {
                // The title is padded in front with SPACE. Missing data or content clears both
                // texts, so a recycled view shows nothing stale.
                activities_item_text_title.setText(SPACE + data.content.name);
                activities_item_text_desc.setText(data.content.description);
            } else {
                activities_item_text_title.setText("");
                activities_item_text_desc.setText("");
            }
            // start_time and end_time are in seconds and are multiplied by 1000L to get
            // milliseconds. The long literal keeps the product from overflowing int. A start_time
            // of 0 or less hides the whole range.
            if (data != null && data.start_time > 0) {
                activities_item_text_timeline.setText("活动时间: " + DateUtil.formatDate(data.start_time * 1000L, DateUtil.DEFAULT_SIMPLE_DATE_PARSE) + " 到 " + DateUtil.formatDate(data.end_time * 1000L, DateUtil.DEFAULT_SIMPLE_DATE_PARSE));
            } else {
                activities_item_text_timeline.setText("");
            }

            // The text means "ended" when the current time is past end_time in milliseconds, and
            // the badge is disabled. Otherwise the text means "in progress" and the badge is
            // enabled. An end_time of 0 counts as ended, while null data falls into the
            // in-progress branch.
            if (data != null && System.currentTimeMillis() > data.end_time * 1000L) {
                activities_item_text_status.setText("已结束");
                activities_item_text_status.setEnabled(false);
            } else {
                activities_item_text_status.setText("进行中");
                activities_item_text_status.setEnabled(true);
            }

            // These tags are read back on click. onClick reads the position tag with the same key.
            itemView.setTag(R.integer.category_key_position, position);
            itemView.setTag(R.integer.category_key_data, data);
        }

        @Override
        public void onClick(View v) {
            // Sends a null parent and an id of -1. The position is unboxed from the tag, so the
            // view must have been bound before it is clicked.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(null, v, (Integer) v.getTag(R.integer.category_key_position), -1);
            }
        }
    }
}
