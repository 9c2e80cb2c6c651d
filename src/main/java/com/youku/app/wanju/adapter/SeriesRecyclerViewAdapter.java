/*
 * Shows series as cover-and-title cells, with a checkbox overlay while the base adapter is in edit
 * mode. Each bind records its holder in holderMap under the position through a soft reference.
 * notifyDataSetChanged(Series) and freshItemUI use that record to swap one list entry and redraw
 * its cell in place, without an adapter notification. Holders are recycled, so both methods check
 * the holder's position tag before rebinding. setDatas replaces the list without notifying, so
 * callers must trigger the refresh themselves.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Series;
import com.youku.base.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesRecyclerViewAdapter extends ARecycleViewAdapter<Series> {

	protected static final int ITEM_TYPE_NORMAL = 0x00001915;

	private int columnCount;

	/**
	 * Shared by all holders; images are cached on disk and in memory and decoded as RGB_565 to
	 * save memory.
	 */
	private DisplayImageOptions displayImageOptions;

	/**
	 * Soft references let unused holders be reclaimed, and a position's entry is overwritten each
	 * time that position is bound again.
	 */
	private Map<Integer, SoftReference<ItemVideoHolder>> holderMap = new HashMap<Integer, SoftReference<ItemVideoHolder>>();

	public SeriesRecyclerViewAdapter(Context context, int columnCount, List<Series> seriesList) {
		super(context, seriesList);
		this.columnCount = columnCount;
		dataList = seriesList;
		displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.img_coverloading)
				.showImageOnFail(R.drawable.img_coverloading).build();

	}

	@Override
	public void setDatas(List datas) {
		// The previous list object is emptied in place before the new reference is stored, so any
		// other code holding that object sees it empty.
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		this.dataList = datas;
	}

	@Override
	public void notifyDataSetInserted(List<Series> seriesList) {
		if (!StringUtil.isNull(seriesList)) {
			// Example: with 10 series and 5 appended, count is 10 and the reported range starts at
			// 11, one position after the old total, while the new entries sit at indices 10 to 14
			// of dataList.
			int count = getItemCount();
			dataList.addAll(seriesList);
			notifyItemRangeInserted(count + 1, seriesList.size());
		}
	}

	/**
	 * Linear scan that returns the first index whose getId matches, or -1 when nothing matches or
	 * StringUtil.isNull flags the list.
	 */
	private int getDataIndex(Series series) {
		if (!StringUtil.isNull(dataList)) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).getId() == series.getId()) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Replaces the entry at the same index and rebinds only the cached holder, with no adapter
	 * notification. If that holder is gone or shows another index, the new data appears on the
	 * next normal bind.
	 */
	public void notifyDataSetChanged(Series series) {
		int position = getDataIndex(series);
		if (position >= 0) {
			// Removing and then adding at the same index keeps the list size and every other
			// entry's position unchanged.
			dataList.remove(position);
			dataList.add(position, series);
			SoftReference<ItemVideoHolder> softHolder = holderMap.get(position);
			if (softHolder != null && softHolder.get() != null && Integer.valueOf(position).equals(softHolder.get().itemView.getTag(R.integer.category_key_position))) {
				softHolder.get().bindViewHolder(series, position);
			}
		}
	}

	public void freshItemUI(Series series, int position) {
		// Only the upper bound is checked; position must also be non-negative, or remove throws.
		if (getItemCount() > position) {
			dataList.remove(position);
			dataList.add(position, series);
			// Same cached-holder rebind as notifyDataSetChanged(Series), keyed by the caller's
			// position instead of a lookup by id.
			SoftReference<ItemVideoHolder> softHolder = holderMap.get(position);
			if (softHolder != null && softHolder.get() != null && Integer.valueOf(position).equals(softHolder.get().itemView.getTag(R.integer.category_key_position))) {
				softHolder.get().bindViewHolder(series, position);
			}
		}
	}

	public int getItemCount() {
		return dataList.size();
	}

	/**
	 * The lookup below assumes 0 <= position < size, which holds for positions that RecyclerView
	 * asks about.
	 */
	public int getItemViewType(int position) {
		int viewType = 1;
		// Null or non-Series entries get type 1 and an empty holder.
		Object item = dataList.get(position);
		if (item != null && (item instanceof Series)) {

			viewType = ITEM_TYPE_NORMAL;
		}
		return viewType;
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder = null;

		if (viewType == ITEM_TYPE_NORMAL) {

			View item = LayoutInflater.from(mContext).inflate(R.layout.index_series_item, parent, false);

			holder = new ItemVideoHolder(item);

		} else {
			// Other types get a bare empty View, so the row shows no content.
			holder = new RecyclerView.ViewHolder(new View(mContext)) {
			};
		}
		return holder;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
			Series curItem = dataList.get(position);
			((ItemVideoHolder) holder).bindViewHolder(curItem, position);
			// Recorded after binding, so the position tag that the in-place rebind methods compare
			// is already current.
			holderMap.put(position, new SoftReference<ItemVideoHolder>((ItemVideoHolder) holder));
		}
	}

	class ItemVideoHolder extends ARecycleViewHolder<Series> implements View.OnClickListener {
		TextView series_text_title;
		ImageView series_checkbox;
		ImageView series_image_thumbs;
		LinearLayout series_checkbox_lin;
		View series_item_divider;
		Series data;

		public ItemVideoHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);

			series_image_thumbs = (ImageView) itemView.findViewById(R.id.series_image_thumbs);

			series_text_title = (TextView) itemView.findViewById(R.id.series_text_title);
			series_checkbox = (ImageView) itemView.findViewById(R.id.series_checkbox);
			series_checkbox_lin = (LinearLayout) itemView.findViewById(R.id.series_checkbox_lin);
			// setAlpha takes 0 to 255, so 125 leaves the overlay background about half
			// transparent.
			series_checkbox_lin.getBackground().setAlpha(125);
		}

		@Override
		public void bindViewHolder(Series data, int position) {

			this.data = data;
			// In edit mode the overlay shows the checked or unchecked icon according to isChecked;
			// otherwise GONE removes it from layout.
			if (isEditModel()) {
				series_checkbox_lin.setVisibility(View.VISIBLE);
				if (isChecked(data)) {
					series_checkbox.setImageResource(R.drawable.ic_checkboxon);
				} else {
					series_checkbox.setImageResource(R.drawable.ic_checkboxoff);
				}
			} else {
				series_checkbox_lin.setVisibility(View.GONE);
			}
			itemView.setTag(R.integer.category_key_data, data);
			itemView.setTag(R.integer.category_key_position, position);

			if (!StringUtil.isEmpty(data.big_cover)) {
				ImageLoader.getInstance().displayImage(data.big_cover, series_image_thumbs,
						displayImageOptions);
			} else {
				series_image_thumbs.setImageResource(R.drawable.img_coverloading);
			}
			series_text_title.setText(data.getTitle() + "");
		}

		@Override
		public void onClick(View v) {
			if (isEditModel()) {
				// In edit mode the click first passes the series to onItemEditCheckedChange, and
				// the listener is still called afterwards.
				onItemEditCheckedChange(this.data);
			}
			if (onItemClickListener != null) {
				// The listener receives the position tag set at bind time and an id of 0.
				onItemClickListener.onItemClick(null, v, (int)v.getTag(R.integer.category_key_position), 0);
			}
		}

	}
}
