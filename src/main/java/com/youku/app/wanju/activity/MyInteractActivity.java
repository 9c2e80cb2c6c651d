/*
 * Lists the user's interactions of one kind, passed as an intent extra, in a pull-to-refresh list
 * with paging. onCreate reads the kind and sets the title, then builds the list with an empty
 * adapter, then creates the InteractPresenter and puts the list into its refreshing state after
 * 300 ms. onRefresh and onLoadMore ask the presenter for the first or next page, and the presenter
 * answers through onLoadComplete. That callback replaces or appends rows, or shows an empty or
 * no-connection panel whose taps retry. A full first-page load also clears the matching red-point
 * badge.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.adapter.InteractRecyclerViewAdapter;
import com.youku.app.wanju.db.model.LiteUser;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.presenter.InteractPresenter;
import com.youku.app.wanju.presenter.RedPointPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyInteractActivity extends BaseToolsActivity implements View.OnClickListener, InteractRecyclerViewAdapter.OnInteractListener, PagenateContract.IPagenateView<List<VideoInfo>> {
    /**
     * The type travels as the INTERACT_TYPE extra. A context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK to start one.
     */
    public static void launch(Context activity, int type) {
        Intent intent = new Intent(activity, MyInteractActivity.class);
        intent.putExtra("INTERACT_TYPE", type);
        if (!(activity instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    /**
     * Read once in initHandle and used to choose the title, build the adapter, request pages and
     * pick the red-point code.
     */
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucenter_interact_page);
        initHandle();
        initView();
        initData();
    }

    private TextView interact_title;
    /**
     * A missing extra falls back to 2. Any value outside 1 to 3 leaves the title as the layout
     * defines it.
     */
    private void initHandle() {
        // 1 = praised, 2 = comments, 3 = mentions
        type = getIntent().getIntExtra("INTERACT_TYPE", 2);
        interact_title = (TextView) findViewById(R.id.interact_title);
        switch (type) {
            case 1:
                interact_title.setText(R.string.mine_item_praised_count);
                break;
            case 2:
                interact_title.setText(R.string.mine_item_comments_count);
                break;
            case 3:
                interact_title.setText(R.string.mine_item_settin_art_me);
                break;
        }
    }

    private Handler uiHandler;
    /**
     * The presenter is created here, after initView has registered the loading listener that uses
     * it. The delay lets the list lay out before it is set refreshing.
     */
    private void initData() {
        uiHandler = new Handler();
        presenter = new InteractPresenter(this);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                works_recycleview.setRefreshing(true);
            }
        }, 300);
    }

    private LinearLayoutManager mRecyclerViewLayoutManager;
    private InteractRecyclerViewAdapter mRecyclerViewAdapter;
    protected View page_load_fail_layout;
    private XRecyclerView works_recycleview;
    protected ImageView error_img;
    protected TextView page_fail_text_tips;
    protected TextView page_fail_text_sub_tips;
    /**
     * Must run after initHandle because the adapter is built with type. The adapter starts empty
     * and is filled by onLoadComplete.
     */
    private void initView() {
        page_load_fail_layout = findViewById(R.id.page_load_fail_layout);
        page_fail_text_sub_tips = (TextView) findViewById(R.id.page_fail_text_sub_tips);
        error_img = (ImageView) findViewById(R.id.page_fail_error_img);
        page_fail_text_tips = (TextView) findViewById(R.id.page_fail_text_tips);
        works_recycleview = (XRecyclerView) findViewById(R.id.Interact_recycler);
        page_load_fail_layout.setOnClickListener(this);
        page_fail_text_sub_tips.setOnClickListener(this);
        works_recycleview.setHasFixedSize(true);
        works_recycleview.setLoadingMoreEnabled(true);
        works_recycleview.setPullRefreshEnabled(true);
        works_recycleview.setRefreshHeader(new ArrowRefreshHeader(this));
        // With change animations off, notifyDataSetChanged redraws rows in place instead of
        // cross-fading them.
        RecyclerView.ItemAnimator animator = works_recycleview.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        works_recycleview.setLoadingListener(loadingListener);

        mRecyclerViewLayoutManager = new WrapContentLinearLayoutManager(this);
        works_recycleview.setLayoutManager(mRecyclerViewLayoutManager);
        mRecyclerViewAdapter = new InteractRecyclerViewAdapter(MyInteractActivity.this, new ArrayList<VideoInfo>(), type, this);
        works_recycleview.setAdapter(mRecyclerViewAdapter);
        works_recycleview.addOnScrollListener(onScrollListener);
    }

    /**
     * Refresh hides any failure panel before requesting page one. Load-more asks for the next page
     * of the same type.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            page_load_fail_layout.setVisibility(View.GONE);
            presenter.loadFirstPage(type);
        }

        @Override
        public void onLoadMore() {
            presenter.loadNextPage(type);
        }
    };

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        private int lastVisibleItem = 0;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d("BASE","onScrollStateChanged.SCROLL_STATE_IDLE");
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING://滚动开始
                    Logger.d("BASE","onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    ImageLoader.getInstance().pause();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d("BASE","onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onViewClick(View view) {
        if (R.id.mine_item_setting_back == view.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the failure panel or its retry text restarts the refresh, unless one is already
        // running.
        if (R.id.page_fail_text_sub_tips == v.getId() || R.id.page_load_fail_layout == v.getId()) {
            if (!works_recycleview.isLoadingRefresh()) {
                page_load_fail_layout.setVisibility(View.GONE);
                works_recycleview.setRefreshing(true);
            }
        }
    }

    @Override
    public void onMenuClick(View v) {
    }

    /**
     * Maps the type to a red-point code: 1 gives 3000, 2 gives 3001, 3 gives 3002, and any other
     * value gives 0.
     */
    private void cleanRedPoint() {
        int redPointType = 0;
        if (2 == type) {
            redPointType = 3001;
        }else if (1 == type) {
            redPointType = 3000;
        }else if (3 == type) {
            redPointType = 3002;
        }
        RedPointPresenter.getInstance(YoukuApplication.getInstance().getDiskLruCacheManager()).cleanRedPoint(redPointType);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onLoadComplete(List<VideoInfo> result, Throwable ex) {
        if (!isFinishing()) {
            if (result != null && result.size() > 0) {
                if (mRecyclerViewAdapter == null) {
                    mRecyclerViewAdapter = new InteractRecyclerViewAdapter(MyInteractActivity.this, result, type, this);
                    works_recycleview.setAdapter(mRecyclerViewAdapter);
                } else {
                    // Load-more results are appended. A refresh replaces the rows and clears the
                    // red point, since the first page has now been seen.
                    if (works_recycleview.isLoadingMore()) {
                        mRecyclerViewAdapter.notifyDataSetInserted(result);
                    } else {
                        cleanRedPoint();
                        mRecyclerViewAdapter.setDatas(result);
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // An empty refresh clears the list and shows the failure panel. Only a null result
                // with no exception is treated as no connection; an empty list or an error shows
                // the blank-state panel.
                if (works_recycleview.isLoadingRefresh()) {
                    mRecyclerViewAdapter.setDatas(new ArrayList<VideoInfo>());
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    page_load_fail_layout.setVisibility(View.VISIBLE);
                    // For example, a null result with a null ex shows no-connection, while an
                    // empty list shows blank.
                    if (result != null || ex != null) {
                        showNothingUI();
                    } else {
                        showNoConnectUI();
                    }
                } else if(null == mRecyclerViewAdapter || mRecyclerViewAdapter.getItemCount() == 0) {
                    page_load_fail_layout.setVisibility(View.VISIBLE);
                    if (result != null || ex != null) {
                        showNothingUI();
                    } else {
                        showNoConnectUI();
                    }
                } else if (presenter.pageInfo.total >= presenter.pageInfo.page_size) {
                    works_recycleview.showNoMoreState();
                }
            }

            works_recycleview.onLoadComplete();
        }
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    private InteractPresenter presenter;
    @Override
    public void onInteractClick(View view) {
        VideoInfo videoInfo = (VideoInfo) view.getTag();
        if (null != videoInfo) {
            if (TextUtils.isEmpty(videoInfo.comment_id) || TextUtils.equals("0", videoInfo.comment_id)) {
                if (null != videoInfo.comment_msg) {
                    VideoDetailsActivity.launch(this, videoInfo, videoInfo.comment_msg.getId());
                } else {
                    VideoDetailsActivity.launch(this, videoInfo);
                }
            }else {
                try {
                    // For example, "12345" opens the details at comment 12345. A value that is not
                    // a number is swallowed and nothing opens.
                    long comment_id = Long.parseLong(videoInfo.comment_id);
                    VideoDetailsActivity.launch(this, videoInfo, comment_id);
                }catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onInteractHeadClick(View view) {
        LiteUser liteUser = (LiteUser) view.getTag();
        if (null != liteUser) {
            // The tag holds the LiteUser. Its numeric id is passed to the home page as a string.
            UCenterHomePageActivity.launch(this, String.valueOf(liteUser.getId()));
        }
    }

    /**
     * Shows the retry text, which is clickable, alongside the no-connection image.
     */
    protected void showNoConnectUI() {
        error_img.setImageResource(R.drawable.img_noconnect);
        page_fail_text_tips.setText(R.string.net_error_tips);
        page_fail_text_sub_tips.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the retry text, though the whole panel still retries when tapped.
     */
    protected void showNothingUI() {
        error_img.setImageResource(R.drawable.img_blank);
        page_fail_text_tips.setText(R.string.black_text_tips);
        page_fail_text_sub_tips.setVisibility(View.GONE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
