/*
 * A RecyclerView that puts the caller's adapter inside WrapAdapter, which adds a pull-to-refresh
 * header as row 0 and, while mFootView is set, a load-more footer as the last row. Touch events
 * drive the header through onMove and releaseAction and call LoadingListener.onRefresh. A scroll
 * that comes to rest at the last data item calls onLoadMore. The caller ends these with
 * refreshComplete, loadMoreComplete, onLoadComplete or setNoMore. The isLoadingRefresh and
 * isLoadingMore flags block a second trigger until then. mDataObserver forwards the wrapped
 * adapter's changes and switches an optional empty view.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XRecyclerView extends RecyclerView {

    /**
     * Both row types are negative. If a wrapped adapter returned either value, its rows would be
     * built as the header or the footer.
     */
    private static final int TYPE_REFRESH_HEADER = -10001;
    private static final int TYPE_FOOTER = -10002;
    /**
     * Finger travel is divided by this before it reaches the header, so a 100 px drag grows the
     * header by 50 px.
     */
    private static final float DRAG_RATE = 2f;

    /**
     * Default is ArrowRefreshHeader. isOnTop also reads this view's position to tell whether the
     * list is at its start.
     */
    private BaseRefreshHeader mRefreshHeader;
    /**
     * Null after removeFooterView. The wrapper then adds one row instead of two, and every footer
     * use checks for null.
     */
    private LoadingMoreFooter mFootView;
    private WrapAdapter mWrapAdapter;
    private View mEmptyView;
    private LoadingListener mLoadingListener;

    /**
     * Checked by both setRefreshing and touch handling. canRefresh below is checked only by touch
     * handling.
     */
    private boolean pullRefreshEnabled = true;
    /**
     * When false, onScrollStateChanged never starts loading, and setNoMore leaves the footer
     * collapsed.
     */
    private boolean loadingMoreEnabled = true;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean swipeable;
    /**
     * True from the start of a refresh until refreshComplete. While it is true, neither a pull nor
     * the end of the list starts anything.
     */
    private boolean isLoadingRefresh;
    private boolean isLoadingMore;
    private boolean isNoMore;
    /**
     * -1 means no gesture is being tracked. It is set on down and cleared on up or cancel.
     */
    private float mLastY = -1;

    /**
     * The refresh header is row 0 and the load-more footer the last row. The wrapped adapters
     * already report their changes in these list positions (their own index + 1), so positions are
     * passed on unchanged.
     */
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // A full reload can change the count, so the empty view is checked again. Range
            // changes keep the count and skip the check.
            mWrapAdapter.notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The header and footer exist from construction, so setState, startRefreshing and the touch
     * code work before an adapter is set.
     */
    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new ArrowRefreshHeader(context);
        mFootView = new LoadingMoreFooter(context);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * onCreateViewHolder wraps whichever header the field holds when the header row's holder is
     * built. A header set after that row exists is not what the list shows, though isOnTop and the
     * touch code switch to it.
     */
    public void setRefreshHeader(BaseRefreshHeader refreshHeader) {
        mRefreshHeader = refreshHeader;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // COMPLETE collapses the footer to zero height.
        if (!enabled && mFootView != null) {
            mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    /**
     * Whether a pull may start a refresh right now. setRefreshing(true) works either way.
     */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public boolean isCanRefresh() {
        return canRefresh;
    }

    /**
     * Whether reaching the end may start loading more right now.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    /**
     * Rows open sideways through an attached SwipeOpenItemTouchHelper only while this is on.
     */
    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    public void removeFooterView() {
        // No member here gives the footer back, so the list keeps one extra row, the header, from
        // now on.
        mFootView = null;
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        // Applies right away if an adapter is already set; otherwise it applies when setAdapter
        // runs.
        checkEmpty();
    }

    public boolean isLoadingRefresh() {
        return isLoadingRefresh;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    /**
     * true shows the header refreshing and calls onRefresh (needs pull refresh enabled and a
     * listener); false cancels a refresh indicator still showing.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // The isLoadingRefresh check keeps a second call from calling onRefresh twice during
            // one refresh.
            if (pullRefreshEnabled && mLoadingListener != null && !isLoadingRefresh) {
                isLoadingRefresh = true;
                mRefreshHeader.startRefreshing();
                mLoadingListener.onRefresh();
            }
        } else if (isLoadingRefresh) {
            refreshComplete();
        }
    }

    public void refreshComplete() {
        isLoadingRefresh = false;
        mRefreshHeader.refreshComplete();
        // A finished refresh clears the no-more state and isLoadingMore, and collapses the footer,
        // so a refreshed list can load pages again.
        setNoMore(false);
    }

    public void loadMoreComplete() {
        // The footer state comes from isNoMore, so calling setNoMore(true) before this leaves "no
        // more" showing.
        isLoadingMore = false;
        if (mFootView != null) {
            mFootView.setState(isNoMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    /**
     * Ends whichever of refresh and load-more is running.
     */
    public void onLoadComplete() {
        // The two checks are independent, so a refresh and a load-more that are both running are
        // both ended.
        if (isLoadingRefresh) {
            refreshComplete();
        }
        if (isLoadingMore) {
            loadMoreComplete();
        }
    }

    /**
     * With no more pages the footer says so and the end of the list loads nothing more.
     */
    public void setNoMore(boolean noMore) {
        isNoMore = noMore;
        isLoadingMore = false;
        if (mFootView != null) {
            // With loading more disabled the footer collapses even when noMore is true, though
            // isNoMore still blocks loading.
            mFootView.setState(noMore && loadingMoreEnabled ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    public void showNoMoreState() {
        setNoMore(true);
    }

    /**
     * Clears the load-more and no-more flags and hides the footer.
     */
    public void reset() {
        setNoMore(false);
    }

    /**
     * Positions are wrapper positions, so the header is 0 and the first data item is 1.
     * GridLayoutManager extends LinearLayoutManager and takes the first branch. A staggered grid
     * reports one position per span, and the smallest is taken: {4, 3} gives 3. Any other manager
     * gives NO_POSITION.
     */
    public int getFirstVisibiPosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            int first = positions[0];
            for (int position : positions) {
                first = Math.min(first, position);
            }
            return first;
        }
        return NO_POSITION;
    }

    /**
     * Like getFirstVisibiPosition, but takes the largest span position: {7, 8} gives 8.
     */
    private int getLastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int last = positions[0];
            for (int position : positions) {
                last = Math.max(last, position);
            }
            return last;
        }
        return NO_POSITION;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters from the previous wrapped adapter, so its later changes no longer reach the
        // new wrapper.
        if (mWrapAdapter != null) {
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        // Registered on the caller's adapter, not the wrapper. The caller's notify calls reach
        // mDataObserver, which relays them to the wrapper the RecyclerView listens to.
        adapter.registerAdapterDataObserver(mDataObserver);
        checkEmpty();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // In a grid the header and footer take a whole row. With 3 spans, position 0 gets 3 and a
        // data position gets 1. This replaces any span lookup set earlier; one set on the manager
        // afterwards replaces this one.
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layout;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mWrapAdapter != null && mWrapAdapter.isHeaderOrFooter(position)
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Only the wrapped adapter's count matters; the header and footer rows are not counted. While
     * it is empty, the list itself is hidden, so no pull can start from it.
     */
    private void checkEmpty() {
        if (mEmptyView != null && mWrapAdapter != null) {
            boolean empty = mWrapAdapter.adapter.getItemCount() == 0;
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Loading more needs a listener, both load-more switches on, a footer row, nothing else
        // loading and the no-more state off.
        if (state == SCROLL_STATE_IDLE && mLoadingListener != null && loadingMoreEnabled && canLoadMore
                && mFootView != null && !isLoadingMore && !isLoadingRefresh && !isNoMore) {
            LayoutManager layoutManager = getLayoutManager();
            // The collapsed footer is never visible, so reaching the last item before it counts.
            if (layoutManager != null && layoutManager.getChildCount() > 0
                    && getLastVisiblePosition() >= layoutManager.getItemCount() - 2
                    && layoutManager.getItemCount() > layoutManager.getChildCount()) {
                // The flag is set before onLoadMore so that a listener which finishes
                // synchronously and calls loadMoreComplete leaves it cleared. With 20 data items
                // and a footer, getItemCount is 22, and a last visible position of 20 (the last
                // item) reaches the threshold.
                isLoadingMore = true;
                mFootView.setState(LoadingMoreFooter.STATE_LOADING);
                mLoadingListener.onLoadMore();
            }
        }
    }

    /**
     * True only when the header row is laid out and its top is not above the list's top, so the
     * list is scrolled to its very start.
     */
    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null && mRefreshHeader.getTop() >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Worked out once per event. A refresh already running makes both the drag and the release
        // do nothing.
        boolean pullable = pullRefreshEnabled && canRefresh && !isLoadingRefresh && mLoadingListener != null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The move may arrive without a down having reached this method. Taking the first
                // move as the baseline gives a delta of 0 instead of a jump.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A drag downward is positive and grows the header; an upward one is negative and
                // shrinks it. Returning false while part of the header shows keeps the same
                // movement from also scrolling the content.
                if (pullable && isOnTop()) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // When releaseAction reports a long enough pull, onRefresh is called and
                // isLoadingRefresh is set. Until the caller ends the refresh with refreshComplete,
                // onLoadComplete or setRefreshing(false), no further pull can start one.
                if (pullable && isOnTop() && mRefreshHeader.releaseAction()) {
                    isLoadingRefresh = true;
                    mLoadingListener.onRefresh();
                }
                break;
        }
        // The up event still reaches the superclass, so flings and scroll state changes go on as
        // usual.
        return super.onTouchEvent(ev);
    }

    /**
     * Row layout: header, then the wrapped items, then the footer. With 5 items and a footer,
     * getItemCount is 7, rows 1 to 5 map to wrapped positions 0 to 4, and row 6 is the footer.
     * Without a footer the count is 6 and row 5 is data.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        boolean isHeaderOrFooter(int position) {
            return position == 0 || (mFootView != null && position == getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + (mFootView != null ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (mFootView != null && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Shifts by one to skip the header row.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Each holder wraps the single shared header or footer view, not a new view.
                return new SimpleViewHolder(mRefreshHeader);
            } else if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(mFootView);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header and footer have nothing to bind; their look changes only through their
            // own state methods.
            if (!isHeaderOrFooter(position)) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder instanceof SimpleViewHolder) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // In a staggered grid the header and footer take every span, as the span lookup
                // does for GridLayoutManager.
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            // Holders made here for the header and footer are not passed to the wrapped adapter,
            // which did not create them.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    /**
     * Marks the header and footer holders, so lifecycle calls can tell them from the wrapped
     * adapter's holders.
     */
    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The footer row. LOADING shows a spinner and text, NOMORE shows text only, and COMPLETE
     * collapses the row to zero height.
     */
    private static class LoadingMoreFooter extends LinearLayout {
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NOMORE = 2;

        private final ProgressBar mProgressBar;
        private final TextView mText;

        LoadingMoreFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // 48 dp row height. The spinner is half of it, 24 dp square, and the text's left
            // padding is a quarter, 12 dp.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            mProgressBar = new ProgressBar(context);
            addView(mProgressBar, new LinearLayout.LayoutParams(height / 2, height / 2));
            mText = new TextView(context);
            mText.setTextColor(Color.GRAY);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mText.setPadding(height / 4, 0, 0, 0);
            addView(mText);
            // Layout params are set before setState, which reads and changes them.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // The footer starts collapsed until loading begins or no-more is shown.
            setState(STATE_COMPLETE);
        }

        void setState(int state) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (state == STATE_COMPLETE) {
                // Collapsed rather than only hidden, so the row takes no room in the list.
                lp.height = 0;
                setVisibility(GONE);
            } else {
                // Restores the 48 dp height that COMPLETE set to zero.
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                setVisibility(VISIBLE);
                mProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
                mText.setText(state == STATE_LOADING ? "正在加载..." : "没有更多了");
            }
            // Setting the params again makes the changed height take effect in layout.
            setLayoutParams(lp);
        }
    }
}
