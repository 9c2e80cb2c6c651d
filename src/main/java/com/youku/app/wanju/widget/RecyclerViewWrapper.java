/*
 * Wraps an XRecyclerView and a shared failure panel in one FrameLayout, so a screen can switch
 * between its list and an empty or no-network message. init inflates the layout and sets up the
 * list with pull-to-refresh on, load-more off, an ArrowRefreshHeader and a vertical
 * LinearLayoutManager; the panel starts hidden. Most public methods pass straight through to the
 * XRecyclerView. Tapping the panel or its reload text hides the panel and starts a refresh, but
 * only when refreshing is allowed.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.app.wanju.R;

/**
 * <p>
 * 列表基础框
 * </p>
 */
public class RecyclerViewWrapper extends FrameLayout implements View.OnClickListener {

	private XRecyclerView mRecyclerView;
	private View mViewFail;
	private ImageView mViewError;
	private TextView mViewErrorTips, mViewErrorSubTips;

	public RecyclerViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RecyclerViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecyclerViewWrapper(Context context) {
		super(context);
		init();
	}

	/**
	 * 获取实例时调用
	 */
	private void init() {

		// 填充布局
		View.inflate(getContext(), R.layout.view_recyclerview_wrapper, this);

		// 初始化列表
		mRecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerview);
		// Tells RecyclerView that adapter content changes never change its own size, so it need
		// not request a new layout of itself for them.
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLoadingMoreEnabled(false);
		mRecyclerView.setPullRefreshEnabled(true);
		// headerView
		mRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// 初始化失败页面
		mViewFail = findViewById(R.id.view_fail);
		mViewError = (ImageView) mViewFail.findViewById(R.id.page_fail_error_img);
		mViewErrorTips = (TextView) mViewFail.findViewById(R.id.page_fail_text_tips);
		mViewErrorSubTips = (TextView) mViewFail.findViewById(R.id.page_fail_text_sub_tips);
		mViewFail.setVisibility(View.GONE);
		// Both the whole panel and the reload text route to onClick, which retries.
		mViewFail.setOnClickListener(this);
		mViewErrorSubTips.setOnClickListener(this);
	}

	// 以下三个方法不做处理
	public void setEmptyView(View emptyView) {
	}

	public void setErrorView(View errorView) {
	}

	public void setNoNetView(View noNetView) {
	}

	/**
	 * 加载失败，隐藏
	 */
	public void hideFailView() {
		mViewFail.setVisibility(View.GONE);
	}

	/**
	 * 主数据请求无内容时调用
	 */
	public void showEmptyView() {
		// The empty state reuses the failure panel with the blank image and text and hides the
		// reload text; tapping the panel still reaches onClick.
		mViewFail.setVisibility(View.VISIBLE);
		if (mViewError != null) {
			mViewError.setImageResource(R.drawable.img_blank);
		}
		mViewErrorTips.setText(R.string.black_text_tips);
		mViewErrorSubTips.setVisibility(GONE);
	}

	/**
	 * 主数据加载错误调用
	 */
	public void showErrorView() {
		// Load errors show the same no-network image, text and reload prompt.
		showNoNetView();
	}

	/**
	 * 请求网络错误情况.
	 */
	public void showNoNetView() {
		mViewFail.setVisibility(View.VISIBLE);
		mViewError.setImageResource(R.drawable.img_noconnect);
		mViewErrorTips.setText(R.string.net_error_tips);
		// The reload text is set and shown again here because showEmptyView hides it.
		mViewErrorSubTips.setText(R.string.black_page_reload);
		mViewErrorSubTips.setVisibility(View.VISIBLE);
	}

	/**
	 * 下拉刷新完成
	 */
	public void onLoadComplete() {
		mRecyclerView.onLoadComplete();
	}

	/**
	 * 加载更多完成
	 */
	public void loadMoreComplete() {
		mRecyclerView.loadMoreComplete();
	}

	/**
	 * 没有数据
	 */
	public void setNoMore(boolean isNoMore) {
		mRecyclerView.setNoMore(isNoMore);
	}

	/**
	 * 重置loadingmore标志位
	 */
	public void reset() {
		mRecyclerView.reset();
	}

	/**
	 * 显示没有更多文字布局
	 */
	public void showNoMoreState() {
		mRecyclerView.showNoMoreState();
	}

	/**
	 * 刷新完成
	 */
	public void refreshComplete() {
		mRecyclerView.refreshComplete();
	}

	/**
	 * 设置下拉刷新头
	 */
	public void setRefreshHeader(BaseRefreshHeader refreshHeader) {
		mRecyclerView.setRefreshHeader(refreshHeader);
	}

	/**
	 * 设置是否下拉刷新
	 */
	public void setPullRefreshEnabled(boolean enabled) {
		mRecyclerView.setPullRefreshEnabled(enabled);
	}

	/**
	 * 设置是否加载更多
	 */
	public void setLoadingMoreEnabled(boolean enabled) {
		mRecyclerView.setLoadingMoreEnabled(enabled);
	}

	/**
	 * 设置是否可滑动
	 */
	public void setSwipeable(boolean iSwipeable) {
		mRecyclerView.setSwipeable(iSwipeable);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		mRecyclerView.setAdapter(adapter);
	}

	public int getFirstVisibiPosition() {
		return mRecyclerView.getFirstVisibiPosition();
	}

	public void setLoadingListener(XRecyclerView.LoadingListener loadingListener) {
		mRecyclerView.setLoadingListener(loadingListener);
	}

	public void setRefreshing(boolean refreshing) {
		mRecyclerView.setRefreshing(refreshing);
	}

	public boolean isLoadingMore() {
		return mRecyclerView.isLoadingMore();
	}

	public boolean isLoadingRefresh() {
		return mRecyclerView.isLoadingRefresh();
	}

	public void setCanRefresh(boolean canRefresh) {
		mRecyclerView.setCanRefresh(canRefresh);
	}

	public boolean isCanRefresh() {
		return mRecyclerView.isCanRefresh();
	}

	public void setCanLoadMore(boolean canLoadmMore) {
		mRecyclerView.setCanLoadMore(canLoadmMore);
	}

	public boolean isCanLoadMore() {
		return mRecyclerView.isCanLoadMore();
	}

	@Override
	public void onClick(View v) {
		// 点击重试,刷新列表
		if (mRecyclerView.isCanRefresh()) {
			hideFailView();
			// The panel is hidden before the list is told to refresh, so the list is visible while
			// it loads.
			mRecyclerView.setRefreshing(true);
		}
	}

}
