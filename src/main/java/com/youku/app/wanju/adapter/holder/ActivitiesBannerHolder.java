/*
 * Shows a list of banners as an image carousel that flips itself and can be swiped without end.
 * The constructor builds the image options and hands the pager and its circle indicator to a
 * BannerViewHandler. That handler owns paging, the indicator and the auto-flip timer. Each
 * bindViewHolder creates a new CoverImageAdapter whose pages are inflated on demand, and the
 * resume state is passed on to the handler.
 */
package com.youku.app.wanju.adapter.holder;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.base.image.ImageLoaderManager;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewpagerindicator.CirclePageIndicator;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Banner;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.List;

/** 活动主页顶部轮播多张图 模式 */
public class ActivitiesBannerHolder extends ARecycleViewHolder<List<Banner>> {
	
	private DisplayImageOptions options;
	private BannerViewHandler bannerViewHolder;
	private LayoutInflater layoutInflater;
	private View.OnClickListener bannerItemClickListner;

	public ActivitiesBannerHolder(View itemView,
			View.OnClickListener bannerItemClickListner) {
		super(itemView);
		this.bannerItemClickListner = bannerItemClickListner;
		layoutInflater = LayoutInflater.from(itemView.getContext());
		// RGB_565 uses half the bitmap memory of ARGB_8888; the loading drawable is also shown
		// when a load fails.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.img_coverloading)
				.showImageOnFail(R.drawable.img_coverloading).build();
		ViewPager viewPager = (ViewPager) itemView
				.findViewById(R.id.activities_cover_vpager_layout);
		CirclePageIndicator activities_cover_clipped_indicators = (CirclePageIndicator) itemView
				.findViewById(R.id.activities_cover_clipped_indicators);
		bannerViewHolder = new BannerViewHandler(viewPager,activities_cover_clipped_indicators);
		

	}

	@SuppressWarnings("unchecked")
	@Override
	public void bindViewHolder(List<Banner> bbsTopic, int position) {
		// A new adapter is created on every bind, so the handler resets the pager position and
		// indicator each time.
		bannerViewHolder.bindViewHolder(bbsTopic, bannerViewHolder.new CoverImageAdapter<Banner>(
				bbsTopic) {
			
			@Override
			public Object instantiateItem(View container, int position) {
			    // The adapter reports a huge page count, so the pager position is folded back onto
			    // the list; with 3 banners, position 3001 maps to index 1. The list must not be
			    // empty, because its size is the divisor.
			    int realPosition = position % bbsCoverList.size();
			    Logger.i("CoverImageAdapter.instantiateItem: " + position + " realPosition: " + realPosition + " container: " + container);
			    
				Banner topic = bbsCoverList.get(realPosition);
				View cellLayout = layoutInflater.inflate(
						R.layout.fragment_banner_item_layout, null);
				ImageView banner_item_image = (ImageView) cellLayout
						.findViewById(R.id.banner_item_image);
				banner_item_image.setImageResource(R.drawable.img_coverloading);
				
				if (topic != null && topic.cover != null && !StringUtil.isNull(topic.cover.url)) {
					// GIF covers go through ImageLoaderManager.loadImage, and all other covers
					// through the shared loader with the options above.
					if (topic.cover.url.endsWith(".gif")) {
						ImageLoaderManager.loadImage(itemView.getContext(), topic.cover.url, banner_item_image, R.drawable.img_coverloading);
					} else {
						ImageLoaderManager.getInstance().displayImage(topic.cover.url, banner_item_image, options);
					}
				}
				if (bannerItemClickListner != null)
					cellLayout.setOnClickListener(bannerItemClickListner);
				// The Banner is stored as the tag so the shared click listener can tell which
				// banner was tapped.
				cellLayout.setTag(topic);
				// Pages are inserted at index 0 of the pager; if addView fails, the error is
				// printed and the page is still returned.
				try {
					((ViewGroup) container).addView(cellLayout, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return cellLayout;
			}
		});
	}

	/*
	 * 是否处于自动轮播状态.
	 */
	public boolean isResumed() {
		return bannerViewHolder != null ? bannerViewHolder.isResumed() : false;
	}

	/*
	 * 设置暂停状态.
	 */
	public void setResumed(boolean mResumed) {
		if (bannerViewHolder != null) {
			bannerViewHolder.setResumed(mResumed);
		}
	}

}
