/*
 * Shows a paged list of users in an XRecyclerView whose source is picked by type: type 15 pages by
 * the search query, type 16 by collectionId, and any other type by uid. Pull-to-refresh and
 * load-more go through loadingListener to AttentionPresenter, and results come back to
 * onLoadComplete, which replaces rows, appends them, or shows an empty, no-network or no-more
 * state. A follow button press stores the row index in position and calls FollowPresenter with
 * request 10 or 11; callBack branches on the same values and updates that row. presenter and
 * followPresenter stay null until onActivityCreated, so searchKeys and the list listeners need
 * that step to have run first.
 */
package com.youku.app.wanju.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.adapter.AttentionRecyclerViewAdapter;
import com.youku.app.wanju.api.response.AttentionInfoResponse;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.AttentionPresenter;
import com.youku.app.wanju.presenter.FollowPresenter;
import com.youku.app.wanju.presenter.RedPointPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends SearchFragment implements View.OnClickListener, AttentionRecyclerViewAdapter.OnAttentionListener, PagenateContract.IPagenateView<List<UserInfo>>, PagenateContract.RequestCallBack {

    /**
     * Argument keys read by initIntent; createInstance writes only the uid and type keys, so
     * collectionId is set only when a caller puts this key itself.
     */
    public static final String EXTRA_KEY_ATTENTION_UID = "EXTRA_KEY_ATTENTION_UID";
    public static final String EXTRA_KEY_ATTENTION_TYPE = "EXTRA_KEY_ATTENTION_TYPE";
    public static final String EXTRA_KEY_COLLECTION_ID = "EXTRA_KEY_COLLECTION_ID";

    private AttentionPresenter presenter;
    private FollowPresenter followPresenter;
    private AttentionRecyclerViewAdapter mRecyclerViewAdapter;
    private LinearLayoutManager mRecyclerViewLayoutManager;
    private XRecyclerView attention_recycler;

    /**
     * Selects the data source and the UI rules; it stays 0 when neither the arguments nor
     * setUidAndType supply it.
     */
    private int type;
    private String uid;
    private String collectionId;
    /**
     * Set by searchKeys so that an empty result for a new search still clears the old rows when no
     * refresh is running; onLoadComplete clears it once a result is handled.
     */
    private boolean isFresh;

    @Override
    public void searchKeys(String s) {
        query = s;
        isFresh = true;
        presenter.loadFirstPage(query, type);
        AnalyticsManager.getInstance().sendBtnClick("follow_page", "follow_add_searchclick");
    }

    public int getType() {
        return type;
    }

    /**
     * Writes the fields directly; if this runs before onCreate, any uid or type found in the
     * arguments replaces these values there.
     */
    public void setUidAndType(String uid, int type) {
        this.uid = uid;
        this.type = type;
    }

    /**
     * Both callbacks choose the request key the same way: query for type 15, collectionId for type
     * 16, uid otherwise; onRefresh also hides the empty-state UI before reloading page one.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            hideNothingUI();
            if (type == 15) {
                presenter.loadFirstPage(query, type);
            } else if (type == 16) {
                presenter.loadFirstPage(collectionId, type);
            } else {
                presenter.loadFirstPage(uid, type);
            }
        }

        @Override
        public void onLoadMore() {
            if (type == 15) {
                presenter.loadNextPage(query, type);
            } else if (type == 16) {
                presenter.loadNextPage(collectionId, type);
            } else {
                presenter.loadNextPage(uid, type);
            }
        }
    };

    /**
     * Pauses ImageLoader while the user drags and resumes it when scrolling stops; SETTLING
     * changes nothing, so a fling after a drag keeps image loading paused until IDLE.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        private int lastVisibleItem = 0;

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING: // 滑动中状态 1
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    ImageLoader.getInstance().pause();
                    break;

                case RecyclerView.SCROLL_STATE_IDLE: // 滑动静止状态
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    ImageLoader.getInstance().resume();
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING: // 被抛上状态   SCROLL_STATE_SETTLING 2
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    public AttentionFragment() {
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    private Handler uiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        // Used by onActivityCreated to post the delayed first refresh, so onCreate must have run
        // first.
        uiHandler = new Handler();
    }

    private void initIntent() {
        // With no arguments, getArguments returns null and the lookup throws; the catch leaves
        // type at 0 and uid and collectionId null.
        try {
            Bundle bundle = getArguments();
            if (bundle.containsKey(EXTRA_KEY_ATTENTION_TYPE)) {
                type = getArguments().getInt(EXTRA_KEY_ATTENTION_TYPE);
            }
            if (bundle.containsKey(EXTRA_KEY_ATTENTION_UID)) {
                uid = getArguments().getString(EXTRA_KEY_ATTENTION_UID);
            }
            if (bundle.containsKey(EXTRA_KEY_COLLECTION_ID)) {
                collectionId = getArguments().getString(EXTRA_KEY_COLLECTION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null uid or type leaves its key out, so initIntent keeps that field's default; for example
     * createInstance(null, 13) gives type 13 with uid null.
     */
    public static AttentionFragment createInstance(String uid, Integer type) {
        AttentionFragment attentionFragment = new AttentionFragment();
        Bundle argments = new Bundle();
        if (uid != null)
            argments.putString(EXTRA_KEY_ATTENTION_UID, uid);

        if (type != null)
            argments.putInt(EXTRA_KEY_ATTENTION_TYPE, type);

        attentionFragment.setArguments(argments);

        return attentionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attention_page, container, false);

        attention_recycler = (XRecyclerView) rootView.findViewById(R.id.attention_recycler);

        attention_recycler.setHasFixedSize(true);
        attention_recycler.setLoadingMoreEnabled(true);

        // 搜索用户页不能下拉刷新
        if (type == 15) {
            // For type 15, refresh and load-more are switched off and the search hint is shown
            // until a query runs; these calls need attention_recycler, which was just found.
            setCanRefresh(false);
            setCanLoadMore(false);
            showNothingTips(R.string.search_user_tips);
        }

        attention_recycler.setPullRefreshEnabled(true);

        attention_recycler.setRefreshHeader(new ArrowRefreshHeader(getContext()));

        RecyclerView.ItemAnimator defaultItemAnimator = attention_recycler.getItemAnimator();
        // Change animations are turned off when the animator supports it, so notifyItemChanged in
        // callBack redraws a row in place instead of cross-fading it.
        if (defaultItemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) defaultItemAnimator).setSupportsChangeAnimations(false);
        }
        attention_recycler.setLoadingListener(loadingListener);

        mRecyclerViewLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        attention_recycler.setLayoutManager(mRecyclerViewLayoutManager);

        // Starts with an empty list; onLoadComplete fills it later.
        mRecyclerViewAdapter = new AttentionRecyclerViewAdapter(getContext(), new ArrayList<>(), this);
        attention_recycler.setAdapter(mRecyclerViewAdapter);

        attention_recycler.addOnScrollListener(onScrollListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a login started with REQUEST_CODE_LOGIN that returns RESULT_OK with a logged-in
        // user triggers a reload; the follow button that led to the login is not pressed again.
        if (REQUEST_CODE_LOGIN == requestCode) {
            if (Activity.RESULT_OK == resultCode && LoginManager.getInstance().isLogin()) {
                refreshView();
            }
        }
    }

    /**
     * Both setters act on attention_recycler and must not be called before onCreateView.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        attention_recycler.setCanLoadMore(canLoadMore);
    }

    public void setCanRefresh(boolean canRefresh) {
        attention_recycler.setCanRefresh(canRefresh);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, not in onCreate, so searchKeys or a list callback that runs earlier would
        // find presenter null.
        presenter = new AttentionPresenter(this);
        followPresenter = new FollowPresenter(this);

        // For every type except 15, the first load is started by putting the list into its
        // refreshing state 300 ms later, instead of calling the presenter directly.
        if (type != 15) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attention_recycler.setRefreshing(true);
                }
            }, 300);
        }
    }

    @Override
    public void refreshView() {
        // Does nothing while a refresh is already running, so repeated taps or a login result
        // during loading start nothing new.
        if (!attention_recycler.isLoadingRefresh()) {
            hideNothingUI();
            attention_recycler.setRefreshing(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (R.id.tv_no_result_1 == v.getId() || R.id.page_load_fail_layout == v.getId()) {
            refreshView();
        }
    }

    @Override
    public void onAttention(View view) {
        // Both handlers expect the clicked view's tag to hold the row's UserInfo, and both open
        // that user's home page with the uid turned into a string.
        UserInfo userInfo = (UserInfo) view.getTag();
        UCenterHomePageActivity.launch(getActivity(), userInfo.uid + "");
    }

    @Override
    public void onClickHead(View view) {
        UserInfo userInfo = (UserInfo) view.getTag();
        UCenterHomePageActivity.launch(getActivity(), userInfo.uid + "");
    }

    private static final int REQUEST_CODE_LOGIN = 291;

    /**
     * Data index of the row whose follow button was pressed last; callBack reads it, so when
     * replies arrive only the most recently pressed row is updated.
     */
    protected int position;

    @Override
    public void onAttentionBtnClick(int position) {
        if (!NetUtil.hasInternet()) {
            ToastUtil.showWarning(R.string.no_network_tips);
            return;
        }

        // Stored before the request so callBack can find the row again.
        this.position = position;
        UserInfo userInfo = (UserInfo) mRecyclerViewAdapter.getData().get(position);

        if (LoginManager.getInstance().isLogin()) {
            UserInfo meInfo = LoginManager.getInstance().getUserInfo();
            // Pressing on your own profile only shows a warning. follow_status 0 sends request 10,
            // and status 1 or 2 sends request 11; any other status sends nothing. Each request
            // shows a progress bar that callBack dismisses.
            if (meInfo != null && meInfo.uid.equals(userInfo.uid)) {
                ToastUtil.showWarning(R.string.attention_myself_tips);
            } else if (userInfo.follow_status == 0) {
                ProgressBarManager.getInstance().show(getActivity());
                followPresenter.load(userInfo.uid + "", 10);
                AnalyticsManager.getInstance().sendBtnClick("personal_page", "personalpage_followbuttonclick");
            } else if (userInfo.follow_status == 1 || userInfo.follow_status == 2) {
                ProgressBarManager.getInstance().show(getActivity());
                followPresenter.load(userInfo.uid + "", 11);
                AnalyticsManager.getInstance().sendBtnClick("personal_page", "personalpage_unfollowbuttonclick");
            }
        } else {
            // When not logged in, login is opened for a result that onActivityResult handles.
            LoginRegisterActivity.launch(AttentionFragment.this, REQUEST_CODE_LOGIN);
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

    private String query;

    /**
     * The current rows are dropped first, the page info is stored on the presenter, and the list
     * then goes through onLoadComplete. Load more is enabled when total is at least page_size:
     * total 20 with page_size 20 enables it, while total 5 does not.
     */
    public void onLoadSearchData(String val, AttentionInfoResponse attentionInfoResponse) {
        query = val;
        if (mRecyclerViewAdapter != null && mRecyclerViewAdapter.getData() != null) {
            mRecyclerViewAdapter.getData().clear();
        }

        if (attentionInfoResponse != null) {
            PageInfo pageInfo = attentionInfoResponse.page_info;
            if (pageInfo != null) {
                // isLoaded is set only when StringUtil.isNull does not flag the returned list.
                if (!StringUtil.isNull(attentionInfoResponse.attentionInfoList)) {
                    pageInfo.isLoaded = true;
                }

                if (pageInfo != null && pageInfo.total >= pageInfo.page_size) {
                    attention_recycler.setCanLoadMore(true);
                }

                presenter.setPageInfo(pageInfo);
            }
            onLoadComplete(attentionInfoResponse.attentionInfoList, null);
        } else {
            onLoadComplete(null, null);
        }
    }

    @Override
    public void onLoadComplete(List<UserInfo> userInfoList, Throwable error) {
        // Returns early when detached or finishing, which also leaves the progress bar and the
        // list's loading state as they are.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (ProgressBarManager.getInstance().isShowing()) {
            ProgressBarManager.getInstance().dismiss();
        }

        if (userInfoList != null && userInfoList.size() > 0){
            isFresh = false;
            hideNothingUI();
            if(mRecyclerViewAdapter == null){
                mRecyclerViewAdapter = new AttentionRecyclerViewAdapter(getContext(), userInfoList, this);
                attention_recycler.setAdapter(mRecyclerViewAdapter);
            } else {
                // A load-more appends rows, and any other load replaces them all; the red point is
                // cleared only on a replace, when the fragment is visible to the user and type is
                // 13.
                if(attention_recycler.isLoadingMore()){
                    mRecyclerViewAdapter.notifyDataSetInserted(userInfoList);
                } else {
                    mRecyclerViewAdapter.setDatas(userInfoList);
                    mRecyclerViewAdapter.notifyDataSetChanged();

                    // 清除关注小红点
                    if(getUserVisibleHint() && type == 13)
                        RedPointPresenter.getInstance(YoukuApplication.getInstance().getDiskLruCacheManager()).cleanRedPoint(2000);
                }
            }

            if (getActivity() instanceof UCenterHomePageActivity) {
                ((UCenterHomePageActivity) getActivity()).setNavigationTitle(type, presenter.pageInfo.total);
            }
        } else{
            // Empty or null result. Rows are cleared when a refresh is running, the list is
            // already empty, or a new search set isFresh; a null list with no network shows the
            // no-connection UI, and otherwise the empty UI appears, plus the search hint for type
            // 15.
            if (attention_recycler.isLoadingRefresh()
                    || mRecyclerViewAdapter.getItemCount() == 0
                    || isFresh) {
                isFresh = false;
                mRecyclerViewAdapter.setDatas(new ArrayList<>());
                mRecyclerViewAdapter.notifyDataSetChanged();

                if (userInfoList == null && !NetUtil.hasInternet(getActivity())) {
                    showNoConnectUI();
                } else {
                    showNothingUI();
                    if (type == 15) {
                        showNothingTips(R.string.search_user_tips);
                    }
                }

            } else {
                // Otherwise a load-more came back empty. The no-more footer appears when total is
                // 0 or at least page_size: total 40 with page_size 20 shows it, while total 10
                // does not.
                if (presenter.pageInfo.total == 0 || presenter.pageInfo.total >= presenter.pageInfo.page_size) {
                    attention_recycler.showNoMoreState();
                }
            }

            if (getActivity() instanceof UCenterHomePageActivity) {
                ((UCenterHomePageActivity) getActivity()).setNavigationTitle(type, presenter.pageInfo.total);
            }
        }

        // Reached after every handled result, ending the recycler's refresh or load-more state.
        toggleLoadingLayout(false);
        attention_recycler.onLoadComplete();
    }

    @Override
    public void callBack(int index, int errCode, Object result) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (ProgressBarManager.getInstance().isShowing()) {
            ProgressBarManager.getInstance().dismiss();
        }
        if (index == 10) {
            if (errCode == 0) {
                UserInfo userInfo = (UserInfo) mRecyclerViewAdapter.getData().get(position);
                userInfo.follow_status = (Integer) result;
                mRecyclerViewAdapter.notifyItemChanged(position + 1, userInfo);

                ToastUtil.showToast(getString(R.string.add_attention_success));
            } else {
                if (!StringUtil.isEmpty(result)) {
                    ToastUtil.showError(result.toString());
                } else {
                    ToastUtil.showError(getString(R.string.add_attention_fail));
                }
            }

        } else if (index == 11) {
            if (errCode == 0) {
                UserInfo userInfo = (UserInfo) mRecyclerViewAdapter.getData().get(position);
                userInfo.follow_status = 0;
                mRecyclerViewAdapter.notifyItemChanged(position + 1, userInfo);

                ToastUtil.showToast(getString(R.string.cancel_attention_success));
            } else {
                if (!StringUtil.isEmpty(result)) {
                    ToastUtil.showError(result.toString());
                } else {
                    ToastUtil.showError(getString(R.string.cancel_attention_fail));
                }
            }

        }
    }

}
