/*
 * Builds a two-column grid of video cards for an operation card. Unlike the user row, getItemView
 * creates and sets a fresh adapter on every call, even when the item list is unchanged. The
 * adapter maps cover, like count, view count, author avatar, author nickname and description onto
 * the sub-item views. imageViewBinder chooses display options by the id of the target image view.
 * onItemClick opens the tapped video's jump link and logs a click.
 */
package com.youku.app.wanju.adapter.holder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.base.image.ImageLoaderManager;
import com.android.base.widget.recycleview.adapter.RecycleViewBinderAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.ItemVideo;
import com.youku.app.wanju.db.model.OperationModel;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.base.util.StringUtil;

/**
 * 热门视频
 */
public class OperationVideoHolder extends AOperationCardHolder implements AdapterView.OnItemClickListener {

	private static int i = 0;

	/**
	 * Options for the author avatar, with the small default avatar as the loading and failure
	 * image.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			.showImageOnLoading(R.drawable.ucenter_noavatar_small) // 图片下载期间显示的图片
			.showImageOnFail(R.drawable.ucenter_noavatar_small) // 图片解码错误时显示的图片
			.build();

	/**
	 * Options for video covers, with the cover-loading drawable as the loading and failure image.
	 */
	private DisplayImageOptions videoOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			.showImageOnLoading(R.drawable.img_coverloading) // 图片下载期间显示的图片
			.showImageOnFail(R.drawable.img_coverloading) // 图片解码错误时显示的图片
			.build();

	public OperationVideoHolder(Activity activity, View itemView) {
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
			convertView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.index_operation_model_video_layout, null, false);
			// Two spans per row, so cards fill the grid in pairs.
			GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 2);

			((RecyclerView) convertView).setLayoutManager(layoutManager);
		}
		// Ids and keys pair by index: for example "likes" goes to hotvideo_text_like and "views"
		// goes to hotvideo_text_comments. The author keys use dotted paths into the nested author
		// object.
		RecycleViewBinderAdapter simpleRecyclePageAdapter = new RecycleViewBinderAdapter<>(itemView.getContext(), operationModel.itemList, R.layout.index_operation_model_video_subitem, new int[] { R.id.hot_video_thumbs, R.id.hotvideo_text_like, R.id.hotvideo_text_comments, R.id.hotvideo_image_author_thumbs, R.id.hotvideo_text_author, R.id.hotvideo_text_title }, new String[] { "cover", "likes", "views", "author.avatar", "author.nick_name", "desc" });

		simpleRecyclePageAdapter.setImageViewBinder(imageViewBinder);
		simpleRecyclePageAdapter.setOnItemClickListener(this);

		((RecyclerView) convertView).setAdapter(simpleRecyclePageAdapter);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The superclass click handling runs first, and a header tap additionally logs the "more"
		// event.
		super.onClick(v);

		if (R.id.operation_item_header == v.getId()) {
			// 作品合辑-更多
			AnalyticsManager.getInstance().sendBtnClick("play_tab", "homehot_workcollectionmore");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only views tagged with an ItemVideo count as video taps.
		if (null != view.getTag() && view.getTag() instanceof ItemVideo) {
			// 作品点击
			ItemVideo itemVideo = (ItemVideo) view.getTag();
			// The jump link opens only when it is non-empty, while the analytics event is sent for
			// every video tap.
			if (!StringUtil.isNull(itemVideo.jump)) {
				WebViewUtils.parserUrl(activity, itemVideo.jump);
			}

			// 作品合辑点击
			AnalyticsManager.getInstance().sendBtnClick("play_tab", "homehot_workcollection");
		}
	}

	/**
	 * 封面及作者头像加载
	 */
	RecycleViewBinderAdapter.ImageViewBinder imageViewBinder = new RecycleViewBinderAdapter.ImageViewBinder() {

		@Override
		public void bindImageView(ImageView imageView, String imagePath) {
			if (!StringUtil.isNull(imagePath)) {
				if (imagePath.endsWith(".gif")) { // gif 图片单独加载
					ImageLoaderManager.loadImage(itemView.getContext(), imagePath, imageView);
				} else {
					// Non-GIF images choose options by view id: covers get videoOptions, author
					// avatars get options, and an image view with any other id gets no load at
					// all.
					if (R.id.hot_video_thumbs == imageView.getId()) {
						ImageLoaderManager.getInstance().displayImage(imagePath, imageView, videoOptions);
					} else if (R.id.hotvideo_image_author_thumbs == imageView.getId()) {
						ImageLoaderManager.getInstance().displayImage(imagePath, imageView, options);
					}
				}
			} else {
				// An empty path clears the image so a recycled view shows no stale picture.
				imageView.setImageResource(0);
			}
		}
	};

}
