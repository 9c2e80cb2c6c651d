/*
 * Renders a banner carousel card from an OperationModel's itemList. On the first bind it hides the
 * card header and inflates a layout with a custom ratio of width 750 and height 320, holding a
 * ViewPager and a circle indicator that are wrapped in a BannerViewHandler. Later binds reuse
 * convertView and rebuild the pager adapter only when the item list differs from the cached copy.
 * Each page is built in instantiateItem, and a page click goes through onClick, which opens HTTP
 * jumps in an in-app web view with share content and hands other jumps to WebViewUtils.
 */
package com.youku.app.wanju.adapter.holder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewpagerindicator.CirclePageIndicator;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.InteractionWebViewActivity;
import com.youku.app.wanju.db.model.ItemBanner;
import com.youku.app.wanju.db.model.OperationModel;
import com.youku.app.wanju.db.model.ShareContent;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.app.wanju.widget.CellImageLayout;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;

public class OperationBannerHolder extends AOperationCardHolder  {
    private ArrayList<ItemBanner> bannerList;
    private LayoutInflater layoutInflater;

    /**
     * Options for non-GIF covers: reset the view before loading, cache in memory and on disk, use
     * RGB_565 with exact scaling, and show one placeholder while loading and on failure.
     */
    private DisplayImageOptions options;
    private BannerViewHandler bannerViewHandler;

    static int i = 0;

    public OperationBannerHolder(Activity activity, View itemView) {
        super(activity, itemView);

        layoutInflater = LayoutInflater.from(itemView.getContext());
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.img_coverloading)
                .showImageOnFail(R.drawable.img_coverloading)
                .build();
    }

    /**
     * Returns false, and setResumed does nothing, until the first getItemView with data creates
     * the handler.
     */
    public boolean isResumed() {
        return bannerViewHandler == null ? false : bannerViewHandler.isResumed();
    }

    public void setResumed(boolean resumed) {
        if (bannerViewHandler != null)
            bannerViewHandler.setResumed(resumed);
    }

    @Override
    public View getItemView(View convertView, OperationModel data) {
        // Null data or an empty itemList returns convertView unchanged, which is null on a first
        // bind.
        if (data != null && !StringUtil.isNull(data.itemList)) {
            // bannerViewHandler is created only here, so a non-null convertView must come from an
            // earlier bind of this same holder.
            if (convertView == null) {
                operation_item_header.setVisibility(View.GONE);
                CellImageLayout cellImageLayout = (CellImageLayout)layoutInflater.inflate(R.layout.fragment_activities_module_banner_layout, null, false) ;
                cellImageLayout.setRatioType(CellImageLayout.RatioType.CUSTOM);
                cellImageLayout.setWidth(750);
                cellImageLayout.setHeight(320);

                //轮播图
                ViewPager viewPager = (ViewPager) cellImageLayout.findViewById(R.id.activities_cover_vpager_layout);
                CirclePageIndicator activities_cover_clipped_indicators = (CirclePageIndicator) cellImageLayout.findViewById(R.id.activities_cover_clipped_indicators);

                // 绑定cover活动封面轮播图
                bannerViewHandler = new BannerViewHandler(viewPager, activities_cover_clipped_indicators);
                convertView = (View)cellImageLayout;
            }

            // The items are copied into a new list, which keeps the cached list separate from
            // data.itemList. Later binds with an equal list therefore keep the current adapter and
            // pager position.
            if (!StringUtil.equals(bannerList, data.itemList)) {//数据变化时更新轮播图。
                bannerList = new ArrayList<>();
                bannerList.addAll((ArrayList) data.itemList);
                bannerViewHandler.bindViewHolder(bannerList, bannerViewHandler.new CoverImageAdapter<ItemBanner>(bannerList) {
                    @Override
                    public Object instantiateItem(View container, final int position) {
                        // The position wraps over the list size; for example, 3 banners and
                        // position 7 give item 1.
                        int realPosition = position % bbsCoverList.size();
                        Logger.i("CoverImageAdapter.instantiateItem: " + position + " realPosition: " + realPosition + " container: " + container);
                        ItemBanner banner = bbsCoverList.get(realPosition);
                        View cellLayout = layoutInflater.inflate(R.layout.index_operation_banner_subitem_layout, null);
                        ImageView banner_item_image = (ImageView) cellLayout.findViewById(R.id.banner_item_image);
                        TextView banner_item_text = (TextView) cellLayout.findViewById(R.id.banner_item_text);


                        // The placeholder stays when the banner has no cover.
                        banner_item_image.setImageResource(R.drawable.img_coverloading);
                        if (banner != null) {
                            if (banner.cover != null && !StringUtil.isNull(banner.cover)) {
                                // GIF covers go through loadImage with a context; all other covers
                                // use displayImage with the options above.
                                if (banner.cover.endsWith(".gif")) {//加载动态图片
                                    ImageLoaderManager.loadImage(itemView.getContext(), banner.cover, banner_item_image, R.drawable.img_coverloading);
                                } else {
                                    //加载图片
                                    ImageLoaderManager.getInstance().displayImage(banner.cover, banner_item_image, options);
                                }
                            }
                            banner_item_text.setText(banner.desc);
                        } else {
                            banner_item_text.setText("");
                        }
                        // The holder handles page clicks, and the tag, which may be null, tells
                        // onClick which banner was clicked.
                        cellLayout.setOnClickListener(OperationBannerHolder.this);
                        cellLayout.setTag(banner);
                        // A failed addView is printed, and the page is still returned to the
                        // pager.
                        try {
                            ((ViewGroup) container).addView(cellLayout, 0);
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                        return cellLayout;
                    }

                });
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The parent click handling runs first. Banner handling applies only to views tagged with
        // an ItemBanner, and an empty jump does nothing, not even send analytics.
        super.onClick(v);
        if (v.getTag() != null && v.getTag() instanceof  ItemBanner) {
            ItemBanner itemBanner = (ItemBanner) v.getTag();
            if (!StringUtil.isNull(itemBanner.jump)) {//需要分发。
                // HTTP jumps get share content with the default title, the banner text, the jump
                // URL and the cover. Other jumps are parsed by WebViewUtils.
                if (StringUtil.startWithHTTPProtocol(itemBanner.jump)) {
                    ShareContent shareContent = new ShareContent();
                    shareContent.title = activity.getResources().getString(R.string.share_default_title);
                    shareContent.description = itemBanner.desc;
                    shareContent.targetUrl = itemBanner.jump;
                    shareContent.coverUrl = itemBanner.cover;
                    InteractionWebViewActivity.launch(activity, itemBanner.jump, itemBanner.desc, shareContent);
                } else {
                    WebViewUtils.parserUrl(activity, itemBanner.jump);
                }
                AnalyticsManager.getInstance().sendBtnClick("play_tab", "homehot_bannerclick", "bannerId", String.valueOf(itemBanner.getId()));
            }
        }

    }

}
