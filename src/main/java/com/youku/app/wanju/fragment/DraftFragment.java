/*
 * Shows drafts in a swipeable vertical list within an EditableFragment. onCreateView inflates the
 * layout, fills the inherited rootView and xRecyclerView fields, and configures the list with
 * load-more on, pull-to-refresh off, a linear layout, an adapter that starts empty and a swipe
 * helper. The click listener does nothing, and the base-class editing hooks (page adapter,
 * removal, delete views, refresh, back press) return null or false or do nothing.
 */
package com.youku.app.wanju.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.DraftRecyclerViewAdapter;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.swipopenhelper.SwipeOpenItemTouchHelper;

import java.util.ArrayList;
import java.util.List;

public class DraftFragment extends EditableFragment {
    private View mEmptyView; // 空數據view
    private DraftRecyclerViewAdapter mAdapter;

    /**
     * Passed to the adapter in onCreateView; all three handlers receive the row position.
     */
    private DraftRecyclerViewAdapter.OnItemClickListener mOnItemClickListener = new DraftRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {

        }

        @Override
        public void onCheckClick(int position) {

        }

        @Override
        public void onDelClick(int position) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set here because getPageLoadFailLayout looks views up in it, so that
        // method only works after onCreateView has run.
        rootView = inflater.inflate(R.layout.fragment_videos_layout, container, false);
        // The same view getPageLoadFailLayout returns, both found by page_load_fail_layout.
        mEmptyView = rootView.findViewById(R.id.page_load_fail_layout);
        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.hot_videos_recycleview);
        xRecyclerView.setHasFixedSize(true);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setCanRefresh(false);
        xRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));
        // With change animations off, notifyItemChanged rebinds the row in place instead of
        // cross-fading old and new content.
        RecyclerView.ItemAnimator animator = xRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list, and nothing in this class adds items to it.
        mAdapter = new DraftRecyclerViewAdapter(getContext(), new ArrayList<>());
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        xRecyclerView.setAdapter(mAdapter);

        // Rows swipe toward the START edge (left in left-to-right layouts) to open; the list is
        // then marked swipeable on the XRecyclerView side as well.
        SwipeOpenItemTouchHelper mHelper = new SwipeOpenItemTouchHelper(
                new SwipeOpenItemTouchHelper.SimpleCallback(
                        ItemTouchHelper.START
                )
        );
        mHelper.attachToRecyclerView(xRecyclerView);
        xRecyclerView.setSwipeable(true);

        return rootView;
    }

    @Override
    protected ARecycleViewAdapter getPageAdapter() {
        return null;
    }

    @Override
    protected void onDataListRemoved(List checkedList) {

    }

    @Override
    protected View getDeleteView() {
        return null;
    }

    @Override
    protected TextView getDeleteTextView() {
        return null;
    }

    @Override
    public void refreshView() {

    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
