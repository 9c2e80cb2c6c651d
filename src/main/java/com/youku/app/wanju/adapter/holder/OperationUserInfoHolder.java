/*
 * Builds a horizontally scrolling row of user avatars and nicknames for an operation card.
 * getItemView inflates a RecyclerView once and returns it as the reusable convertView. It replaces
 * the adapter only when the model's item list differs from the one remembered in dataList. The
 * adapter maps each item's "avatar" and "nick_name" fields onto the sub-item views and sends
 * images through imageViewBinder. Taps come back to onItemClick, which opens the user's jump link
 * and logs an analytics click.
 */
package com.youku.app.wanju.adapter.holder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.base.image.ImageLoaderManager;
import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.android.base.widget.recycleview.adapter.RecycleViewBinderAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Item;
import com.youku.app.wanju.db.model.ItemUserInfo;
import com.youku.app.wanju.db.model.OperationModel;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.base.util.StringUtil;

import java.util.List;

/**
 * 运营卡片：横向用户列表
 */
public class OperationUserInfoHolder extends AOperationCardHolder implements AdapterView.OnItemClickListener {

	private static int i = 0;

	/**
	 * Avatar options cache in memory and on disk, decode as RGB_565 to halve memory per pixel, and
	 * show the small default avatar while loading and on failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			.showImageOnLoading(R.drawable.ucenter_noavatar_small) // 图片下载期间显示的图片
			.showImageOnFail(R.drawable.ucenter_noavatar_small) // 图片解码错误时显示的图片
			.build();

	/**
	 * The list last handed to an adapter, compared in getItemView so the same data does not
	 * rebuild the row.
	 */
	private List<Item> dataList;

	public OperationUserInfoHolder(Activity activity, View itemView) {
		super(activity, itemView);
	}

	@Override
	public View getItemView(View convertView, OperationModel operationModel) {

		// With no model, or a list that StringUtil.isNull rejects, the given convertView is
		// returned unchanged, even when it is null.
		if (null == operationModel || StringUtil.isNull(operationModel.itemList)) {
			return convertView;
		}

		if (null == convertView) {
			RecyclerView cellRecyclerView = (RecyclerView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.index_operation_model_user_layout, null, false);
			// Horizontal orientation and not reversed, so items run left to right.
			cellRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

			convertView = cellRecyclerView;
		}

		// 数据未变化时不重建适配器
		if (!StringUtil.equals(dataList, operationModel.itemList)) {
			dataList = operationModel.itemList;

			// The id and key arrays pair up by index: "avatar" feeds the image view through
			// imageViewBinder, and "nick_name" feeds the text view.
			RecycleViewBinderAdapter simpleRecyclePageAdapter = new RecycleViewBinderAdapter<>(itemView.getContext(), operationModel.itemList, R.layout.index_operation_model_user_subitem, new int[] { R.id.operation_image_author_thumbs, R.id.operation_text_author }, new String[] { "avatar", "nick_name" });

			simpleRecyclePageAdapter.setImageViewBinder(imageViewBinder);
			simpleRecyclePageAdapter.setOnItemClickListener(this);

			((RecyclerView) convertView).setAdapter(simpleRecyclePageAdapter);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The superclass click handling runs first, and a header tap additionally logs the "more"
		// event.
		super.onClick(v);
		if (R.id.operation_item_header == v.getId()) {
			// 用户合辑-更多
			AnalyticsManager.getInstance().sendBtnClick("play_tab", "homehot_usercollectionmore");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only views tagged with an ItemUserInfo count as user taps, and any other tag is ignored.
		if (null != view.getTag() && view.getTag() instanceof ItemUserInfo) {
			// 用户点击
			ItemUserInfo itemVideo = (ItemUserInfo) view.getTag();
			// Navigation happens only when jump is non-empty, but the analytics event carrying the
			// user id is sent for every user tap.
			if (!StringUtil.isNull(itemVideo.jump)) {
				WebViewUtils.parserUrl(activity, itemVideo.jump);
			}

			// 用户合辑点击
			AnalyticsManager.getInstance().sendBtnClick("play_tab", "homehot_usercollection", "value", String.valueOf(itemVideo.uid));
		}
	}

	/**
	 * 用户头像加载
	 */
	RecycleViewBinderAdapter.ImageViewBinder imageViewBinder = new RecycleViewBinderAdapter.ImageViewBinder() {

		@Override
		public void bindImageView(ImageView imageView, String imagePath) {
			// An empty path sets resource 0, which clears the image so a recycled view shows no
			// stale avatar.
			if (!StringUtil.isNull(imagePath)) {
				if (imagePath.endsWith(".gif")) { // gif 图片单独加载
					ImageLoaderManager.loadImage(itemView.getContext(), imagePath, imageView);
				} else {
					ImageLoaderManager.getInstance().displayImage(imagePath, imageView, options);
				}
			} else {
				imageView.setImageResource(0);
			}
		}
	};

}
