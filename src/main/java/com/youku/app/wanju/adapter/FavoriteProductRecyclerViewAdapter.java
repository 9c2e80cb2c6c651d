/*
 * Lists favorited videos as rows that swipe open to show a delete area, each with an avatar and a
 * cover image. The base ARecycleViewAdapter holds dataList plus the edit-mode and checked state
 * that each bind reads. ItemWorksHolder fills each row and handles taps on delete, content and
 * avatar, forwarding them to OnItemClickListener. In edit mode a content tap toggles the item's
 * checked state instead of opening it. setLeftSwipe(true) turns swiping off for every row.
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

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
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

public class FavoriteProductRecyclerViewAdapter extends ARecycleViewAdapter<VideoInfo> {
	protected static final int ITEM_TYPE_NORMAL = 6421;
	private OnItemClickListener onItemClickListener;
	/**
	 * Avatar options, showing the no-avatar drawable while loading and on failure.
	 */
	private DisplayImageOptions userOptions;
	/**
	 * Cover options, showing the cover placeholder while loading and on failure. Both option sets
	 * reset the view before loading, so a recycled row drops its old image.
	 */
	private DisplayImageOptions hot_thumbs_options;
	/**
	 * When true, isEnable returns false for every holder and no row can be swiped open.
	 */
	private boolean leftSwipe;
	
	public boolean isLeftSwipe() {
		return leftSwipe;
	}

	public void setLeftSwipe(boolean leftSwipe) {
		this.leftSwipe = leftSwipe;
	}

	public FavoriteProductRecyclerViewAdapter(Context context, List<VideoInfo> VideoInfoList, OnItemClickListener onItemClickListener) {
		super(context, VideoInfoList);
		this.onItemClickListener = onItemClickListener;
		userOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.ucenter_noavatar).showImageOnFail(R.drawable.ucenter_noavatar).build();

		hot_thumbs_options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.img_coverloading).showImageOnFail(R.drawable.img_coverloading).build();
	}

	@Override
	public void notifyDataSetInserted(List<VideoInfo> VideoInfoList) {
		// Appends to the existing list and announces only the new range. Example: 10 items plus 5
		// new ones gives notifyItemRangeInserted(10, 5), so rows 10 to 14 are bound and the first
		// ten are not rebound. Nothing happens when StringUtil.isNull flags the incoming list.
		if (!StringUtil.isNull(VideoInfoList)) {
			int count = getItemCount();
			dataList.addAll(VideoInfoList);
			notifyItemRangeInserted(count, VideoInfoList.size());
		}
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		int result = -1;
		Object item = dataList.get(position);
		// Null or non-VideoInfo entries get type -1, an empty holder, and are not bound.
		if (item != null && (item instanceof VideoInfo)) {
			result = ITEM_TYPE_NORMAL;
		}

		return result;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder = null;
		if (viewType == ITEM_TYPE_NORMAL) {
			View item = LayoutInflater.from(mContext).inflate(R.layout.ucenter_my_product_item, parent, false);
			holder = new ItemWorksHolder(item);
		} else {
			holder = new RecyclerView.ViewHolder(new View(mContext)) {
			};
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Re-checking the type keeps placeholder holders from being cast to ItemWorksHolder.
		if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
			VideoInfo curItem = dataList.get(position);
			((ItemWorksHolder) holder).bindViewHolder(curItem, position);
		}
	}

	class ItemWorksHolder extends BaseSwipeOpenViewHolder implements View.OnClickListener {
		/**
		 * Last item bound to this holder; onClick passes it to the edit-mode toggle.
		 */
		VideoInfo data;
		LinearLayout ll_content;
		LinearLayout txt_del;
		CircleImageView mine_user_thumbs;
		CustomImageView mine_product_thumbs;
		ImageView product_checkbox;
		TextView ucenter_product_name;
		TextView ucenter_product_date;
		TextView ucenter_product_video_time;
		TextView ucenter_product_type;
		TextView ucenter_product_des;
		TextView ucenter_product_title;
		
		public ItemWorksHolder(View itemView) {
			super(itemView);
			ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);
			
			ucenter_product_name = (TextView) itemView.findViewById(R.id.ucenter_product_name);
			ucenter_product_date = (TextView) itemView.findViewById(R.id.ucenter_product_date);
			
			ucenter_product_video_time = (TextView) itemView.findViewById(R.id.ucenter_product_video_time);
			ucenter_product_video_time.getBackground().setAlpha(150);// 设置为150，从无知道完全不透明
			
			ucenter_product_title = (TextView) itemView.findViewById(R.id.ucenter_product_title);
			ucenter_product_type = (TextView) itemView.findViewById(R.id.ucenter_product_type);
			ucenter_product_des = (TextView) itemView.findViewById(R.id.ucenter_product_des);
			
			
			product_checkbox = (ImageView) itemView.findViewById(R.id.product_checkbox);
			mine_product_thumbs = (CustomImageView) itemView.findViewById(R.id.mine_product_thumbs);
			mine_user_thumbs = (CircleImageView) itemView.findViewById(R.id.mine_user_thumbs);
			txt_del = (LinearLayout) itemView.findViewById(R.id.txt_del);
			 // All three views share this holder as their click listener, and onClick tells them
			 // apart by view id.
			 txt_del.setOnClickListener(this);
			 ll_content.setOnClickListener(this);
			 mine_user_thumbs.setOnClickListener(this);
		}

		public void bindViewHolder(VideoInfo data, int position) {
			this.data = data;
			// Each clickable view keeps the position under its own id as the tag key. The avatar
			// keeps the item itself, so the view handed to onClickHead carries the VideoInfo as
			// its tag.
			txt_del.setTag(R.id.txt_del, position);
			ll_content.setTag(R.id.ll_content, position);
			mine_user_thumbs.setTag(data);
			
			// The check icon reflects the base adapter's isChecked only in edit mode; otherwise it
			// is hidden.
			if (isEditModel()) {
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
            // Only the first author is shown. With no author, the avatar and name are reset to
            // their defaults on this bind.
            ImageLoader.getInstance().cancelDisplayTask(mine_user_thumbs);
            mine_user_thumbs.setImageResource(R.drawable.ucenter_noavatar);
            ucenter_product_name.setText("");
            if (null != authorList && authorList.size() > 0) {
                Author ap = authorList.get(0);
                if (null != ap) {
                    if (!StringUtil.isEmpty(ap.icon)) {
                        ImageLoader.getInstance().displayImage(ap.icon, mine_user_thumbs, userOptions);
                    } else {
                        mine_user_thumbs.setImageResource(R.drawable.ucenter_noavatar);
                    }

                    if (!StringUtil.isEmpty(ap.name)) {
                        ucenter_product_name.setText(ap.name);
                    } else {
                        ucenter_product_name.setText("");
                    }
                    
                }
            }
			
			// Cancelling first stops an earlier load for this recycled view from landing after the
			// new cover or placeholder is set.
			ImageLoader.getInstance().cancelDisplayTask(mine_product_thumbs);
			if (!StringUtil.isEmpty(data.cover)) {
				ImageLoader.getInstance().displayImage(data.cover, mine_product_thumbs, hot_thumbs_options);
			} else {
				mine_product_thumbs.setImageResource(R.drawable.img_coverloading);
			}
			
			// A negative favorite_time blanks the date text.
			if(data.favorite_time>=0){
				ucenter_product_date.setText(TimeUtils.getStringFormat(data.favorite_time));
			} else {
				ucenter_product_date.setText("");
			} 
			
			// The duration is formatted by TimeUtils.formatTimeForHistory for the time badge.
			ucenter_product_video_time.setText(TimeUtils.formatTimeForHistory(data.duration));
			
			// The item's desc fills the title view, and its title fills the description view below
			// it.
			if (!StringUtil.isEmpty(data.desc)) {
				ucenter_product_title.setText(data.desc);
			} else {
				ucenter_product_title.setText("");
			}
			
			// A product_status of 4 blanks the description view whatever the title holds. Any
			// other status shows the title there, or blank when the title is empty.
			if(data.product_status==4){
				ucenter_product_des.setText("");
			}else{
				if (!StringUtil.isEmpty(data.title)) {
					ucenter_product_des.setText(data.title);
				} else {
					ucenter_product_des.setText("");
				}
			}
		}

		@Override
		public boolean isEnable() {
			// Swiping is decided by the adapter-wide leftSwipe flag, not per row.
			return !leftSwipe;
		}

		@NonNull
		@Override
		public View getSwipeView() {
			return ll_content;
		}

		@Override
		public float getEndHiddenViewSize() {
			// The open distance equals the delete area's measured width, so it is zero before
			// layout.
			return txt_del.getMeasuredWidth();
		}

		@Override
		public float getStartHiddenViewSize() {
			// Nothing is hidden at the start edge, so rows open only toward the end.
			return 0;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.txt_del) {
				if (null != onItemClickListener) {
					// The position comes from the tag set at the holder's last bind.
					int position = (Integer) v.getTag(R.id.txt_del);
					onItemClickListener.onDelClick(position);
				}
			} else if (v.getId() == R.id.ll_content) {
				int position = (Integer) v.getTag(R.id.ll_content);
				// In edit mode the tap toggles the checked state of this holder's bound item and
				// then reports onCheckClick; both happen only when a listener is set. Outside edit
				// mode the tap reports onItemClick.
				if (isEditModel()) {
					if (null != onItemClickListener) {
						onItemEditCheckedChange(data);
						onItemClickListener.onCheckClick(position);
					}
				} else {
					if (null != onItemClickListener) {
						onItemClickListener.onItemClick(position);
					}
				}
			} else if (v.getId() == R.id.mine_user_thumbs) {
				if (null != onItemClickListener) {
					// The avatar view is passed as is, and the listener can read the VideoInfo
					// from its tag.
					onItemClickListener.onClickHead(v);
				}
			}
		}
	}

	public interface OnItemClickListener {
		void onClickHead(View view);
		void onItemClick(int position);

		void onDelClick(int position);

		void onCheckClick(int position);
	}
}
