/*
 * Backs a ListView of series search results, with each row showing cover, title, category, actors
 * and the material and product counts. getView reuses convertView rows and keeps an ItemViewHolder
 * in the row's tag, so each row's views are looked up only once. The favourite area of each row
 * carries its Series as a tag and forwards taps to the OnItemClick callback given at construction,
 * leaving the handling to the caller.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Series;
import com.youku.base.util.StringUtil;

import java.util.List;

public class SeriesSearchAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; it must be non-null because getCount and getItem read it
     * directly.
     */
    private List<Series> seriesArrayList;
    private LayoutInflater inflater;
    private OnItemClick onItemClick;

    public SeriesSearchAdapter(Context context, List<Series> seriesArrayList, OnItemClick onItemClick) {
        this.inflater = LayoutInflater.from(context);
        this.seriesArrayList = seriesArrayList;
        this.onItemClick = onItemClick;
    }

    public List<Series> getSeriesArrayList() {
        return seriesArrayList;
    }

    public void setSeriesArrayList(List<Series> seriesArrayList) {
        this.seriesArrayList = seriesArrayList;
        // Replacing the list redraws every row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return seriesArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return seriesArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            // With a null parent, the layout parameters on the XML root are not applied, and the
            // ListView supplies its defaults.
            convertView = inflater.inflate(R.layout.series_search_item, null);
            itemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            // A reused row already carries its holder in the tag, so scrolling does no view
            // lookups.
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        // Each row is rebound in full because convertView may still show another position's
        // series.
        itemViewHolder.bindData(seriesArrayList.get(position), position);
        return convertView;
    }

    class ItemViewHolder {
        public ItemViewHolder(View itemView) {

            series_image_thumbs = (ImageView) itemView.findViewById(R.id.series_image_thumbs);
            series_text_title = (TextView) itemView.findViewById(R.id.series_text_title);
            series_text_category = (TextView) itemView.findViewById(R.id.series_text_category);
            series_text_roles = (TextView) itemView.findViewById(R.id.series_text_roles);
            series_text_material = (TextView) itemView.findViewById(R.id.series_text_material);
            mine_text_products = (TextView) itemView.findViewById(R.id.mine_text_products);
            series_favorite_container = (LinearLayout) itemView.findViewById(R.id.series_favorite_container);
            // The listener is set once per holder and passes on the container view itself;
            // bindData keeps that view's tag set to the series currently shown.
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
            // A null series leaves a reused row showing the previous series.
            if (series != null) {
                series_favorite_container.setTag(series);
                // With no cover URL any pending load is cancelled and the image is cleared, so a
                // reused row does not keep its previous picture.
                if(!StringUtil.isEmpty(series.small_cover)) {
                    ImageLoader.getInstance().displayImage(series.small_cover, series_image_thumbs);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(series_image_thumbs);
                    series_image_thumbs.setImageDrawable(null);
                }
                // Empty text fields are written as "" rather than skipped, so a reused row drops
                // its old text.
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
     * Callback for taps on a row's favourite area; the view passed in carries that row's Series as
     * its tag.
     */
    public interface OnItemClick {
        void onItem(View view);
    }
}
