/*
 * Shows a paged list of activities, using ActivitiesPresenter for data and
 * ActivitiesRecyclerViewAdapter for display. Taps on banners and on list items open an in-app web
 * view with share content when the URL is http(s), and send other URLs to WebViewUtils. The
 * adapter is told whether the fragment is resumed, in onResume and onStop.
 */
package com.youku.app.wanju.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.InteractionWebViewActivity;
import com.youku.app.wanju.adapter.ActivitiesRecyclerViewAdapter;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.db.model.Banner;
import com.youku.app.wanju.db.model.ShareContent;
import com.youku.app.wanju.presenter.APagenatePresenter;
import com.youku.app.wanju.presenter.ActivitiesPresenter;
import com.youku.app.wanju.vo.ActivitiesWrapper;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.base.util.StringUtil;

import java.util.List;

public class ActivitiesFragment extends ARecycleViewFragment<ActivitiesWrapper> implements View.OnClickListener, AdapterView.OnItemClickListener {
    private APagenatePresenter presenter;

    @Override
    APagenatePresenter getPresenter() {
        // Created once and reused, so every refresh and load-more the base class starts goes to
        // the same presenter and its paging state.
        if (presenter == null)
            presenter = new ActivitiesPresenter(this);
        return presenter;
    }

    private View.OnClickListener bannerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view carries its Banner as its tag. A banner with an empty jump_url does
            // nothing and sends no analytics event.
            Banner banner = (Banner) v.getTag();
            if (!StringUtil.isNull(banner.jump_url)) {
                if (StringUtil.startWithHTTPProtocol(banner.jump_url)) {
                    // An http(s) link opens in the web view with the default share title and
                    // description and the banner's boot cover. Any other link is parsed by
                    // WebViewUtils instead.
                    ShareContent shareContent = new ShareContent();
                    shareContent.title = getResources().getString(R.string.share_default_title);
                    shareContent.description = getResources().getString(R.string.share_default_desc);
                    shareContent.targetUrl = banner.jump_url;
                    shareContent.coverUrl = banner.cover.boot_cover;
                    InteractionWebViewActivity.launch(getActivity(), banner.jump_url, shareContent.title, shareContent);
                } else {
                    WebViewUtils.parserUrl(getActivity(), banner.jump_url);
                }
                // Sent after navigation, and only for banners that had a link, carrying the banner
                // id as a string.
                AnalyticsManager.getInstance().sendBtnClick("play_tab", "homehot_bannerclick", "bannerId", String.valueOf(banner.getId()));
            }
        }
    };

    @Override
    ARecycleViewAdapter getRecycleViewAdapter(List datas) {
        // This fragment becomes the adapter's item click listener and the banner listener is
        // passed along. The base class first calls this with null data.
        return new ActivitiesRecyclerViewAdapter(getContext(), datas,this,bannerItemClickListener);
    }

    /**
     * 设置 是否需要 加载更多
     *
     * @param canLoadMore
     */
    public void setCanLoadMore(boolean canLoadMore) {
        xRecyclerView.setCanLoadMore(canLoadMore);
    }

    /**
     * 设置 是否需要 刷新
     *
     * @param canRefresh
     */
    public void setCanRefresh(boolean canRefresh) {
        xRecyclerView.setCanRefresh(canRefresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast holds because mRecyclerViewAdapter is only ever set from getRecycleViewAdapter.
        // Resumed is set true here and false again in onStop.
        if (mRecyclerViewAdapter != null)
            ((ActivitiesRecyclerViewAdapter)mRecyclerViewAdapter).setResumed(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRecyclerViewAdapter != null)
            ((ActivitiesRecyclerViewAdapter)mRecyclerViewAdapter).setResumed(false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item view carries its Activities under the category_key_data tag. Without that tag
        // the tap is ignored.
        Activities activities = (Activities) view.getTag(R.integer.category_key_data);
        if (activities != null) {
            if (StringUtil.startWithHTTPProtocol(activities.jump_url)) {
                ShareContent shareContent = new ShareContent();
                String title = null;
                // When the activity has content, its name fills both the page title and the share
                // title, and the cover is shared. Without content, the page title passed to launch
                // stays null and only a generic share title is set.
                if (activities.content != null) {
                    title = activities.content.name;
                    shareContent.title = "我在参与《" + activities.content.name + "》";
                    shareContent.coverUrl = activities.cover.url;
                    shareContent.description = "跟玩剧一起躁起来，来呀来呀~~";
                } else {
                    shareContent.title = "我在参与玩剧";
                }
                shareContent.targetUrl = activities.jump_url;
                InteractionWebViewActivity.launch(getActivity(), activities.jump_url, title, shareContent);
            } else {
                // Non-http links go through invokeSchemeJump, not the parserUrl used for banners.
                WebViewUtils.invokeSchemeJump(getActivity(), activities.jump_url);
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

}
