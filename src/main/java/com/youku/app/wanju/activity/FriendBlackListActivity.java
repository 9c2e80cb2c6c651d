/*
 * Shows the user's blacklist as a paged list with pull-to-refresh and load-more. The loading
 * listener asks BlackListPresenter for the first or next page. onLoadComplete then applies the
 * returned page to the adapter, depending on whether a refresh or a load-more was under way, or
 * shows the failure layout. Blacklist add and remove results arrive in callBack, which passes them
 * to the adapter and shows a toast. The presenter is created before initView because the adapter
 * is constructed with it.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.BlackListRecyclerViewAdapter;
import com.youku.app.wanju.db.model.BlackUser;
import com.youku.app.wanju.presenter.BlackListPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单列表
 */

public class FriendBlackListActivity extends BaseToolsActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PagenateContract.RequestCallBack, PagenateContract.IPagenateView<List<BlackUser>> {
    private TextView page_fail_text_sub_tips;
    private View page_load_fail_layout;
    private Handler uiHandler;
    private XRecyclerView blackRecyclerView;
    private BlackListRecyclerViewAdapter mRecyclerViewAdapter;
    private BlackListPresenter mBlacklistPresenter;
    private ImageView mine_item_setting_back;
    private LinearLayoutManager mRecyclerViewLayoutManager;


    /**
     * Starting an activity from a Context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
     * The flag is therefore added only in that case, for example when an Application or Service
     * context is passed.
     */
    public static void launch(Context activity) {
        Intent intent = new Intent(activity, FriendBlackListActivity.class);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_blacklist);
        mBlacklistPresenter = new BlackListPresenter(this, this);
        initView();
        uiHandler = new Handler();
        // The first refresh is started 300 ms after creation rather than inside onCreate. The
        // check skips it if the list view is missing or the activity began finishing during that
        // delay.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (blackRecyclerView != null && !FriendBlackListActivity.this.isFinishing()) {
                    blackRecyclerView.setRefreshing(true);
                }
            }
        }, 300);
    }


    private void initView() {
        mine_item_setting_back = (ImageView) findViewById(R.id.mine_item_setting_back);
        mine_item_setting_back.setOnClickListener(this);
        page_load_fail_layout = findViewById(R.id.page_load_fail_layout);
        page_fail_text_sub_tips = (TextView) findViewById(R.id.page_fail_text_sub_tips);
        blackRecyclerView = (XRecyclerView) findViewById(R.id.black_recycleview);
        page_fail_text_sub_tips.setOnClickListener(this);
        blackRecyclerView.setHasFixedSize(true);
        blackRecyclerView.setLoadingMoreEnabled(true);
        blackRecyclerView.setPullRefreshEnabled(true);
        blackRecyclerView.setCanLoadMore(true);
        blackRecyclerView.setCanRefresh(true);

        //设置头部
        blackRecyclerView.setRefreshHeader(new ArrowRefreshHeader(this));
        RecyclerView.ItemAnimator animator = blackRecyclerView.getItemAnimator();
        // Turning off change animations stops the default item animator from cross-fading a row
        // each time it is changed in place.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        blackRecyclerView.setLoadingListener(loadingListener);
        mRecyclerViewLayoutManager = new WrapContentLinearLayoutManager(this);
        blackRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        blackRecyclerView.addOnScrollListener(onScrollListener);
        // The adapter starts with an empty list so the list can be drawn before any page arrives;
        // onLoadComplete later fills or replaces its data.
        mRecyclerViewAdapter = new BlackListRecyclerViewAdapter(this, new ArrayList<BlackUser>(), mBlacklistPresenter);
        mRecyclerViewAdapter.setOnItemClickListener(this);
        blackRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    public void refreshView() {
        // Skipped while a refresh is already running, so repeated taps on the failure tip cannot
        // start a second refresh on top of the first.
        if (!blackRecyclerView.isLoadingRefresh()) {
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.getItemCount();
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            blackRecyclerView.setRefreshing(true);
        }
    }


    /**
     * 上拉加载下拉刷新listener
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        // The failure layout is hidden before the first page is requested so a retry does not
        // leave the old error showing. onLoadComplete shows it again if the page comes back empty.
        @Override
        public void onRefresh() {
            //refresh data here
            page_load_fail_layout.setVisibility(View.GONE);
            mBlacklistPresenter.loadFirstPage();
        }

        @Override
        public void onLoadMore() {
            //load more data here
            mBlacklistPresenter.loadNextPage();
        }
    };

    /**
     * 滚动时图片加载不同状态
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        // Image loading is paused while the user drags the list and resumed only when it comes to
        // rest. SETTLING changes nothing, so a drag that turns into a fling keeps loading paused
        // until the list stops.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d("BASE", "onScrollStateChanged.SCROLL_STATE_IDLE");
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Logger.d("BASE", "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    ImageLoader.getInstance().pause();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d("BASE", "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.page_fail_text_sub_tips == id) {
            refreshView();
        } else if (id == R.id.mine_item_setting_back) {
            this.onBackPressed();
        }
    }

    @Override
    public void onMenuClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * When data is non-empty and there is no adapter, one is created from the data. During a
     * load-more the page is appended. Otherwise, as on a refresh, the adapter's data is replaced
     * only when StringUtil.equals finds it differs, so an unchanged list is not redrawn. When data
     * is null or empty, a refresh shows the failure layout; a load-more with rows already listed
     * shows the no-more footer; an empty list shows the failure layout. The error argument is not
     * read, so a failed request is handled like an empty page.
     */
    @Override
    public void onLoadComplete(List<BlackUser> data, Throwable error) {
        if (!this.isFinishing()) {
            if (data != null && data.size() > 0) {//请求到数据
                if (mRecyclerViewAdapter == null) {
                    mRecyclerViewAdapter = new BlackListRecyclerViewAdapter(FriendBlackListActivity.this, data, mBlacklistPresenter);
                    mRecyclerViewAdapter.setOnItemClickListener(FriendBlackListActivity.this);
                    blackRecyclerView.setAdapter(mRecyclerViewAdapter);
                } else {
                    if (blackRecyclerView.isLoadingMore()) {
                        mRecyclerViewAdapter.notifyDataSetInserted(data);
                    } else {
                        if (!StringUtil.equals(data, mRecyclerViewAdapter.getData())) {
                            mRecyclerViewAdapter.setDatas(data);
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {//没有请求到数据
                if (blackRecyclerView.isLoadingRefresh()) {//刷新数据
                    page_load_fail_layout.setVisibility(View.VISIBLE);
                } else {
                    if (mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() != 0) {
                        blackRecyclerView.showNoMoreState();
                    } else {
                        page_load_fail_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Runs for each outcome while the activity is not finishing. It ends the refresh or
            // load-more state that the checks above read.
            blackRecyclerView.onLoadComplete();
        }
    }

    /**
     * The object is cast to String as the affected user id, so any other type raises
     * ClassCastException. Code 0 means success, and per the toasts, action 1 adds a user to the
     * blacklist and action 2 removes one. The list and its layout manager go to the adapter's
     * success or failure update. Any other action still updates the adapter but shows no toast.
     */
    @Override
    public void callBack(int action, int code, Object object) {
        String uid = (String) object;
        if (code == 0) {//success
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.successUpdateBlacklist(uid, action, blackRecyclerView, mRecyclerViewLayoutManager);
            }
            if (action == 1) {
                ToastUtil.showToast("加入黑名单成功");
            } else if (action == 2) {
                ToastUtil.showToast("解除黑名单成功");
            }
        } else {
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.failUpdateBlacklist(uid, action, blackRecyclerView, mRecyclerViewLayoutManager);
            }
            if (action == 1) {
                ToastUtil.showToast("加入黑名单失败");
            } else if (action == 2) {
                ToastUtil.showToast("解除黑名单失败");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
