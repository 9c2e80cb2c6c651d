/*
 * Shows a three-column staggered grid of Material items for one list type, which is read from the
 * "key_type" argument and defaults to 1. Once the activity exists, it creates a
 * RecoMixVoicePresenter, shows a progress dialog and asks the presenter for the first page 500 ms
 * later; a pull-to-refresh asks for it again through loadingListener. Results come back through
 * onLoadComplete, which shows either the no-connection UI, an empty-list toast or the new data.
 * Unless the activity is already gone, it then clears the progress dialog, the loading layout and
 * the list's refresh state. Load-more is turned off, so onLoadOver only marks the list as having
 * nothing more.
 */
package com.youku.app.wanju.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.RecoMixVoiceMaterialsAdapter;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.presenter.RecoMixVoicePresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材列表，根据 {@link #launchType} 请求对应的列表
 */
public class RecommendMixVoiceFragment extends WanjuFragment
        implements View.OnClickListener, PagenateContract.IPaginationView<List<Material>> {

    private XRecyclerView mRecommendMaterialsRecycleview;

    protected RecoMixVoiceMaterialsAdapter mRecyclerViewAdapter;

    protected StaggeredGridLayoutManager mRecyclerViewLayoutManager;

    protected RecoMixVoicePresenter mRecoMixVoicePresenter;

    protected AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Every loadFirstPage call uses this value; onCreateView overwrites it from the arguments
     * before onActivityCreated posts the first request.
     */
    private int launchType = 1;

    public RecommendMixVoiceFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter must exist before any refresh callback, because loadingListener.onRefresh
        // uses it without a null check.
        mRecoMixVoicePresenter = new RecoMixVoicePresenter(this);
        ProgressBarManager.getInstance().show(getActivity(), getString(R.string.network_loading_text));

        // The progress dialog shown above stays up until onLoadComplete dismisses it once this
        // delayed first-page request answers.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecoMixVoicePresenter.loadFirstPage(launchType);
            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recomment_mixvoice, container, false);

        initView(rootView);

        Bundle bundleArguments = getArguments();
        if (bundleArguments != null) {
            // If the key is missing, launchType stays 1.
            launchType = bundleArguments.getInt("key_type", 1);
        }

        return rootView;
    }

    private void initView(View rootView) {
        mRecommendMaterialsRecycleview = (XRecyclerView) rootView.findViewById(R.id.recommend_materials_recycleview);

        mRecommendMaterialsRecycleview.setHasFixedSize(true);
        // With load-more disabled, onLoadMore is never needed, and paging ends only through
        // onLoadOver.
        mRecommendMaterialsRecycleview.setLoadingMoreEnabled(false);
        mRecommendMaterialsRecycleview.setPullRefreshEnabled(true);
        ArrowRefreshHeader arrowRefreshHeader = new ArrowRefreshHeader(getContext());
        mRecommendMaterialsRecycleview.setRefreshHeader(arrowRefreshHeader);
        RecyclerView.ItemAnimator itemAnimator = mRecommendMaterialsRecycleview.getItemAnimator();
        // Turning off change animations keeps items from cross-fading each time
        // notifyDataSetChanged rebinds them.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecommendMaterialsRecycleview.setCanRefresh(false);
        mRecommendMaterialsRecycleview.setLoadingListener(loadingListener);

        mRecyclerViewLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        mRecommendMaterialsRecycleview.setLayoutManager(mRecyclerViewLayoutManager);
        mRecommendMaterialsRecycleview.addOnScrollListener(onScrollListener);

        // The adapter starts empty, so getItemCount is 0 until the first result; onLoadComplete
        // uses that count to decide whether an error or empty result replaces the screen.
        mRecyclerViewAdapter = new RecoMixVoiceMaterialsAdapter(getContext(), new ArrayList<Material>());
        // onItemClickListener may still be null here; setOnItemClickListener passes a later value
        // on to this adapter.
        mRecyclerViewAdapter.setOnItemClickListener(onItemClickListener);
        mRecommendMaterialsRecycleview.setAdapter(mRecyclerViewAdapter);
    }

    @Override
    public void refreshView() {
        // A refresh that is already running is left alone, and its result arrives through
        // onLoadComplete.
        if (mRecommendMaterialsRecycleview.isLoadingRefresh()) {
            //do nothing,just wait for request success
        } else {
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            // Otherwise the current items are redrawn and the refresh indicator is turned on.
            mRecommendMaterialsRecycleview.setRefreshing(true);
        }
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onLoadComplete(List<Material> materials, Throwable e) {
        // Results that arrive after the host activity is gone or finishing are dropped before any
        // view is touched; in that case the progress dialog is not dismissed here.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // An error replaces the screen with the no-connection UI only when nothing is shown yet;
        // with items already on screen, the error goes on to the checks below.
        if (e != null && mRecyclerViewAdapter.getItemCount() == 0) {
            onLoadComplete();
            showNoConnectUI();
            return;
        }

        if (StringUtil.isNull(materials)) {
            // An empty result clears the list and shows the toast only if the list was already
            // empty, so items loaded earlier stay on screen.
            if (mRecyclerViewAdapter.getItemCount() == 0) {
                mRecyclerViewAdapter.setDatas(new ArrayList<Material>());
                mRecyclerViewAdapter.notifyDataSetChanged();
                ToastUtil.showToast("暂无推荐内容，去素材库看看吧!");
            }
        } else {
            // If no adapter exists yet, one is built straight from this result and attached.
            if (mRecyclerViewAdapter == null) {
                mRecyclerViewAdapter = new RecoMixVoiceMaterialsAdapter(getContext(), materials);
                mRecyclerViewAdapter.setOnItemClickListener(onItemClickListener);
                mRecommendMaterialsRecycleview.setAdapter(mRecyclerViewAdapter);
            } else {
                // In load-more state the page is appended to the current items; otherwise it
                // replaces them.
                if (mRecommendMaterialsRecycleview.isLoadingMore()) {
                    mRecyclerViewAdapter.notifyDataSetInserted(materials);
                } else {
                    // If the new list equals the current data by StringUtil.equals, the full
                    // rebind is skipped.
                    if (!StringUtil.equals(materials, mRecyclerViewAdapter.getData())) {
                        mRecyclerViewAdapter.setDatas(materials);
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        onLoadComplete();
    }

    /**
     * This shared tail for every delivered result dismisses the dialog only if it is showing,
     * hides the loading layout and ends the list's refresh state.
     */
    private void onLoadComplete() {
        if (ProgressBarManager.getInstance().isShowing()) {
            ProgressBarManager.getInstance().dismiss();
        }

        toggleLoadingLayout(false);
        mRecommendMaterialsRecycleview.onLoadComplete();
    }

    @Override
    public void onLoadOver(List<Material> data, Throwable throwable) {
        // The data and error are ignored; the list only switches to its no-more-items footer.
        mRecommendMaterialsRecycleview.showNoMoreState();
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * This works before or after initView: the listener is kept in the field for initView and, if
     * the adapter already exists, set on it at once.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Returns 0 while no adapter exists.
     */
    public int getItemCount() {
        return mRecyclerViewAdapter != null ? mRecyclerViewAdapter.getItemCount() : 0;
    }

    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            // The empty-state UI is hidden first, so a successful reload is not covered by it.
            hideNothingUI();
            mRecoMixVoicePresenter.loadFirstPage(launchType);
        }

        @Override
        public void onLoadMore() {
        }
    };

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image loading is paused while the user drags and resumed only at idle; SETTLING only
            // logs, so a fling keeps loading paused until the list stops.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    ImageLoader.getInstance().pause();
                    // A drag also turns off the refresh indicator.
                    mRecommendMaterialsRecycleview.setRefreshing(false);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };
}
