/*
 * Shows videos and activity cards in a two-column staggered grid, loaded page by page through a
 * presenter that reports back via onLoadComplete. The arguments bundle decides the query type and
 * fills a filter map, which is passed on every first-page and next-page load. refreshView starts a
 * reload: on an empty page it shows the loading layout and loads directly, otherwise it puts the
 * list into its refreshing state. Visibility and resume state are forwarded to the adapter from
 * setUserVisibleHint, onResume, onStop and setResumed.
 */
package com.youku.app.wanju.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.InteractionWebViewActivity;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.adapter.VideosRecyclerViewAdapter;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.db.model.DBObject;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.db.model.ShareContent;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.presenter.VideosPresenter;
import com.youku.app.wanju.presenter.inteface.IVideosPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频列表fragment 此类提供了如下Feature: 1: 界面发生onResume 可以判断是否需要刷新界面，通过refreshView完成。
 * 2: 在setUserVisibleHint中，我们会通知Adapter 用户可见状态 3: 可以通过setResumed
 * 通知Adapter 当前的resume状态。
 *
 */
public class VideosFragment extends WanjuFragment
        implements Requester, View.OnClickListener, XRecyclerView.LoadingListener, AdapterView.OnItemClickListener, PagenateContract.IPagenateView<List<DBObject>> {
    public static final String EXTRA_PARAMS_FILTER = "EXTRA_PARAMS_FILTER";
    public static final String EXTRA_PARAMS_COLLECTION_ID = "EXTRA_PARAMS_COLLECTION_ID";
    public static final String EXTRA_PARAMS_SERIESID = "EXTRA_PARAMS_SERIESID";
    /**
     * Must match the request code handled in onActivityResult, which is how an edited video comes
     * back from the detail page.
     */
    private static final int VIDEO_DETAIL_PAGE_REQUEST_CODE = 1000;
    private XRecyclerView seriesRecyclerView;
    private StaggeredGridLayoutManager mRecyclerViewLayoutManager;
    private Handler uiHandler;
    /**
     * Created only in parseArguments, and only when the fragment has arguments; queryByPrams and
     * the presenter loads reuse this same map.
     */
    private Map<String, Object> filterParams;
    private IVideosPresenter presenter;
    private VideosRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Set on each item click so a result from the detail page can update that same row.
     */
    private int clickPosition;
    /**
     * Stays true until a resume happens while the fragment is visible, so the first load waits for
     * the user to see the page.
     */
    private boolean isFirstResume = true;

    /**
     * 通过这种方式创建Fragment实例
     */
    public static VideosFragment createInstance(String id) {
        // With only a collection id, parseArguments ends with the collection query type and puts
        // the id string under "id".
        VideosFragment seriesFragment = new VideosFragment();
        seriesFragment.setArguments(id, null, null);
        return seriesFragment;
    }

    public static VideosFragment createInstance(Integer id, Selection filter[]) {
        // The series key is checked after the filter key in parseArguments, so a non-null id ends
        // with the series query type while the filter entries stay in the map alongside "id".
        VideosFragment seriesFragment = new VideosFragment();
        seriesFragment.setArguments(null, id, filter);
        return seriesFragment;
    }

    public void setArguments(String collectionId, Integer id, Selection filter[]) {
        // Null values are left out of the bundle, so parseArguments' containsKey checks skip them.
        Bundle argments = new Bundle();
        if (collectionId != null) {
            argments.putString(EXTRA_PARAMS_COLLECTION_ID, collectionId);
        }
        if (id != null) {
            argments.putInt(EXTRA_PARAMS_SERIESID, id);
        }
        if (filter != null) {
            argments.putParcelableArray(EXTRA_PARAMS_FILTER, filter);
        }
        setArguments(argments);
    }

    /**
     * Depends on presenter already existing, because each recognised key calls
     * presenter.setQueryType. When several keys are present, the last one checked wins the query
     * type: for example, createInstance(7, filters) sets index, then series, and leaves the filter
     * conditions plus id=7 in the map. Any exception is printed and swallowed, which can leave the
     * map partly filled.
     */
    private void parseArguments(Bundle arguments) {
        try {
            if (arguments != null) {
                filterParams = new HashMap<>();
                if (arguments.containsKey(EXTRA_PARAMS_FILTER)) {
                    presenter.setQueryType(IVideosPresenter.QueryType.TYPE_INDEX_VIDEOS);
                    Selection filters[];
                    Parcelable parcel[] = arguments.getParcelableArray(EXTRA_PARAMS_FILTER);
                    if (parcel != null) {
                        // After a bundle is restored from a parcel, getParcelableArray can return
                        // a plain Parcelable[], so each element is cast one by one.
                        if (!(parcel instanceof Selection[])) {
                            filters = new Selection[parcel.length];
                            for (int i = 0; i < parcel.length; i++) {
                                filters[i] = (Selection) parcel[i];
                            }
                        } else {
                            parcel = (Selection[]) parcel;
                            filters = (Selection[]) parcel;
                        }
                    } else {
                        filters = null;
                    }
                    if (filters != null) {
                        convertArgument(filters);
                    }
                }

                if (arguments.containsKey(EXTRA_PARAMS_SERIESID)) {
                    presenter.setQueryType(IVideosPresenter.QueryType.TYPE_SERIES_VIDEOS);
                    int id = arguments.getInt(EXTRA_PARAMS_SERIESID);
                    // Shares the "id" key with the collection branch below, which would overwrite
                    // this int with a string if both keys were present.
                    filterParams.put("id", id);
                }

                if (arguments.containsKey(EXTRA_PARAMS_COLLECTION_ID)) {
                    presenter.setQueryType(IVideosPresenter.QueryType.TYPE_COLLECTION_VIDEOS);
                    filterParams.put("id", arguments.getString(EXTRA_PARAMS_COLLECTION_ID));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 设置是否支持加载跟多
     */
    public void setCanLoadMore(boolean bCanLoadMore) {
        // Only valid after onCreateView, because seriesRecyclerView is assigned there.
        seriesRecyclerView.setCanLoadMore(bCanLoadMore);
    }

    public void setCanRefresh(boolean bCanRefresh) {
        seriesRecyclerView.setCanRefresh(bCanRefresh);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler();
        // The presenter is created before parseArguments runs, since parsing sets its query type.
        presenter = new VideosPresenter(this);
        parseArguments(getArguments());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.w("onActivityCreated.this: " + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videos_layout, container, false);
        seriesRecyclerView = (XRecyclerView) rootView.findViewById(R.id.standard_recycleview);
        seriesRecyclerView.setHasFixedSize(true);
        seriesRecyclerView.setLoadingMoreEnabled(true);
        seriesRecyclerView.setPullRefreshEnabled(true);
        seriesRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));

        // Turning off change animations stops rows from cross-fading when a single item is updated
        // in place, for example after returning from the detail page.
        RecyclerView.ItemAnimator itemAnimator = seriesRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        seriesRecyclerView.setLoadingListener(this);
        //设置Layout Manager
        mRecyclerViewLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        seriesRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        seriesRecyclerView.addOnScrollListener(onScrollListener);


        // The adapter starts empty, so isEmptyPage is true until the first load and refreshView
        // takes the loading-layout path.
        mRecyclerViewAdapter = new VideosRecyclerViewAdapter(getActivity(), new ArrayList<DBObject>());
        mRecyclerViewAdapter.setOnItemClickListener(this);
        seriesRecyclerView.setAdapter(mRecyclerViewAdapter);

        return rootView;
    }


    /**
     * Adds one condition-to-type entry per selection whose type is positive; a zero or negative
     * type removes that condition. The map is never cleared here, so a condition not among the
     * selections keeps its earlier value, and a repeated condition keeps the last value.
     */
    private void convertArgument(Selection[] filters) {
        if (filters != null && filters.length > 0) {
            for (int i = 0; i < filters.length; i++) {
                Selection filterBean = filters[i];

                if (filterBean.type != Integer.MIN_VALUE
                        && filterBean.type > 0) {
                    filterParams.put(filters[i].condition, filters[i].type);
                } else {
                    filterParams.remove(filters[i].condition);
                }
            }
        }
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch(newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    // When the user starts dragging, any refresh indicator still showing is
                    // cleared.
                    seriesRecyclerView.setRefreshing(false);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };



    /**
     * 触发刷新动作，加载第一页数据
     */
    @Override
    public void onRefresh() {
        // The empty or failure layout is hidden first so it does not stay over freshly loaded
        // items.
        hideNothingUI();
        presenter.loadFirstPage(filterParams);
    }

    @Override
    public void onLoadMore() {
        presenter.loadNextPage(filterParams);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mRecyclerViewAdapter != null) {
            // This can run before onCreateView, while the adapter is null, so the outer check
            // skips it. Once the view exists, any visibility change on an empty list triggers a
            // reload.
            if(isEmptyPage()) {
                refreshView();
            }
            mRecyclerViewAdapter.setResumed(isVisibleToUser);
        }
    }

    public void setResumed(boolean isScroll) {
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setResumed(isScroll);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A first resume while hidden leaves the flag set, so the next visible resume does the
        // initial load.
        if (isFirstResume) {
            if (getUserVisibleHint()) {
                refreshView();
                isFirstResume = false;
            }
        }
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setResumed(getUserVisibleHint());
            // deleteVideoMap is keyed by product id; if any displayed video is in it, the list is
            // set refreshing once and the scan stops at the first match.
            if (mRecyclerViewAdapter.getItemCount() > 0 && YoukuApplication.getInstance().deleteVideoMap.size() > 0) {
                List<DBObject> urlStrings = mRecyclerViewAdapter.getData();
                for (int i = 0; i < urlStrings.size(); i++) {
                    DBObject dbObject = urlStrings.get(i);
                    if (dbObject instanceof VideoInfo) {
                        if (YoukuApplication.getInstance().deleteVideoMap.containsKey(((VideoInfo)dbObject).getProductId())) {
                            seriesRecyclerView.setRefreshing(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case VIDEO_DETAIL_PAGE_REQUEST_CODE:
                // The detail page returns the updated VideoInfo under "data", which replaces the
                // row at clickPosition. When the host is the user-center page, its follow button
                // is refreshed too. A result with no intent reloads the whole list.
                if (resultCode == getActivity().RESULT_OK) {
                    if (intent != null) {
                        VideoInfo videoInfo = (VideoInfo) intent.getSerializableExtra("data");
                        mRecyclerViewAdapter.notifyDataSetChanged(videoInfo, clickPosition);
                        if (getActivity() instanceof UCenterHomePageActivity
                                && videoInfo.getAuthor() != null) {
                            ((UCenterHomePageActivity) getActivity()).freshAttentionBtn(videoInfo.getAuthor().followStatus);
                        }
                    } else {
                        refreshView();
                    }
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setResumed(false);
        }
    }

    /**
     * Returns false while the adapter does not exist, so callers never treat a page whose view was
     * never built as empty.
     */
    private boolean isEmptyPage() {
        return mRecyclerViewAdapter != null
                && mRecyclerViewAdapter.getItemCount() == 0;
    }

    @Override
    public void refreshView() {
        // Skips the reload when the activity is gone, or when a refresh is already running, to
        // avoid a second concurrent first-page load.
        if (getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }
        if (seriesRecyclerView.isLoadingRefresh()) {
            return;
        }
        // For example, with zero items and a loading layout present, the spinner is shown and
        // onRefresh loads directly; with items already shown, the list's refreshing state is used
        // instead.
        if (getPageLoadingLayout() != null
                && isEmptyPage()) {
            toggleLoadingLayout(true);
            onRefresh();
        } else {
            seriesRecyclerView.setRefreshing(true);
        }
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (R.id.page_load_fail_layout == view.getId()
                || R.id.tv_no_result_1 == view.getId()) {
            refreshView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_popularcoverclick");
        // The adapter stores the bound item on the view under this tag key, which is either an
        // Activities or a VideoInfo.
        Object object = view.getTag(R.integer.category_key_data);
        clickPosition = position;
        if (object != null) {
            if (object instanceof Activities) {
                String jumpUrl = ((Activities) object).jump_url;
                // HTTP links open in the in-app web view with share content built from the
                // activity's name and cover. When there is no content, only the default share
                // title is set. Other links go through the scheme jump.
                if (StringUtil.startWithHTTPProtocol(jumpUrl)) {

                    ShareContent mShareContent = new ShareContent();
                    String name = null;
                    if (((Activities) object).content != null) {
                        name = ((Activities) object).content.name;
                        mShareContent.title = "我在参与《" + (((Activities) object).content.name) + "》";
                        mShareContent.coverUrl = ((Activities) object).cover.url;
                        mShareContent.description = getResources().getString(R.string.share_default_desc);
                    } else {
                        mShareContent.title = getResources().getString(R.string.share_default_title);
                    }
                    mShareContent.targetUrl = ((Activities) object).jump_url;
                    InteractionWebViewActivity.launch(getActivity(), ((Activities) object).jump_url, name, mShareContent);
                } else {
                    WebViewUtils.invokeSchemeJump(getActivity(), jumpUrl);
                }
                AnalyticsManager.getInstance().sendBtnClick(
                        "play_tab", "home_activity_coverclick", "activitiesId", String.valueOf(((Activities) object).activity_id));

            } else if (object instanceof VideoInfo) {
                // A non-empty jump link takes priority over the detail page. The detail page is
                // opened for a result so onActivityResult can update the row.
                if (!StringUtil.isNull(((VideoInfo) object).jump)) {
                    WebViewUtils.parserUrl(getActivity(), ((VideoInfo) object).jump);
                } else {
                    VideoDetailsActivity.launchForResult(this, (VideoInfo) object, VIDEO_DETAIL_PAGE_REQUEST_CODE);
                }
                // The analytics event name depends on whether the video carries an editor
                // recommendation.
                if (((VideoInfo) object).editor != null) {
                    AnalyticsManager.getInstance().sendBtnClick("play_tab", "home_hot_editorRecommend", "activitiesId", String.valueOf(((VideoInfo) object).getProductId()));
                } else {
                    AnalyticsManager.getInstance().sendBtnClick("play_tab", "home_hot_videoclick", "activitiesId", String.valueOf(((VideoInfo) object).getProductId()));
                }
            }
        }
    }

    @Override
    public void showLoading() {

    }

    /**
     * 外部返回结果
     * @param requestResult  返回的数据列表
     * @param throwable  出错时的Exception对象，如果没出错，则为null
     */
    @Override
    public void onLoadComplete(List<DBObject> requestResult, Throwable throwable) {
        // Non-empty results are handled in one of three ways: with no adapter, one is created;
        // while loading more, the items are appended; otherwise the list is replaced only if it
        // differs from the current data. Empty results during a refresh only change the UI when
        // the list is already empty, so a failed refresh keeps the old items.
        if (getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }
        if (requestResult != null
                && requestResult.size() > 0) {
            if (mRecyclerViewAdapter == null) {
                mRecyclerViewAdapter = new VideosRecyclerViewAdapter(getActivity(), requestResult);
                mRecyclerViewAdapter.setOnItemClickListener(this);
                seriesRecyclerView.setAdapter(mRecyclerViewAdapter);
            } else if (seriesRecyclerView.isLoadingMore()) {
                mRecyclerViewAdapter.notifyDataSetInserted(requestResult);
            } else {
                List<DBObject> dbObjects =  mRecyclerViewAdapter.getData();
                if(!StringUtil.equals(requestResult,dbObjects)) {
                    mRecyclerViewAdapter.setDatas(requestResult);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if(seriesRecyclerView.isLoadingRefresh()) {
                if (mRecyclerViewAdapter == null
                        || mRecyclerViewAdapter.getItemCount() == 0) {
                    mRecyclerViewAdapter.setDatas(new ArrayList<DBObject>());
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    // The no-connection screen is chosen when there is an error, or when there is
                    // no result and no network; anything else counts as an empty result.
                    if ((requestResult == null
                            && !NetUtil.hasInternet(getActivity()))
                            || throwable != null) {
                        showNoConnectUI();
                    } else {
                        showNothingUI();
                    }
                }
            } else {
                if (mRecyclerViewAdapter == null
                        || mRecyclerViewAdapter.getItemCount() == 0) {
                    if (StringUtil.isNull(requestResult)
                            && !NetUtil.hasInternet(getContext())) {
                        showNoConnectUI();
                    } else {
                        showNothingUI();
                    }
                } else {
                    //到底了
                    seriesRecyclerView.showNoMoreState();
                }
            }

        }
        // Both steps run for every outcome, so the loading spinner and the list's loading state
        // always end here.
        toggleLoadingLayout(false);
        seriesRecyclerView.onLoadComplete();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setPresenter(BasePresenter basePresenter) {

    }

    @Override
    public void queryByPrams(Object... params) {
        // params[0] is expected to be a Selection[] that is merged into the filter map, and
        // params[1] replaces "id". The reload then runs 100 ms later on the handler created in
        // onCreate.
        if (params.length > 0) {
            convertArgument((Selection[])params[0]);
        }
        if (params.length > 1) {
            filterParams.put("id", params[1]);
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 100L);
    }
}
