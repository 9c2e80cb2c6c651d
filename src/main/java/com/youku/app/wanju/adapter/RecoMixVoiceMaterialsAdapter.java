/*
 * Shows up to seventeen materials as cover-and-title cells, followed by one fixed cell that opens
 * the materials library, and tracks which material is selected. getItemCount stores the row total
 * in nItemCount, and binding and click handling use that value to tell the library cell from data
 * cells, so it must run before them. The first data cell bound while nothing is selected takes the
 * selection and clicks itself, which reports the choice to the item listener. setDatas clears the
 * selection so a new list is handled the same way, and picking a different material refreshes
 * every row so only one cell stays highlighted.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.base.util.StringUtil;

import java.util.List;

public class RecoMixVoiceMaterialsAdapter extends ARecycleViewAdapter<Material> {

    protected static final int ITEM_TYPE_NORMAL = 0x00001915;
    protected static final int ITEM_TYPE_EMPTY = 0x00001917;
    /**
     * Row total from the latest getItemCount call; the library cell sits at nItemCount - 1.
     */
    private int nItemCount = 0;

    /**
     * The material currently highlighted; null means the next data cell bound will claim the
     * selection.
     */
    private Material selectedData;
    /**
     * Cap on rows including the library cell, so at most 17 materials are shown.
     */
    private static final int MAX_DATA_COUNT = 18;

    /**
     * resetViewBeforeLoading blanks a recycled cover before the new image arrives, and RGB_565
     * uses half the bitmap memory of ARGB_8888; loading and failure both show the same
     * placeholder.
     */
    private DisplayImageOptions cover_options =
            new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.img_coverloading)
                    .showImageOnFail(R.drawable.img_coverloading).build();

    public RecoMixVoiceMaterialsAdapter(Context context, List<Material> materialList) {
        super(context, materialList);
    }

    // The last slot is always the materials library entry
    public int getItemCount() {

        // When StringUtil.isNull flags the list, the library cell is the only row.
        if (StringUtil.isNull(dataList)) {

            nItemCount = 1;
        } else {
            int size = dataList.size();
            // Examples: 5 materials give 6 rows (data at 0 to 4, library at 5); 17 or 30 materials
            // give 18 rows, with data at 0 to 16 and the library at 17, so entries past index 16
            // are never shown.
            if (size >= MAX_DATA_COUNT - 1) {

                nItemCount = MAX_DATA_COUNT;
            } else {
                nItemCount = size + 1;
            }
        }

        return nItemCount;
    }

    /**
     * Every position reports the normal type; the library cell is told apart by its position, not
     * by view type.
     */
    public int getItemViewType(int position) {

        int viewType = ITEM_TYPE_NORMAL;
        return viewType;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // getItemViewType only ever returns the normal type, so this branch builds every holder.
        if (viewType == ITEM_TYPE_NORMAL) {

            View item = LayoutInflater.from(mContext).inflate(
                    R.layout.reco_mixvoice_materials_item, parent, false);

            holder = new ItemVideoHolder(item);
        }

        return holder;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The bound on position relies on the count stored by the latest getItemCount call.
        if (getItemViewType(position) == ITEM_TYPE_NORMAL
                && position < nItemCount) {
            Material curItem = null;

            // The last row and any position past the list bind with null, which the holder draws
            // as the library cell; with 30 materials, position 17 binds null even though dataList
            // has an entry there.
            if (position >= 0 && position != nItemCount - 1
                    && position < dataList.size()) {
                curItem = dataList.get(position);
            }

            ((ItemVideoHolder) holder).bindViewHolder(curItem, position);
        }
    }

    @Override
    public void setDatas(List<Material> datas) {
        // Clearing the selection makes the first data cell bound from the new list select itself.
        super.setDatas(datas);
        selectedData = null;
    }

    public void notifyDataSetInserted(List<Material> materialList) {
        if (!StringUtil.isNull(materialList)) {
            // The count is taken before the append, so it reflects the old row total. The new
            // rows go in before the library slot (count - 1), and the list view's refresh header
            // adds one, so the range starts at count.
            int count = getItemCount();
            dataList.addAll(materialList);
            notifyItemRangeInserted(count, materialList.size());
        }
    }

    class ItemVideoHolder extends ARecycleViewHolder<Material> implements
            View.OnClickListener {

        TextView material_name;
        CircleImageView iv_cover;
        LinearLayout iv_cover_layout;

        public ItemVideoHolder(View itemView) {
            super(itemView);

            iv_cover_layout = (LinearLayout) itemView.findViewById(R.id.iv_cover_layout);
            iv_cover = (CircleImageView) itemView.findViewById(R.id.iv_cover);
            material_name = (TextView) itemView.findViewById(R.id.material_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void bindViewHolder(Material data, int position) {
            if (data != null) {

                String coverUrl;

                // repo_cover is preferred and cover is the fallback; with neither, the placeholder
                // is set directly.
                if (!StringUtil.isEmpty(data.repo_cover)) {
                    coverUrl = data.repo_cover;
                } else {
                    coverUrl = data.cover;
                }

                if (!StringUtil.isEmpty(coverUrl)) {
                    ImageLoaderManager.getInstance().displayImage(coverUrl, iv_cover,
                            cover_options);
                } else {
                    iv_cover.setImageResource(R.drawable.img_coverloading);
                }

                material_name.setText(data.seriesTitle);

                // onClick reads these tags back, so they must be set before the performClick
                // below.
                itemView.setTag(R.integer.category_key_position, position);
                itemView.setTag(R.integer.category_key_data, data);

                // With no selection yet, this cell takes it and performClick runs onClick, which
                // reports the choice to the listener; selectedData already equals data by then, so
                // no refresh is triggered.
                if (selectedData == null) {
                    selectedData = data;
                    itemView.performClick();
                } else {
                    updateSelectedStatus(data.equals(selectedData));
                }

            } else {
                // Null data at any other position leaves the cell as it was.
                if (position == nItemCount - 1) {
                    itemView.setTag(R.integer.category_key_position,
                            nItemCount - 1);
                    itemView.setTag(R.integer.category_key_data, null);

                    // Cancelling any pending cover load stops it from replacing the library icon
                    // in a recycled cell; the library cell is never shown as selected.
                    ImageLoaderManager.getInstance().cancelDisplayTask(iv_cover);
                    material_name.setText(mContext.getString(R.string.materials_lib));
                    iv_cover_layout.setSelected(false);
                    material_name.setSelected(false);
                    iv_cover.setImageResource(R.drawable.upload_btn_todatabase);
                }
            }
        }

        public void updateSelectedStatus(boolean selected) {
            iv_cover_layout.setSelected(selected);
            material_name.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            // Position tag set by bindViewHolder; for the library cell it is nItemCount - 1.
            int pos = (int) v.getTag(R.integer.category_key_position);

            if (pos < dataList.size() && pos != nItemCount - 1) {
                Material data = dataList.get(pos);

                // Switching to a different material refreshes every row, so the previously
                // selected cell redraws unselected through updateSelectedStatus.
                if (selectedData != null && !selectedData.equals(data)) {
                    notifyDataSetChanged();
                }

                selectedData = data;
                updateSelectedStatus(true);

                if (onItemClickListener != null) {
                    // The listener receives the adapter position and an id of -1, with a null
                    // parent.
                    onItemClickListener.onItemClick(null, v, pos, -1);
                }
            } else if (pos == nItemCount - 1) {

                // The library cell only notifies the listener; the selection is unchanged.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, pos, -1);
                }

            }
        }
    }

}
