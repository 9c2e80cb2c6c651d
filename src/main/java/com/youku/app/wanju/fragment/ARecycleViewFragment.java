/*
 * Base fragment for a paged list: it builds an XRecyclerView, sends pull-to-refresh and load-more
 * to the subclass's presenter, and turns each result handed to onLoadComplete into adapter updates
 * or empty and no-connection screens. Subclasses supply the presenter and the adapter through the
 * two abstract methods. onCreateView must run before anything that touches xRecyclerView or
 * rootView. The first page is requested 300 ms after onActivityCreated.
 */
package com.youku.app.wanju.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.presenter.APagenatePresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ARecycleViewFragment<E> extends WanjuFragment implements View.OnClickListener, PagenateContract.IPagenateView<List<E>> {
    protected XRecyclerView xRecyclerView;
    protected ARecycleViewAdapter mRecyclerViewAdapter;
    protected Handler uiHandler;

    /**
     * Refresh first hides the empty view, then asks for the first page, and load-more asks for the
     * next one. Both do nothing when there is no presenter. Results come back through
     * onLoadComplete.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            hideNothingUI();
            if (getPresenter() != null) {
                getPresenter().loadFirstPage(null, null);
            }
        }

        @Override
        public void onLoadMore() {
            if (getPresenter() != null) {
                getPresenter().loadNextPage(null, null);
            }
        }
    };

    /**
     * Subclasses may override this with another layout, but returning null makes onCreateView
     * throw.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    break;

                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    // Once the user starts dragging, the refresh header is cleared, so a refresh
                    // indicator never stays up while the list is being scrolled by hand.
                    xRecyclerView.setRefreshing(false);
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure inside a subclass's parseArguments is only printed, so creation of the
        // fragment goes on.
        try {
            parseArguments(getArguments());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op hook. It is called twice: with getArguments() from onCreate and with
     * savedInstanceState from onActivityCreated, and the latter is null on a fresh start.
     */
    protected void parseArguments(Bundle arguments) {

    }

    /**
     * 设置 是否需要 加载更多
     *
     * @param canLoadMore
     */
    public void setCanLoadMore(boolean canLoadMore) {
        // Works only after onCreateView, because xRecyclerView is null before then.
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

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_standard_recrycle_layout, container, false);
        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.standard_recycleview);
        xRecyclerView.setHasFixedSize(true);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));
        RecyclerView.ItemAnimator animator = xRecyclerView.getItemAnimator();
        // Turning off change animations makes items touched by notifyDataSetChanged rebind in
        // place instead of cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        xRecyclerView.setLoadingListener(loadingListener);
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            throw new IllegalArgumentException("LayoutManager can not be null!");
        }
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.addOnScrollListener(onScrollListener);
        // The adapter is first asked for with no data. If the subclass returns null here,
        // onLoadComplete builds one from the first non-empty page.
        mRecyclerViewAdapter = getRecycleViewAdapter(null);
        if (mRecyclerViewAdapter != null) {
            xRecyclerView.setAdapter(mRecyclerViewAdapter);
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.w("onActivityCreated.this: " + this);
        parseArguments(savedInstanceState);
        uiHandler = new Handler();
        // The first load is delayed by 300 ms. When the layout has a page-loading view, that view
        // is shown and the first page is requested directly; otherwise only the list's refreshing
        // state is switched on.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getPageLoadingLayout() != null) {
                    toggleLoadingLayout(true);
                    if (getPresenter() != null) {
                        getPresenter().loadFirstPage(null, null);
                    }
                } else {
                    xRecyclerView.setRefreshing(true);
                }
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void refreshView() {
        // Skipped when the fragment is detached or its activity is finishing, because the view
        // calls below would have nothing to act on.
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (getPageLoadingLayout() != null) {
            toggleLoadingLayout(true);
            if (getPresenter() != null) {
                getPresenter().loadFirstPage(null, null);
            }
        } else {
            xRecyclerView.setRefreshing(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps on the load-failure layout or the no-result text both retry by reloading from the
        // first page.
        if (R.id.page_load_fail_layout == v.getId() || R.id.tv_no_result_1 == v.getId()) {
            refreshView();
        }
    }

    abstract APagenatePresenter getPresenter();

    abstract ARecycleViewAdapter getRecycleViewAdapter(@Nullable List<E> datas);

    @Override
    public void showLoading() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadComplete(List<E> datas, Throwable exp) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!StringUtil.isNull(datas)) {
                // With no adapter yet, the first non-empty page creates and attaches one.
                if (mRecyclerViewAdapter == null) {
                    mRecyclerViewAdapter = getRecycleViewAdapter(datas);
                    xRecyclerView.setAdapter(mRecyclerViewAdapter);
                } else {
                    if (xRecyclerView.isLoadingMore()) {
                        // During load-more the page is appended. On a refresh the adapter is
                        // replaced only when the new list differs, so identical data causes no
                        // rebind.
                        mRecyclerViewAdapter.notifyDataSetInserted(datas);
                    } else {
                        if (!StringUtil.equals(datas, mRecyclerViewAdapter.getData())) {
                            mRecyclerViewAdapter.setDatas(datas);
                            mRecyclerViewAdapter.notifyDataSetChanged();
                            hideNothingUI();
                        }
                    }
                }
            } else {//没有记录时
                // Empty result on a refresh or on the first page: the list is cleared, then the
                // no-connection screen is chosen for an error or for null data with no network.
                // Example: an empty list with no network and no error shows the nothing screen,
                // because only null data counts as missing.
                if (xRecyclerView.isLoadingRefresh() || getPresenter().getPageInfo().isFirstPage()) {//首刷新或者返回为空
                    if (mRecyclerViewAdapter != null) {
                        mRecyclerViewAdapter.setDatas(new ArrayList<>());
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    if ((datas == null && !NetUtil.hasInternet(getActivity())) || exp != null) {
                        showNoConnectUI();
                    } else {
                        showNothingUI();
                    }
                } else {//加载更多
                    // Empty result while loading more: a list that is still empty uses the same
                    // screen choice. Otherwise, a working network and no error mean the end was
                    // reached, and anything else shows an error toast.
                    if (mRecyclerViewAdapter == null || mRecyclerViewAdapter.getItemCount() == 0) {
                        if ((datas == null && !NetUtil.hasInternet(getActivity())) || exp != null) {
                            showNoConnectUI();
                        } else {
                            showNothingUI();
                        }
                    } else {
                        if (NetUtil.hasInternet() && exp == null) {
                            xRecyclerView.showNoMoreState();
                        } else {
                            ToastUtil.showError("网络开小差啦，请重试");
                        }
                    }
                }
            }
            // Reached on every branch, so the loading layout is hidden and the refresh or
            // load-more state of the list ends after each result.
            toggleLoadingLayout(false);
            xRecyclerView.onLoadComplete();
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    @Override
    public void toggleLoadingLayout(boolean isShown) {
        // Does nothing without a loading layout. Showing it starts the frame animation; hiding it
        // stops the animation only if it is running, and then changes visibility.
        View loading = getPageLoadingLayout();
        if (loading != null) {
            View loading_image_anim = loading.findViewById(R.id.loading_image_anim);
            if (loading_image_anim != null && loading_image_anim.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) loading_image_anim.getBackground();
                if (isShown) {
                    animationDrawable.start();
                } else if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
            loading.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    View getPageLoadingLayout() {
        // Looked up from rootView on every call, so it gives null before onCreateView.
        return rootView.findViewById(R.id.page_loading_layout);
    }


}
