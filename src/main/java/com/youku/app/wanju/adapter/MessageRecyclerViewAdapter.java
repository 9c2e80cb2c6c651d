/*
 * Shows a message list that mixes category rows and user-message rows, choosing the row kind by
 * the item's runtime class. Category rows are filled by hand with a title, start icon, red-dot
 * visibility and divider height; message rows go through data binding. Clicks on both kinds go to
 * the AdapterView.OnItemClickListener given at construction, with a null parent and id -1. Message
 * holders are remembered by position in a soft-reference map so that notifyDataSetChanged(msgId)
 * can rebind one row in place; formatDateDesc is a standalone date-label helper.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.databinding.FragmentMessageItemMessageBinding;
import com.youku.app.wanju.vo.CategoryMessage;
import com.youku.app.wanju.vo.IMessage;
import com.youku.app.wanju.vo.UserMessage;
import com.youku.base.util.DateUtil;
import com.youku.base.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageRecyclerViewAdapter extends
		ARecycleViewAdapter<IMessage> {
	/**
	 * Items that are neither CategoryMessage nor UserMessage get ITEM_TYPE_NORMAL, which gets an
	 * empty holder in onCreateViewHolder.
	 */
	protected static final int ITEM_TYPE_NORMAL = 6421;
	protected static final int ITEM_TYPE_CATEGORY = 6422;
	protected static final int ITEM_TYPE_MESSAGE = 6423;

	public MessageRecyclerViewAdapter(Context context, List<IMessage> dataList,
	                                  AdapterView.OnItemClickListener onItemClickListener) {
		super(context, dataList, onItemClickListener);
	}

	@Override
	public void notifyDataSetInserted(List<IMessage> activities) {

		// A null or empty list, as StringUtil.isNull judges it, changes nothing; count is read
		// before addAll, so it is the old size.
		if (!StringUtil.isNull(activities)) {
			int count = getItemCount();
			this.dataList.addAll(activities);
			notifyItemRangeInserted(count + 1, activities.size());
		}
	}

	public void notifyDataSetChanged(String msgId) {
		// Lists of one item or none are never scanned. Only the first UserMessage whose msgid
		// matches is handled, and the loop stops there whether or not a row was rebound.
		if (getItemCount() > 1) {
			for (int i = 0; i < getData().size(); i++) {
				IMessage imessage = (IMessage) getData().get(i);
				if (imessage instanceof UserMessage) {
					UserMessage userMessage = (UserMessage) imessage;
					if (StringUtil.equals(userMessage.msgid, msgId)) {
						SoftReference<RecyclerView.ViewHolder> holderSoftReference = messageItemMap.get(i);
						// Rebinds only if the holder is still alive and still shows position i,
						// since a recycled holder may have moved to another row.
						if (holderSoftReference != null && holderSoftReference.get() != null
								&& ((MessageItemVideoHolder) holderSoftReference.get()).currPosition == i) {
							((MessageItemVideoHolder) holderSoftReference.get()).bindViewHolder(userMessage, i);
						}
						return;
					}
				} else {
					continue;
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Null items keep -1 and, like ITEM_TYPE_NORMAL, get an empty holder.
		int result = -1;

		Object item = dataList.get(position);
		if (item != null) {
			if (item instanceof CategoryMessage) {
				result = ITEM_TYPE_CATEGORY;
			} else if (item instanceof UserMessage) {
				result = ITEM_TYPE_MESSAGE;
			} else {
				result = ITEM_TYPE_NORMAL;
			}
		}

		return result;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == ITEM_TYPE_CATEGORY) {
			View item = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_message_item_category, parent, false);
			holder = new ItemCategoryHolder(item);
		} else if (viewType == ITEM_TYPE_MESSAGE) {
			View item = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_message_item_message, parent, false);
			holder = new MessageItemVideoHolder(item);
		} else {
			holder = new RecyclerView.ViewHolder(new View(mContext)) {
			};
		}

		return holder;
	}

	/**
	 * Keyed by adapter position; a later bind at the same position replaces the entry, and a
	 * recycled holder may be listed under several positions, which the currPosition check in
	 * notifyDataSetChanged allows for.
	 */
	private Map<Integer, SoftReference<RecyclerView.ViewHolder>> messageItemMap = new HashMap<>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		if (type == ITEM_TYPE_CATEGORY) {
			((ItemCategoryHolder) holder).bindViewHolder((CategoryMessage) dataList
					.get(position), position);
		} else if (type == ITEM_TYPE_MESSAGE) {
			// Recorded before binding, so the map holds the holder even for a position that is
			// rebound right after.
			messageItemMap.put(position, new SoftReference<>(holder));
			((MessageItemVideoHolder) holder).bindViewHolder((UserMessage) dataList
					.get(position), position);
		}
	}

	/**
	 * Options that clear the image view before loading, cache in memory and on disk, decode
	 * RGB_565, scale exactly and show the loading cover on load and failure.
	 */
	private DisplayImageOptions hot_thumbs_options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			.showImageOnLoading(R.drawable.img_coverloading)
			.showImageOnFail(R.drawable.img_coverloading).build();

	class MessageItemVideoHolder extends
			ARecycleViewHolder<UserMessage>
			implements View.OnClickListener {
		FragmentMessageItemMessageBinding messageBinding;

		public MessageItemVideoHolder(View itemView) {
			super(itemView);

			messageBinding = DataBindingUtil.bind(itemView);

			itemView.setOnClickListener(this);
		}

		@Override
		public void bindViewHolder(UserMessage data, int position) {
			messageBinding.setMessage(data);
			// currPosition is what onClick reports and what notifyDataSetChanged compares against.
			this.currPosition = position;
			itemView.setTag(R.integer.category_key_data, data);
		}

		private int currPosition;

		@Override
		public void onClick(View v) {
			// Reports the bound position rather than reading a tag, with a null parent view and id
			// -1.
			if (MessageRecyclerViewAdapter.this.onItemClickListener != null) {
				MessageRecyclerViewAdapter.this.onItemClickListener.onItemClick(null,
						v, currPosition, -1);
			}
		}
	}

	public static String formatDateDesc(long createTime) {
		// Same year: date with time; other years: date only
		if (createTime <= 0) {
			return "";
		}

		// Both times are reduced to dates without time of day, then their years are compared.
		// Example: an item created on December 31 and viewed on January 1 gives diffYear 1 and
		// gets the date-only pattern, although it is one day old; zero or negative input returns
		// an empty string.
		Date today = DateUtil.getDateWithoutTimes(new Date().getTime());
		Date createDate = DateUtil.getDateWithoutTimes(createTime);
		long diffYear = today.getYear() - createDate.getYear();

		if (diffYear == 0) {
			return DateUtil.formatDate(createTime, DateUtil
					.DEFAULT_SIMPLE_DATE_TIME_PARSE_ZH);
		} else {
			return DateUtil.formatDate(createTime, DateUtil
					.DEFAULT_SIMPLE_DATE_PARSE_ZH);
		}
	}

	class ItemCategoryHolder extends
			ARecycleViewHolder<CategoryMessage>
			implements View.OnClickListener {
		TextView message_item_title;
		View message_item_red_point_tips;
		View message_item_divider;

		public ItemCategoryHolder(View itemView) {
			super(itemView);

			message_item_title = (TextView) itemView
					.findViewById(R.id.message_item_title);

			message_item_red_point_tips = itemView
					.findViewById(R.id.message_item_red_point_tips);

			message_item_divider = itemView
					.findViewById(R.id.message_item_divider);

			itemView.setOnClickListener(this);
		}

		@Override
		public void bindViewHolder(CategoryMessage data, int position) {
			this.message_item_title.setText(data.title);
			// The icon resource goes on the start side and respects layout direction; 0 leaves the
			// other sides empty.
			this.message_item_title.setCompoundDrawablesRelativeWithIntrinsicBounds(data.iconRes, 0, 0, 0);

			this.message_item_red_point_tips
					.setVisibility(data.hasRedTips ? View.VISIBLE
							: View.GONE);

			// onClick unboxes this tag, so a click needs a prior bind to find an Integer here.
			itemView.setTag(R.integer.category_key_position, position);
			itemView.setTag(R.integer.category_key_data, data);

			ViewGroup.LayoutParams layoutParams = message_item_divider.getLayoutParams();
			if (layoutParams != null) {
				// The last category gets a divider as tall as activity_padding_normal, and every
				// other category gets height_1dp; it is skipped when the divider has no layout
				// params yet.
				layoutParams.height = data.isLastCategory ? mContext.getResources().getDimensionPixelSize(R.dimen.activity_padding_normal) : mContext.getResources().getDimensionPixelSize(R.dimen.height_1dp);
				message_item_divider.setLayoutParams(layoutParams);
			}
		}

		@Override
		public void onClick(View v) {
			if (MessageRecyclerViewAdapter.this.onItemClickListener != null) {
				MessageRecyclerViewAdapter.this.onItemClickListener.onItemClick(null,
						v, (Integer) v.getTag(R.integer.category_key_position), -1);
			}

		}
	}
}
