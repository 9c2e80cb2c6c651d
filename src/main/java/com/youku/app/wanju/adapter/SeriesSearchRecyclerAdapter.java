/*
 * RecyclerView counterpart of the series search list, with the same row layout, binding and
 * favourite-tap callback, driven by RecyclerView's holder recycling instead of convertView.
 * Entries that are null or not Series get their own view type, and their rows are inflated hidden
 * and never bound. setSeriesArrayList stores the new list by reference and redraws everything. The
 * list is not copied, so edits to it need a notify call before they show.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Series;
import com.youku.base.util.StringUtil;

import java.util.List;

public class SeriesSearchRecyclerAdapter extends RecyclerView.Adapter<SeriesSearchRecyclerAdapter.ItemViewHolder> {

    /**
     * Type value for rows that show a series; any other value from getItemViewType marks a hidden
     * row.
     */
    protected static final int ITEM_TYPE_NORMAL = 0x00001915;

    private Context context;
    private List<Series> seriesArrayList;
    private LayoutInflater inflater;
    private OnItemClick onItemClick;

    public SeriesSearchRecyclerAdapter(Context context, List<Series> seriesArrayList, OnItemClick onItemClick) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.seriesArrayList = seriesArrayList;
        this.onItemClick = onItemClick;
    }

    public List<Series> getSeriesArrayList() {
        return seriesArrayList;
    }

    public void setSeriesArrayList(List<Series> seriesArrayList) {
        this.seriesArrayList = seriesArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so getItemViewType and onBindViewHolder are never
        // called for it.
        return seriesArrayList == null ? 0 : seriesArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null or non-Series entries get -1; their rows are inflated hidden and left unbound.
        int viewType = -1;
        Object item = seriesArrayList.get(position);
        if (item != null && (item instanceof Series)) {

            viewType = ITEM_TYPE_NORMAL;
        }
        return viewType;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        // Every type inflates the same layout; only its visibility differs.
        View item = LayoutInflater.from(context).inflate(R.layout.series_search_item, parent, false);
        // RecyclerView reuses a holder only for the same view type, so a hidden row is never
        // handed a real series.
        if (viewType != ITEM_TYPE_NORMAL) {
            item.setVisibility(View.GONE);
        }
        holder = new ItemViewHolder(item);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Hidden rows are skipped here and keep the layout's default content.
        if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
            holder.bindData(seriesArrayList.get(position), position);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
            series_image_thumbs = (ImageView) itemView.findViewById(R.id.series_image_thumbs);
            series_text_title = (TextView) itemView.findViewById(R.id.series_text_title);
            series_text_category = (TextView) itemView.findViewById(R.id.series_text_category);
            series_text_roles = (TextView) itemView.findViewById(R.id.series_text_roles);
            series_text_material = (TextView) itemView.findViewById(R.id.series_text_material);
            mine_text_products = (TextView) itemView.findViewById(R.id.mine_text_products);
            series_favorite_container = (LinearLayout) itemView.findViewById(R.id.series_favorite_container);
            // The listener is set once per holder; bindData updates the container tag on each
            // bind, so the view passed on always carries the series now shown.
            series_favorite_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null){
                        onItemClick.onItem(v);
                    }

                }
            });
        }

        LinearLayout series_favorite_container;
        TextView series_text_title;
        ImageView series_image_thumbs;
        TextView series_text_category;
        TextView series_text_roles;
        TextView series_text_material;
        TextView mine_text_products;

        public void bindData(Series series, int position) {
            // onBindViewHolder only reaches here with non-null entries, so this check matters only
            // for other callers.
            if (series != null) {
                series_favorite_container.setTag(series);
                // With no cover URL the image is cleared, so a recycled row does not keep its
                // previous picture.
                if(!StringUtil.isEmpty(series.small_cover)) {
                    ImageLoader.getInstance().displayImage(series.small_cover, series_image_thumbs);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(series_image_thumbs);
                    series_image_thumbs.setImageDrawable(null);
                }
                // Empty text fields are set to "" so recycled rows lose their old text.
                if(!StringUtil.isEmpty(series.getTitle())) {
                    series_text_title.setText(series.getTitle());
                } else {
                    series_text_title.setText("");
                }

                if(!StringUtil.isEmpty(series.category)) {
                    series_text_category.setText(series.category);
                } else {
                    series_text_category.setText("");
                }
                if(!StringUtil.isEmpty(series.actor)) {
                    series_text_roles.setText(series.actor);
                } else {
                    series_text_roles.setText("");
                }
                // The counts are turned into text by string concatenation.
                series_text_material.setText(series.material_count + "");
                mine_text_products.setText(series.product_count + "");

            }
        }
    }

    /**
     * Callback for taps on the favourite area; the view passed in has that row's Series as its
     * tag.
     */
    public interface OnItemClick {
        void onItem(View view);
    }
}
