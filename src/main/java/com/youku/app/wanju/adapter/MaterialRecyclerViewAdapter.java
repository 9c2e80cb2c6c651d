/*
 * Turns a list of Material items into swipeable rows that show a cover, title, category, series,
 * duration, gender icons and an operation area built by MaterialOperationHelper. Each bind records
 * its holder under the item's download URL through a soft reference. Download callbacks can then
 * refresh only the matching row without rebinding the list: notifyDataSetChanged(DownloadEntry)
 * pushes one entry into the holder for its URL, and notifyDownloadSetChanged re-reads the
 * DownloadManager state for every remembered holder. Setting edit mode pauses all downloads, and
 * rows then show check marks and report themselves not enabled.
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
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.adapter.holder.MaterialOperationHelper;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.Role;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.utils.TimeUtils;
import com.youku.app.wanju.widget.swipopenhelper.BaseSwipeOpenViewHolder;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialRecyclerViewAdapter extends
		ARecycleViewAdapter<Material> {
	/**
	 * Non-null items get this type. Null items get -1, and onCreateViewHolder creates an empty
	 * holder for -1.
	 */
	protected static final int ITEM_TYPE_NORMAL = 6421;

	/**
	 * Shared by every row: caches on disk and in memory, decodes as RGB_565, scales exactly, and
	 * shows the loading cover both while loading and on failure.
	 */
	private DisplayImageOptions displayImageOptions;

	/**
	 * Receives every click on a row, its content view or its delete container, after any edit-mode
	 * check toggle; when null, clicks only toggle checks in edit mode.
	 */
	private View.OnClickListener operationClickListener;
	/**
	 * Handed to each MaterialOperationHelper when its holder is created, so a later
	 * setPermissionRequester only reaches holders created after it.
	 */
	private PermissionRequester permissionRequester;

	public MaterialRecyclerViewAdapter(Context context, List<Material> dataList,
	                                   PermissionRequester permissionRequester) {
		super(context, dataList);
		this.permissionRequester = permissionRequester;
		this.displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.img_coverloading)
				.showImageOnFail(R.drawable.img_coverloading).build();
	}

	@Override
	public int getItemCount() {
		// Counts the raw list, null entries included; those get empty placeholder holders.
		return this.dataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		int result = -1;

		Object item = dataList.get(position);
		if (item != null) {
			result = ITEM_TYPE_NORMAL;
		}

		return result;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == ITEM_TYPE_NORMAL) {
			View item = LayoutInflater.from(mContext).inflate(
					R.layout.material_item_layout, parent, false);
			holder = new ItemVideoHolder(item);
		} else {
			// Bare placeholder for null items; onBindViewHolder skips it because its position
			// never yields ITEM_TYPE_NORMAL.
			holder = new RecyclerView.ViewHolder(new View(mContext)) {
			};
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The type is recomputed from the current item so that the cast below matches the holder
		// kind onCreateViewHolder made for it.
		int type = getItemViewType(position);
		if (type == ITEM_TYPE_NORMAL) {
			Material curItem = dataList.get(position);
			((ItemVideoHolder) holder).bindViewHolder(curItem, position);
			holderMap.put(curItem.getDownloadUrl(), new SoftReference<>((ItemVideoHolder) holder));
		}
	}

	/**
	 * Keyed by download URL and never pruned here; a recycled holder can stay under its old URL as
	 * well, and when two items share a URL, the later bind wins.
	 */
	private Map<String, SoftReference<ItemVideoHolder>> holderMap = new HashMap<>();

	@Override
	public void setEditModel(boolean editModel) {
		super.setEditModel(editModel);
		// Runs for both true and false, so every switch of edit mode pauses every download.
		DownloadManager.getInstance(mContext).pauseAll();
	}

	public void notifyDataSetChanged(DownloadEntry downloadEntry) {
		if (downloadEntry != null) {
			// The entry may be stale because holders are reused, hence the URL re-check below.
			final SoftReference<ItemVideoHolder> holderSoftReference = this.holderMap.get(downloadEntry.url);
			if (holderSoftReference != null && holderSoftReference.get() != null) {
				ItemVideoHolder itemVideoHolder = holderSoftReference.get();
				// Skips a holder that has since been rebound to a different Material, whose row
				// must not take this entry.
				if (StringUtil.equals(itemVideoHolder.data.getDownloadUrl(), downloadEntry.url)) {
					// Only the operation area is refreshed from the new entry; the rest of the row
					// is left as bound.
					itemVideoHolder.data.downloadEntry = downloadEntry;
					itemVideoHolder.notifyDataChanged();
				}
			}
		}
	}

	public void notifyDownloadSetChanged() {
		// A recycled holder can sit under several keys, so it may be refreshed more than once;
		// each refresh reads its current data, not the key.
		for (String key : this.holderMap.keySet()) {
			SoftReference<ItemVideoHolder> holderSoftReference = this.holderMap.get(key);
			if (holderSoftReference != null && holderSoftReference.get() != null) {
				ItemVideoHolder itemVideoHolder = holderSoftReference.get();
				itemVideoHolder.checkDownloadStatus();
			}
		}
	}

	/**
	 * One row: binds a Material into its views, forwards clicks to the adapter, and exposes the
	 * content view as the swipe view with the delete container as the hidden end area.
	 */
	class ItemVideoHolder extends
			BaseSwipeOpenViewHolder
			implements View.OnClickListener {

		View material_item_content;
		ImageView ivCheck;
		ImageView material_item_image_thumbs;
		TextView material_item_text_title;
		TextView series_video_time;
		ImageView material_item_image_gender_gender;
		ImageView material_item_image_gender_gender2;
		TextView material_item_text_category;
		TextView material_item_text_series;
		View material_item_view_delete_container;
		View material_item_view_delete;

		/**
		 * One helper per holder; its view is inserted into the row's operation container in the
		 * constructor.
		 */
		MaterialOperationHelper operationHelper;

		/**
		 * Set by bindViewHolder; notifyDataChanged, checkDownloadStatus and onClick rely on a bind
		 * having happened first.
		 */
		Material data;

		public ItemVideoHolder(View itemView) {
			super(itemView);

			operationHelper = new MaterialOperationHelper(mContext, false,
					permissionRequester);

			material_item_content = itemView
					.findViewById(R.id.material_item_content);

			ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);

			series_video_time = (TextView) itemView.findViewById(R.id.series_video_time);
			// Sets the duration label's background alpha to 150 of 255, so it is partly
			// transparent over the cover.
			series_video_time.getBackground().setAlpha(150);

			material_item_image_thumbs = (ImageView) itemView
					.findViewById(R.id.material_item_image_thumbs);

			material_item_text_title = (TextView) itemView
					.findViewById(R.id.material_item_text_title);

			material_item_image_gender_gender = (ImageView) itemView
					.findViewById(R.id.material_item_image_gender_gender);
			material_item_image_gender_gender2 = (ImageView) itemView
					.findViewById(R.id.material_item_image_gender_gender2);

			material_item_text_category = (TextView) itemView
					.findViewById(R.id.material_item_text_category);

			material_item_text_series = (TextView) itemView
					.findViewById(R.id.material_item_text_series);

			material_item_view_delete_container = itemView.
					findViewById(R.id.material_item_view_delete_container);


			material_item_view_delete = itemView
					.findViewById(R.id.material_item_view_delete);

			ViewGroup material_item_operation = (ViewGroup) itemView
					.findViewById(R.id.material_item_operation);

			material_item_operation.addView(operationHelper
					.getOperationLayout(null));

			// All three views route to the same onClick; only the content view and the delete
			// container carry data and position tags from bindViewHolder.
			itemView.setOnClickListener(this);

			material_item_view_delete_container.setOnClickListener(this);

			material_item_content.setOnClickListener(this);
		}

		public void bindViewHolder(Material data, int position) {
			this.data = data;

			// These tags let operationClickListener recover the Material and its position from the
			// clicked view.
			material_item_view_delete_container.setTag(R.integer.category_key_data,
					data);
			material_item_view_delete_container.setTag(
					R.integer.category_key_position, position);

			material_item_content.setTag(R.integer.category_key_data,
					data);
			material_item_content.setTag(
					R.integer.category_key_position, position);

			DownloadEntry downloadEntry = DownloadManager.getInstance(mContext).getDownloadEntryByUrl(data.getDownloadUrl());
			// A cancelled download counts as no download, so the Material carries no entry and the
			// operation area reflects that.
			if (downloadEntry == null || downloadEntry.status == DownloadEntry.DownloadStatus.cancel) {
				data.downloadEntry = null;
			} else {
				data.downloadEntry = downloadEntry;
			}
			Logger.w("bindViewHolder: " + "position: " + position + " title: " + data.getTitle() + " downloadEntry: " + downloadEntry + " url: " + (downloadEntry != null ? downloadEntry.url : null));
			// Status is updated first, then the helper follows the adapter's current edit mode.
			operationHelper.updateOperationStatus(data);
			operationHelper.setEditModel(mIsEditModel);

			// The else branch sets the placeholder directly so a recycled view does not keep the
			// previous item's cover.
			if (! StringUtil.isEmpty(data.cover)) {
				ImageLoaderManager.getInstance().displayImage(data.cover, material_item_image_thumbs,
						displayImageOptions);
			} else {
				material_item_image_thumbs.setImageResource(R.drawable.img_coverloading);
			}


			material_item_text_title.setText(data.getTitle());

			// Category id is resolved through the application's Selection lookup; an unknown id
			// clears the label instead of leaving a recycled one.
			Selection selection = YoukuApplication
					.getInstance().getSelectionById(data.category);
			if (selection != null) {
				material_item_text_category.setText(selection.name);
			} else {
				material_item_text_category.setText("");
			}

			series_video_time.setText(TimeUtils.formatTimeForHistory(data.duration));

			if (!StringUtil.isEmpty(data.seriesTitle)) {
				material_item_text_series.setText(data.seriesTitle
						.trim());
			} else {
				material_item_text_series.setText("");
			}

			// Gender icons appear only for type 1 items with roles; gender 1 shows male, any other
			// value female. Example: roles with genders 1 and 2 give male then female; three roles
			// still show only the first two.
			if (StringUtil.isNull(data.getRoles()) || 1 != data.type) {
				material_item_image_gender_gender.setVisibility(View.INVISIBLE);
				material_item_image_gender_gender2
						.setVisibility(View.INVISIBLE);
			} else {
				if (data.getRoles().size() > 1) {
					material_item_image_gender_gender
							.setVisibility(View.VISIBLE);
					material_item_image_gender_gender
							.setImageResource((1 == ((Role) data.getRoles().get(0)).gender) ? R.drawable.database_ic_male
									: R.drawable.database_ic_female);
					material_item_image_gender_gender2
							.setVisibility(View.VISIBLE);
					material_item_image_gender_gender2
							.setImageResource((1 == ((Role) data.getRoles().get(1)).gender) ? R.drawable.database_ic_male
									: R.drawable.database_ic_female);
				} else if (data.getRoles().size() > 0) {
					material_item_image_gender_gender
							.setVisibility(View.VISIBLE);
					material_item_image_gender_gender
							.setImageResource((1 == ((Role) data.getRoles().get(0)).gender) ? R.drawable.database_ic_male
									: R.drawable.database_ic_female);
					material_item_image_gender_gender2
							.setVisibility(View.INVISIBLE);
				} else {
					material_item_image_gender_gender
							.setVisibility(View.INVISIBLE);
					material_item_image_gender_gender2
							.setVisibility(View.INVISIBLE);
				}
			}

			// Outside edit mode the selected state is reset too, so a recycled view carries no
			// stale check.
			if (mIsEditModel) {
				ivCheck.setVisibility(View.VISIBLE);
				ivCheck.setSelected(MaterialRecyclerViewAdapter.this.isChecked(data));
			} else {
				ivCheck.setVisibility(View.GONE);
				ivCheck.setSelected(false);
			}
		}

		/**
		 * Only reflects the downloadEntry the caller already placed on data; it does not query the
		 * DownloadManager.
		 */
		public void notifyDataChanged() {
			operationHelper.updateOperationStatus(data);
		}

		/**
		 * Same lookup and cancel rule as bindViewHolder, then refreshes only the operation area.
		 */
		public void checkDownloadStatus() {
			DownloadEntry downloadEntry = DownloadManager.getInstance(mContext).getDownloadEntryByUrl(data.getDownloadUrl());
			if (downloadEntry == null || downloadEntry.status == DownloadEntry.DownloadStatus.cancel) {
				data.downloadEntry = null;
			} else {
				data.downloadEntry = downloadEntry;
			}
			operationHelper.updateOperationStatus(data);
		}

		@Override
		public void onClick(View v) {
			// In edit mode the click toggles the item's check through the adapter, and the
			// operation listener still receives it afterwards.
			if (MaterialRecyclerViewAdapter.this.isEditModel()) {
				MaterialRecyclerViewAdapter.this.onItemEditCheckedChange(data);
			}
			if (MaterialRecyclerViewAdapter.this.operationClickListener != null) {
				operationClickListener.onClick(v);
			}
		}


		@Override
		public boolean isEnable() {
			Logger.w("Material.isEnable: " + MaterialRecyclerViewAdapter.this.isEditModel());
			return !MaterialRecyclerViewAdapter.this.isEditModel();
		}

		@NonNull
		@Override
		public View getSwipeView() {
			return material_item_content;
		}

		@Override
		public float getEndHiddenViewSize() {
			return material_item_view_delete_container.getMeasuredWidth();
		}

		@Override
		public float getStartHiddenViewSize() {
			return 0;
		}
	}

	public View.OnClickListener getOperationClickListener() {
		return operationClickListener;
	}

	public void setOperationClickListener(
			View.OnClickListener operationClickListener) {
		this.operationClickListener = operationClickListener;
	}

	public PermissionRequester getPermissionRequester() {
		return permissionRequester;
	}

	/**
	 * Does not reach holders that already exist, since each helper took its requester at creation.
	 */
	public void setPermissionRequester(PermissionRequester permissionRequester) {
		this.permissionRequester = permissionRequester;
	}

}
