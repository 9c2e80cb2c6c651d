/*
 * Shows a material's related videos as a two-column staggered grid that supports pull-to-refresh
 * and paging. The material comes from the fragment arguments. Loading and paging go through a
 * MaterialDetailsPresenter keyed by the material id. Results return through onLoadComplete, which
 * picks between appending, replacing, or an empty, offline or no-more state. The fragment also
 * listens for global video-change events, so deleted videos are removed and like and view counts
 * are patched in place.
 */
package com.youku.app.wanju.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.MoreSeriesProductActivity;
import com.youku.app.wanju.activity.SeriesDetailsActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.adapter.VideosRecyclerViewAdapter;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.presenter.MaterialDetailsPresenter;
import com.youku.app.wanju.presenter.inteface.IMaterialDetailsPresenter;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers for VIDEOINFO_CHANGED events in onCreate and unregisters in onDestroy, so event
 * handling stays tied to the fragment's lifetime.
 */
public class MaterialDetailsMoreFragment extends WanjuFragment implements Requester,
        AdapterView.OnItemClickListener, View.OnClickListener, IMaterialDetailsPresenter.IMaterialDetailsView,IObserver<VideoInfo> {
    public static final String EXTRA_PARAMS_MATERIAL = "EXTRA_PARAMS_MATERIAL";
    public static final String EXTRA_PARAMS_TYPE_MATERIAL = "EXTRA_PARAMS_TYPE_MATERIAL";

    public static final int MATERIAL_MORE_TYPE = 1;
    private PermissionRequester.PermissionListener permissionListener;

    private StaggeredGridLayoutManager mRecyclerViewLayoutManager;

    private XRecyclerView recyclerView;
    private VideosRecyclerViewAdapter mRecyclerViewAdapter;
    private Material material;
    private Handler uiHandler;

    private IMaterialDetailsPresenter detailsPresenter;

    /**
     * Without a type, the arguments carry only the material, or nothing at all when it is null.
     */
    public static MaterialDetailsMoreFragment createInstance(Material material) {
        MaterialDetailsMoreFragment seriesFragment = new MaterialDetailsMoreFragment();
        seriesFragment.setArguments(material);
        return seriesFragment;
    }

    /**
     * Works like the single-argument factory, except the type is stored as well. It is written
     * only when the material is non-null.
     */
    public static MaterialDetailsMoreFragment createInstance(Material material,int type) {
        MaterialDetailsMoreFragment seriesFragment = new MaterialDetailsMoreFragment();
        seriesFragment.setArguments(material,type);
        return seriesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObserverManager.getInstance().registerEvent("OBSERVER_VIDEOINFO_CHANGED",this);
        try {
            // Any failure while reading the arguments is printed and swallowed, which leaves
            // material null.
            parseArguments(getArguments());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setArguments(Material material) {
        Bundle argments = new Bundle();
        if (material != null) {
            argments.putSerializable(EXTRA_PARAMS_MATERIAL, material);
        }
        setArguments(argments);
    }

    /**
     * With a null material the bundle stays empty, so the type is dropped too.
     */
    private void setArguments(Material material,int type) {
        Bundle argments = new Bundle();
        if (material != null) {
            argments.putSerializable(EXTRA_PARAMS_MATERIAL, material);
            argments.putInt(EXTRA_PARAMS_TYPE_MATERIAL,type);
        }
        setArguments(argments);
    }

    /**
     * A null bundle, or one without the material key, leaves the current material untouched.
     */
    private void parseArguments(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey(EXTRA_PARAMS_MATERIAL))
                material = (Material) arguments.getSerializable(EXTRA_PARAMS_MATERIAL);
        }
    }

    /**
     * Both callbacks dereference material and detailsPresenter. They need a non-null material and
     * must not run before onActivityCreated has created the presenter.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            hideNothingUI();
            detailsPresenter.loadFirstPage(material.getId());
        }

        @Override
        public void onLoadMore() {
            detailsPresenter.loadNextPage(material.getId());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_material_details_more, container, false);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);
        // The adapter starts with an empty list, and rows appear only once onLoadComplete receives
        // data.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations lets in-place updates, such as the like and view patch in
        // onEvent, redraw without the change animation.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setLoadingListener(loadingListener);
        // Two columns in vertical orientation give the staggered two-up grid.
        mRecyclerViewLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        mRecyclerViewAdapter = new VideosRecyclerViewAdapter(getActivity(), new ArrayList());
        mRecyclerViewAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mRecyclerViewAdapter);
        onLoadFinish(material);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved bundle that holds the material key overrides the material read from the
        // arguments. A null bundle keeps it as it is.
        parseArguments(savedInstanceState);
        uiHandler = new Handler();
        detailsPresenter = new MaterialDetailsPresenter(this);
        // The first refresh is posted 300 ms later, after the handler and presenter above exist.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 300);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView.findViewById(R.id.page_fail_error_img).setOnClickListener(this);
        rootView.findViewById(R.id.page_load_fail_layout).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void refreshView() {
        // Skips the refresh once the host activity is gone or finishing. It also returns early
        // while a refresh is already running, so repeated calls do not stack.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (recyclerView.isLoadingRefresh()) {
                return;
            }
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            recyclerView.setRefreshing(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        return result;
    }

    @Override
    public void onClick(View v) {
        // Tapping the error image retries by going through the same refresh path as a pull-down.
        if (R.id.page_fail_error_img == v.getId()) {
            refreshView();
        } else if (R.id.comment_header_btn_close == v.getId()) {
            ((VideoDetailsActivity) getActivity()).removeCommentReplyFragment();
        } else if (R.id.material_details_more == v.getId()) {
            MoreSeriesProductActivity.launch(getActivity(),material);
        } else if (R.id.material_details_text_series == v.getId()) {
            // The rid is parsed as a long. A non-numeric rid makes parseLong throw, and the catch
            // ignores it, so no screen opens and no warning appears.
            if (!StringUtil.isNull(material.rid)) {
                try {
                    SeriesDetailsActivity.launch(getActivity(), Long.parseLong(material.rid));
                } catch (Exception e) {

                }
            } else {
                ToastUtil.showWarning("抱歉，未找到专区信息");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row keeps its VideoInfo as a view tag under R.integer.category_key_data, and that
        // object is passed on to the details screen.
        VideoInfo videoInfo = (VideoInfo) view.getTag(R.integer.category_key_data);
        VideoDetailsActivity.launch(getActivity(),videoInfo);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadComplete(List result, Throwable throwable) {
        // Results that arrive after the activity is gone or finishing are ignored.
        if (getActivity()!=null && !getActivity().isFinishing()) {
            // A non-empty page turns paging back on. It is appended while loading more. Otherwise
            // it replaces the list, and only when it differs from the current data, which avoids a
            // needless full redraw.
            if (result != null && result.size() > 0) {
                recyclerView.setLoadingMoreEnabled(true);
                if (mRecyclerViewAdapter == null) {
                    mRecyclerViewAdapter = new VideosRecyclerViewAdapter(getContext(), result);
                    mRecyclerViewAdapter.setOnItemClickListener(this);
                    recyclerView.setAdapter(mRecyclerViewAdapter);
                } else {
                    if (recyclerView.isLoadingMore()) {
                        mRecyclerViewAdapter.notifyDataSetInserted(result);
                    } else {
                        if (!StringUtil.equals(result, mRecyclerViewAdapter.getData())) {
                            mRecyclerViewAdapter.setDatas(result);
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // An empty or null result during a refresh clears the list and stops paging. For
                // example, a null result with no network shows the no-connection UI, while an
                // empty list shows the nothing UI.
                if (recyclerView.isLoadingRefresh()) {
                    recyclerView.setLoadingMoreEnabled(false);
                    mRecyclerViewAdapter.setDatas(new ArrayList());
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    if (result == null && !NetUtil.hasInternet(getActivity())) {
                        showNoConnectUI();
                    } else {
                        showNothingUI();
                    }
                } else {
                    // An empty page while paging shows the empty states only if nothing is listed
                    // yet. Otherwise it just marks the end of the list.
                    if (mRecyclerViewAdapter == null || mRecyclerViewAdapter.getItemCount() == 0)
                        if (result == null && !NetUtil.hasInternet(getActivity())) {
                            showNoConnectUI();
                        } else {
                            showNothingUI();
                        }
                    else {
                        recyclerView.showNoMoreState();
                    }
                }
            }
            // Both branches end here, hiding the loading layout and ending the list's loading
            // state.
            toggleLoadingLayout(false);
            recyclerView.onLoadComplete();
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onLoadFinish(Material result) {

    }

    @Override
    public void onUpdateFinish(Boolean result) {

    }

    @Override
    public void onDeleteFinish(Boolean result) {

    }

    @Override
    public void onSaveFinish(Boolean result) {

    }

    @Override
    public void queryByPrams(Object... status) {
        // Requeries by refreshing after 100 ms. uiHandler is created in onActivityCreated, so
        // calls made earlier would hit a null handler.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 100);
    }

    @Override
    public void onLoadFailed(Throwable throwable) {

    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        // Gives the base fragment the fail layout, the same view that onViewCreated registers as a
        // click target.
        return (ViewGroup)rootView.findViewById(R.id.page_load_fail_layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverManager.getInstance().unregisterEvent("OBSERVER_VIDEOINFO_CHANGED",this);
    }

    @Override
    public void onEvent(String event, VideoInfo data) {
        if ("OBSERVER_VIDEOINFO_CHANGED".equals(event)) {
            if (data == null || data == null) {
                return;
            }else{
                // Only the item is removed here. If that leaves the list empty, the nothing UI is
                // shown.
                if (data.product_status == 4) {
                    //视频被删除
                    mRecyclerViewAdapter.notifyItemDataRemoved(data);
                    if (mRecyclerViewAdapter.getItemCount()==0){
                        showNothingUI();
                    }
                }else{
                    // The adapter's own matching instance receives the new likes, views and
                    // is_like values, and then only that item is redrawn.
                    VideoInfo videoInfo = mRecyclerViewAdapter.getVideoInfo(data);
                    if (videoInfo!=null) {
                        videoInfo.likes = data.likes;
                        videoInfo.views = data.views;
                        videoInfo.is_like = data.is_like;
                        mRecyclerViewAdapter.notifyDataSetChanged(videoInfo);
                    }
                }
            }
        }
    }
}
