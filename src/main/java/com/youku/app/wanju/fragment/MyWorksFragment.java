/*
 * Shows one user's uploaded works, or search results when search_type is 2, in a two-column
 * staggered grid with pull-to-refresh and paging. Refresh and load-more callbacks from the
 * XRecyclerView ask MyWorksPresenter for the first or next page, by uid with ALL_WORKS or by query
 * in search mode. Results arrive in onLoadComplete, which appends, replaces, or shows an empty or
 * no-network state. Upload manager listeners drive an uploading-count banner and a reload when an
 * upload reaches status 6. An observer event patches items edited elsewhere. Listeners registered
 * in onCreate and onViewCreated are removed in onDestroy.
 */
package com.youku.app.wanju.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.activity.UploadActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.adapter.VideosRecyclerViewAdapter;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.manager.UploadManager;
import com.youku.app.wanju.manager.upload.IUploadManager;
import com.youku.app.wanju.presenter.MyWorksPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyWorksFragment extends WanjuFragment implements Searcher<VideosResponse>, View.OnClickListener,
        PagenateContract.IPagenateView<List<VideoInfo>>,
        AdapterView.OnItemClickListener, IObserver<VideoInfo> {

    /**
     * Checked in onActivityResult; a RESULT_OK reply from the details page updates one item or
     * reloads the list.
     */
    private static final int VIDEO_DETAIL_PAGE_REQUEST_CODE = 1000;
    /**
     * Passed to UploadActivity.launch; a RESULT_OK reply makes the upload manager sync again.
     */
    private static final int REQUECT_UPLOAD_ACTIVITY = 1001;

    /**
     * Passed as the first argument of setNavigationTitle together with the presenter's total.
     */
    private static final int UPLOADING_WORKS = 0;
    /**
     * Type sent to the presenter for every non-search page load.
     */
    private static final int ALL_WORKS = 5;

    private VideosRecyclerViewAdapter mRecyclerViewAdapter;
    private StaggeredGridLayoutManager mRecyclerViewLayoutManager;

    private MyWorksPresenter presenter;
    private Handler uiHandler;

    /**
     * Position of the last tapped item, -1 until a tap; the details-page result replaces the item
     * at this position.
     */
    private int clickPosition = -1;
    private String uid;
    private String query;
    /**
     * The value 2 selects search mode: pages load by query instead of uid, there is no automatic
     * reload, and the uploading banner stays hidden.
     */
    private int search_type;

    private TextView mine_item_uploading_count;

    private View ucenter_works_uploading;

    private XRecyclerView works_recycleview;

    /**
     * Values set here are replaced in onCreate by initIntent, which reads the arguments bundle, so
     * this only has effect after onCreate.
     */
    public void setUidAndType(String uid, int type) {
        this.uid = uid;
        this.search_type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so it posts to the main thread; reload uses it to delay
        // setRefreshing.
        uiHandler = new Handler();
        initIntent();

        // Both listeners stay registered until onDestroy. Each one checks getActivity() before
        // touching the views.
        UploadManager.getInstance().addUploadEncodeChangeListener(mUploadSyncChangeListener);
        UploadManager.getInstance().addUploadListener(mUploadListener);
    }

    private void initIntent() {
        // Needs the bundle set by createInstance; a missing uid key gives null and a missing type
        // key gives 0, which means non-search mode.
        uid = getArguments().getString("EXTRA_KEY_ATTENTION_UID");
        search_type = getArguments().getInt("EXTRA_KEY_ATTENTION_TYPE");
    }

    /**
     * Null arguments are left out of the bundle, so initIntent falls back to null uid and type 0.
     */
    public static MyWorksFragment createInstance(String uid, Integer type) {

        MyWorksFragment f = new MyWorksFragment();
        Bundle args = new Bundle();
        if (uid != null)
            args.putString("EXTRA_KEY_ATTENTION_UID", uid);
        if (type != null)
            args.putInt("EXTRA_KEY_ATTENTION_TYPE", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myworks_page, container, false);
        mine_item_uploading_count = (TextView)rootView.findViewById(R.id.mine_item_uploading_count);
        ucenter_works_uploading = rootView.findViewById(R.id.ucenter_works_uploading);
        works_recycleview = (XRecyclerView)rootView.findViewById(R.id.works_recycler);
        ucenter_works_uploading.setVisibility(View.GONE);
        ucenter_works_uploading.setOnClickListener(this);

        // Search mode starts with refresh and load-more disabled and shows the search tip.
        // onLoadSearchData re-enables load-more once a full page exists.
        if(search_type == 2){
            //搜索结果没有“更多视频”
            setCanRefresh(false);
            setCanLoadMore(false);
            showNothingTips(R.string.search_product_tips);
        }

        works_recycleview.setHasFixedSize(true);
        works_recycleview.setLoadingMoreEnabled(true);
        works_recycleview.setPullRefreshEnabled(true);
        works_recycleview.setRefreshHeader(new ArrowRefreshHeader(getContext()));

        // 关闭条目变化动画
        RecyclerView.ItemAnimator animator = works_recycleview.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        works_recycleview.setLoadingListener(loadingListener);
        mRecyclerViewLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        works_recycleview.setLayoutManager(mRecyclerViewLayoutManager);

        // Starts empty; data arrives through onLoadComplete or onLoadSearchData.
        mRecyclerViewAdapter = new VideosRecyclerViewAdapter(getContext(),new ArrayList(),this);
        works_recycleview.setAdapter(mRecyclerViewAdapter);
        works_recycleview.addOnScrollListener(onScrollListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregisterEvent in onDestroy; events arrive in onEvent.
        ObserverManager.getInstance().registerEvent("OBSERVER_VIDEOINFO_CHANGED",this);
    }

    public void setCanLoadMore(boolean canLoadMore){
        works_recycleview.setCanLoadMore(canLoadMore);
    }

    public void setCanRefresh(boolean canRefresh){
        works_recycleview.setCanRefresh(canRefresh);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created before reload so that the refresh callbacks it triggers find a
        // non-null presenter.
        presenter = new MyWorksPresenter(this);
        reload();
    }


    /**
     * A reply with data swaps in the edited VideoInfo at clickPosition and updates the follow
     * button from its author. A RESULT_OK reply without data reloads the whole list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == VIDEO_DETAIL_PAGE_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    VideoInfo info = (VideoInfo) data.getSerializableExtra("data");
                    mRecyclerViewAdapter.notifyDataSetChanged(info,clickPosition);
                    if(getActivity() instanceof UCenterHomePageActivity){
                        if(info.getAuthor() != null) {
                            ((UCenterHomePageActivity) getActivity()).freshAttentionBtn(info.getAuthor().followStatus);
                        }
                    }
                }else{
                    reload();
                }
            }
        }if(requestCode == REQUECT_UPLOAD_ACTIVITY){
            if(resultCode == Activity.RESULT_OK){
                UploadManager.getInstance().syncUpload();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set by onEvent when a product reaches status 4; onResume consumes it, so the refresh waits
     * until the fragment is shown again.
     */
    private boolean isNeedRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        if(isNeedRefresh) {
            refreshView();
            isNeedRefresh = false;
        }
    }

    /**
     * Does nothing in search mode, where only onLoadSearchData fills the list. Otherwise it turns
     * on the refresh state 50 ms later through uiHandler.
     */
    private void reload(){
        if(search_type!=2)
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                works_recycleview.setRefreshing(true);
            }
        }, 50);
    }

    /**
     * Returns early when the activity is gone or a refresh is already running, so repeated taps do
     * not start duplicate loads.
     */
    @Override
    public void refreshView() {
        if(getActivity() == null || getActivity().isFinishing())
            return;
        if(works_recycleview.isLoadingRefresh())
            return;
        //先显示加载动图
        hideNothingUI();
        works_recycleview.setRefreshing(true);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }



    @Override
    public void onClick(View v) {
        // The no-result text and the load-fail layout both act as retry buttons.
        if(R.id.tv_no_result_1 == v.getId() || R.id.page_load_fail_layout == v.getId()){
            refreshView();
        }else if(R.id.ucenter_works_uploading == v.getId()){
            UploadActivity.launch(MyWorksFragment.this,REQUECT_UPLOAD_ACTIVITY);
            AnalyticsManager.getInstance().sendBtnClick("personal_page","mypage_uploadingclick");
        }

    }

    @Override
    public void showLoading() {

    }

    /**
     * Clears the shown items first, so a null response ends in onLoadComplete's empty branch.
     * Load-more is enabled when total is at least page_size: total 20 with page_size 20 enables
     * it, total 7 does not. The page info is handed to the presenter so that later loadNextPage
     * calls continue from it.
     */
    @Override
    public void onLoadSearchData(String q, VideosResponse videosResponse) {
        query = q;
        mRecyclerViewAdapter.getData().clear();
        if(videosResponse != null) {
            PageInfo pageInfo = videosResponse.page_info;
            //第一次搜索数据
            if(pageInfo != null){
                if(!StringUtil.isNull(videosResponse.videoInfoList))
                    pageInfo.isLoaded = true;
                if(pageInfo.total >= pageInfo.page_size)
                    works_recycleview.setCanLoadMore(true);
                presenter.setPageInfo(pageInfo);
            }
            onLoadComplete(videosResponse.videoInfoList,null);
        }else{
            onLoadComplete(null,new Throwable());
        }
    }

    @Override
    public void onLoadComplete(List<VideoInfo> result, Throwable e) {
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        if (result != null && result.size() > 0) {
            hideNothingUI();
            // The adapter is null only if results arrive before onCreateView has built it.
            if(mRecyclerViewAdapter == null){
                mRecyclerViewAdapter = new VideosRecyclerViewAdapter(getContext(),(List) result,this);
                works_recycleview.setAdapter(mRecyclerViewAdapter);
            }else {
                if(works_recycleview.isLoadingMore()) {
                    mRecyclerViewAdapter.notifyDataSetInserted((List) result);
                }else {
                    mRecyclerViewAdapter.setDatas((List) result);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
            if(getActivity() instanceof UCenterHomePageActivity)
                ((UCenterHomePageActivity)getActivity()).setNavigationTitle(UPLOADING_WORKS,presenter.pageInfo.total);
        } else {
            if (works_recycleview.isLoadingRefresh() || mRecyclerViewAdapter.getItemCount() == 0) {
                mRecyclerViewAdapter.setDatas(new ArrayList());
                mRecyclerViewAdapter.notifyDataSetChanged();
                if (result == null && !NetUtil.hasInternet(getActivity())) {
                    showNoConnectUI();
                } else {
                    showNothingUI();
                    if(search_type == 2){
                        showNothingTips(R.string.search_product_tips);
                    }
                }
            }
            // 加载更多时没有返回数据
            else {
                // An empty load-more page means the end of the list. For example, total 30 with
                // page_size 10 shows the no-more state; total 5 with page_size 10 does not.
                if(presenter.pageInfo.total == 0 || presenter.pageInfo.total >= presenter.pageInfo.page_size)
                    works_recycleview.showNoMoreState();
            }

            if(getActivity() instanceof UCenterHomePageActivity)
                ((UCenterHomePageActivity)getActivity()).setNavigationTitle(UPLOADING_WORKS,presenter.pageInfo.total);
        }
        toggleLoadingLayout(false);
        works_recycleview.onLoadComplete();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    /**
     * Both callbacks choose query with search_type in search mode and uid with ALL_WORKS
     * otherwise. The presenter's stored page info decides which page comes next.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            hideNothingUI();
            if(search_type == 2)
                presenter.loadFirstPage(query,search_type);
            else
                presenter.loadFirstPage(uid,ALL_WORKS);

            // Every refresh also asks the upload manager to sync, which can change the uploading
            // banner through mUploadSyncChangeListener.
            UploadManager.getInstance().syncUpload();
        }

        @Override
        public void onLoadMore() {
            if(search_type == 2)
                presenter.loadNextPage(query,search_type);
            else
                presenter.loadNextPage(uid,ALL_WORKS);
        }
    };

    /**
     * 有跳转链接时按链接跳转，否则打开作品详情页
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's data comes from the view tag, not from the adapter position; the position is
        // still stored for the details-page result.
        Object o = view.getTag(R.integer.category_key_data);
        clickPosition = position;
        if(o instanceof VideoInfo){
            if(!StringUtil.isNull(((VideoInfo)o).jump)){
                WebViewUtils.parserUrl(getActivity(),((VideoInfo)o).jump);
            }else {
                VideoDetailsActivity.launch(getContext(),((VideoInfo)o).getProductId());
            }
            AnalyticsManager.getInstance().sendBtnClick("personal_page","personalpage_workclick","metarialId",String.valueOf(((VideoInfo)o).getMaterialId()));
        }
    }

    /***
     * 0/个数，只有登录的时候才展示，登出的时候不展示
     * @param count
     */
    private void setUploadingView(int count) {
        // The banner appears only when count is above zero, outside search mode, and when the
        // logged-in user's uid equals this page's uid.
        if (count > 0) {
            if(search_type == 2){
                ucenter_works_uploading.setVisibility(View.GONE);
                return;
            }
            UserInfo info = LoginManager.getInstance().getUserInfo();
            if (info == null || !info.uid.equals(uid)) {
                ucenter_works_uploading.setVisibility(View.GONE);
                return;
            }
            ucenter_works_uploading.setVisibility(View.VISIBLE);
            mine_item_uploading_count.setText(count + "");
        }else{
            ucenter_works_uploading.setVisibility(View.GONE);
        }
    }

    /**
     * 监听同步变化
     */
    private IUploadManager.UploadSyncChangeListener mUploadSyncChangeListener = new IUploadManager.UploadSyncChangeListener() {
        @Override
        public void onChange(int count) {
            // Skips the view update when the fragment is not attached to an activity.
            Activity act = getActivity();
            if (act != null) {
                setUploadingView(count);
            }
        }
    };

    private IUploadManager.UploadListener mUploadListener = new IUploadManager.UploadListener() {
        @Override
        public void onStatusChange(UploadInfo info) {
            // Only status 6 triggers a reload; every other status is ignored here.
            if (info.getStatus() == 6) {
                Activity act = getActivity();
                if (act != null) {
                    reload();
                }
            }
        }

        @Override
        public void onFailure(UploadInfo info, int errCode, String errMsg) {

        }
    };


    @Override
    public void onDestroy() {
        UploadManager.getInstance().removeUploadEncodeChangeListener(mUploadSyncChangeListener);
        UploadManager.getInstance().removeUploadLisetener(mUploadListener);
        ObserverManager.getInstance().unregisterEvent("OBSERVER_VIDEOINFO_CHANGED",this);
        super.onDestroy();
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        private int lastVisibleItem = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image loading is paused while the user drags and resumed when scrolling stops;
            // settling leaves it unchanged.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    ImageLoader.getInstance().pause();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    @Override
    public void onEvent(String key, VideoInfo info) {
        // Products whose status is 4 wait for a full refresh on the next onResume. Other changes
        // update the matching item in place through the adapter.
        if("OBSERVER_VIDEOINFO_CHANGED".equals(key) && info != null){
            int status = info.product_status;
            if (status == 4){
                isNeedRefresh = true;
            }else if(mRecyclerViewAdapter != null){
                mRecyclerViewAdapter.notifyDataSetChanged(info);
            }
        }
    }
}
