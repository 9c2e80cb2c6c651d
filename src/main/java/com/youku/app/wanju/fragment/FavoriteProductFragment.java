/*
 * Shows a paged, pull-to-refresh list of favorite VideoInfo items in an XRecyclerView, with
 * swipe-to-delete and the batch edit mode of EditableFragment. Page loads go through
 * MyWorksPresenter: the loading listener asks for the first or next page, and the result comes
 * back in onLoadComplete, which appends, replaces or shows an empty or offline view. Deletes go
 * through ProductPresenter, with request type 11 for one item and 12 for a checked batch, and its
 * callBack updates the list. Both presenters are made in onActivityCreated, so loads and deletes
 * need that step first.
 */
package com.youku.app.wanju.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.MyFavoriteActivity;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.adapter.FavoriteProductRecyclerViewAdapter;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.presenter.MyWorksPresenter;
import com.youku.app.wanju.presenter.ProductPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.app.wanju.widget.swipopenhelper.SwipeOpenItemTouchHelper;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class FavoriteProductFragment extends EditableFragment implements View.OnClickListener,
        PagenateContract.IPagenateView<List<VideoInfo>>,
        PagenateContract.RequestCallBack, FavoriteProductRecyclerViewAdapter.OnItemClickListener {

    /**
     * Made in onCreate and used only to post the delayed first refresh from onActivityCreated.
     */
    private Handler uiHandler;
    /**
     * Passed as the second argument of every page request, for the first page and for later pages
     * alike.
     */
    public static final int ALL_FAVORITE_WORKS = 100;
    /**
     * Set only when an item opens its detail page, and cleared in onResume before refreshing, so
     * each return refreshes once.
     */
    private boolean needRefresh;//用于页面回来的时候判断是否刷新页面。

    private LinearLayoutManager mRecyclerViewLayoutManager;
    private FavoriteProductRecyclerViewAdapter mRecyclerViewAdapter;
    private PagenateContract.IPagenatePresenter presenter;
    /**
     * Sends delete requests; each result comes back through callBack with its request type.
     */
    private ProductPresenter productPresenter;


    /**
     * Pull-down refresh asks for the first page and scrolling to the end asks for the next. Both
     * results arrive in onLoadComplete.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            // Clears any empty-state view left from an earlier load so it does not cover the list
            // while the first page loads.
            hideNothingUI();
            presenter.loadFirstPage("", ALL_FAVORITE_WORKS);
        }

        @Override
        public void onLoadMore() {
            presenter.loadNextPage("", ALL_FAVORITE_WORKS);
        }
    };

    /**
     * Holds image loading back while the list is dragged.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        private int lastVisibleItem = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING://拖拽
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    // Image loading pauses while the user drags and resumes at idle. A refresh
                    // in progress is left running until its result arrives.
                    ImageLoader.getInstance().pause();
                    break;
                case RecyclerView.SCROLL_STATE_IDLE://空闲
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING://惯性滑行
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_works_page, container, false);
        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.product_recycler);
        xRecyclerView.setHasFixedSize(true);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));
        RecyclerView.ItemAnimator animator = xRecyclerView.getItemAnimator();
        // With change animations off, an item updated in place is redrawn without a cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        xRecyclerView.setLoadingListener(loadingListener);
        mRecyclerViewLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        xRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        // The adapter starts with an empty list, and onLoadComplete fills it later.
        mRecyclerViewAdapter = new FavoriteProductRecyclerViewAdapter(getContext(), new ArrayList<VideoInfo>(), this);
        xRecyclerView.setAdapter(mRecyclerViewAdapter);
        xRecyclerView.addOnScrollListener(onScrollListener);
        // Items swipe open only toward the start edge; edit mode later turns the swipe on or off
        // through the adapter.
        SwipeOpenItemTouchHelper mHelper = new SwipeOpenItemTouchHelper(new SwipeOpenItemTouchHelper.SimpleCallback(ItemTouchHelper.START));
        mHelper.attachToRecyclerView(xRecyclerView);
        xRecyclerView.setSwipeable(true);

        return rootView;
    }

    @Override
    public boolean setEditModel(boolean isEditModel) {
        // The adapter's swipe flag follows edit mode, and then the base class handles the switch
        // itself.
        if (isEditModel) {
            mRecyclerViewAdapter.setLeftSwipe(true);
        } else {
            mRecyclerViewAdapter.setLeftSwipe(false);
        }
        return super.setEditModel(isEditModel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenters are made here, before the delayed refresh below can start a load that
        // uses them.
        presenter = new MyWorksPresenter(this);
        productPresenter = new ProductPresenter(this);
        // Starts the first refresh 300 ms later on the main thread, so the view is not asked to
        // refresh while it is still being built.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                xRecyclerView.setRefreshing(true);
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after an item's detail page was opened, and not on every resume.
        if (needRefresh) {
            needRefresh = false;
            refreshView();
        }

    }

    @Override
    public void refreshView() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The list is not reloaded in edit mode, so checked items and open swipes stay as they
        // are.
        if (isEditModel()) {
            return;
        }
        // A refresh already in progress is not started again, so two first-page requests cannot
        // overlap.
        if (!this.xRecyclerView.isLoadingRefresh()) {
            hideNothingUI();
            xRecyclerView.setRefreshing(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite_delete_text:
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadComplete(List<VideoInfo> result, Throwable throwable) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A non-empty page is appended while loading more and replaces the list otherwise. For
        // example, a refresh with 10 items replaces the adapter data.
        if (result != null && result.size() > 0) {

            if (mRecyclerViewAdapter == null) {
                mRecyclerViewAdapter = new FavoriteProductRecyclerViewAdapter(getContext(), result, this);
                xRecyclerView.setAdapter(mRecyclerViewAdapter);
            } else {
                if (xRecyclerView.isLoadingMore()) {
                    mRecyclerViewAdapter.notifyDataSetInserted(result);
                } else {
                    mRecyclerViewAdapter.setDatas(result);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // An empty or null refresh clears the old items. A null result with no network shows
            // the offline view; everything else shows the empty view.
            if (xRecyclerView.isLoadingRefresh()) {
                mRecyclerViewAdapter.setDatas(new ArrayList<VideoInfo>());
                mRecyclerViewAdapter.notifyDataSetChanged();
                if (result == null && !NetUtil.hasInternet(getActivity())) {
                    showNoConnectUI();
                } else {
                    showNothingUI();
                }
            } else {
                // An empty next page with items already on screen only marks the end of the list.
                // With nothing on screen, it falls back to the same offline or empty choice as a
                // refresh.
                if (mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() != 0) {
                    xRecyclerView.showNoMoreState();
                } else {
                    if (result == null && !NetUtil.hasInternet(getActivity())) {
                        showNoConnectUI();
                    } else {
                        showNothingUI();
                    }
                }
            }
        }
        // Runs on every path, so the loading layout and the refresh header or footer always stop.
        toggleLoadingLayout(false);
        xRecyclerView.onLoadComplete();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void onCheckClick(int position) {
        updateCheckedCountView();
    }

    @Override
    public void onItemClick(int position) {
        VideoInfo videoInfo = (VideoInfo) mRecyclerViewAdapter.getData().get(position);
        if (videoInfo != null) {
            // Opening the detail page marks the list for a refresh on return.
            needRefresh = true;
            VideoDetailsActivity.launch(getActivity(), videoInfo);
        }

    }

    /**
     * 删除视频
     *
     * @param position
     */
    @Override
    public void onDelClick(int position) {
        // Stores the index for callBack, which removes that row once type 11 succeeds.
        this.position = position;
        VideoInfo videoInfo = (VideoInfo) mRecyclerViewAdapter.getData().get(position);
        if (videoInfo != null) {
            addCheckedList(videoInfo);
            ProgressBarManager.getInstance().show(getActivity());
            // Type 11 is the single-item delete. The id is sent as a string and the progress
            // dialog stays up until callBack.
            productPresenter.load(videoInfo.getId() + "", 11);
            AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_favoritedeleteclick");
        }

    }

    /**
     * Index of the pending single delete. It is reset to -1 after a successful removal.
     */
    private int position;

    @Override
    public void callBack(int type, int errorCode, final Object errorMsg) {
        // Runs for every delete result, success or failure.
        if (ProgressBarManager.getInstance().isShowing()) {
            ProgressBarManager.getInstance().dismiss();
        }
        if (errorCode == 0) {
            switch (type) {
                case 11:
                    // Removes the row at the index saved by onDelClick.
                    mRecyclerViewAdapter.onItemViewRemoved(mRecyclerViewAdapter.getData().get(position), position);
                    ToastUtil.showToast(getString(R.string.delete_success));
                    position = -1;
                    break;
                case 12:
                    ToastUtil.showToast(getString(R.string.delete_success));
                    break;
                case 13:
                    ToastUtil.showToast(getString(R.string.delete_success));
                    break;
                default:
                    break;
            }
            // Reported for every successful type, including types other than 11, 12 and 13.
            onDataRemovedResult(true);
            // When the list is empty after a delete, edit mode is ended and the empty view is
            // shown. This cast needs the host activity to be MyFavoriteActivity.
            if (getPageAdapter().getData() == null || getPageAdapter().getData().size() == 0) {
                ((MyFavoriteActivity) getActivity()).cancelEdit();
                showNothingUI();
            }
        } else {
            ToastUtil.showToast(getString(R.string.delete_fail));
        }
    }

    /**
     * 跳转个人中心
     *
     * @param view
     */
    @Override
    public void onClickHead(View view) {
        // The clicked view must carry its VideoInfo as its tag. The user page opened is that of
        // the first author in authorList.
        VideoInfo videoInfo = (VideoInfo) view.getTag();
        if (videoInfo != null && !StringUtil.isNull(videoInfo.authorList)) {
            Author author = videoInfo.authorList.get(0);
            UCenterHomePageActivity.launch(getActivity(), author.getId() + "");
        }
    }


    /**
     * Joins the ids of the checked items with commas and skips empty ids. A null or empty list
     * gives "".
     */
    private String getRids(List<VideoInfo> checkedList) {
        String rids = "";
        if (!StringUtil.isNull(checkedList)) {
            StringBuffer buffer = new StringBuffer();
            for (VideoInfo item : checkedList) {
                if (!StringUtil.isEmpty(item.getId())) {
                    buffer.append(item.getId() + ",");
                }
            }

            // Cuts the trailing comma, so ids 5 and 9 give "5,9," and then "5,9". No id gives "".
            rids = buffer.length() > 0 ? buffer.toString().substring(0, buffer.length() - 1) : "";
        }
        return rids;
    }

    @Override
    protected ARecycleViewAdapter getPageAdapter() {
        return mRecyclerViewAdapter;
    }

    /**
     * 批量删除
     *
     * @param checkedList
     */
    @Override
    protected void onDataListRemoved(List checkedList) {
        if (!StringUtil.isNull(checkedList)) {
            ProgressBarManager.getInstance().show(getActivity());
            // Type 12 is the batch delete and sends all the checked ids in one request.
            productPresenter.load(getRids(checkedList), 12);
        }
    }

    @Override
    protected View getDeleteView() {
        // These views are looked up from rootView, so they exist only after onCreateView.
        return rootView.findViewById(R.id.favorite_delete);
    }

    @Override
    protected TextView getDeleteTextView() {
        return (TextView) rootView.findViewById(R.id.favorite_delete_text);
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

}
