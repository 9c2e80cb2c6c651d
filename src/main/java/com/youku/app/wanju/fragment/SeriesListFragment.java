/*
 * Shows a paged grid of Series filtered by selection conditions, with pull-to-refresh, load-more
 * and an edit mode for removing items. Filter arguments (selections, type, tab index) travel in a
 * Bundle and are parsed into the filterParams map in onCreate, onActivityCreated and
 * onViewStateRestored. onRefresh and onLoadMore pass that map to a SeriesPresenter, which is given
 * this fragment as its view, and results are applied in onLoadComplete. Removals go to a
 * RepoPresenter under request code 12 and end in callBack, which broadcasts the removed items on
 * "OBSERVER_KEY_SERIES", the same key onEvent listens to. queryByPrams lets the host swap the
 * filter and schedules a refresh.
 */
package com.youku.app.wanju.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.MyFavoriteActivity;
import com.youku.app.wanju.activity.SeriesDetailsActivity;
import com.youku.app.wanju.adapter.SeriesRecyclerViewAdapter;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.db.model.Series;
import com.youku.app.wanju.presenter.RepoPresenter;
import com.youku.app.wanju.presenter.SeriesPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.DividerItemDecoration;
import com.youku.app.wanju.widget.XItemDecoration;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesListFragment extends EditableFragment implements Requester, XRecyclerView.LoadingListener,
        View.OnClickListener, AdapterView.OnItemClickListener,
        PagenateContract.IPagenateView<List<Series>>, PagenateContract.RequestCallBack, IObserver {

    /**
     * The same three keys serve both the arguments Bundle and the saved-state Bundle, so
     * parseArguments can read either one.
     */
    private static final String EXTRA_PARAMS_FILTER = "EXTRA_PARAMS_FILTER";
    private static final String EXTRA_PARAMS_TYPE = "EXTRA_PARAMS_TYPE";
    private static final String EXTRA_PARAMS_POSITION = "EXTRA_PARAMS_POSITION";

    /**
     * Tab index used by the one-argument factory and setArguments; it is stored under
     * EXTRA_PARAMS_POSITION and read into tabIndex.
     */
    public static final int TAB_POSITION_INIT = 0;
    public static final int TAB_POSITION_MATERIAL = 2;

    private PagenateContract.IPagenatePresenter presenter;
    private RepoPresenter repoPresenter;
    private SeriesRecyclerViewAdapter mRecyclerViewAdapter;
    private GridLayoutManager mRecyclerViewLayoutManager;
    /**
     * Condition-to-type map built by convertArgument; once built it always holds a "type" entry,
     * and it is passed unchanged to every first-page and next-page load.
     */
    private Map<String, Object> filterParams;
    /**
     * filterType is also the "type" entry in filterParams and is forwarded to
     * SeriesDetailsActivity; tabIndex is only parsed and saved here.
     */
    private int tabIndex, filterType;

    private OnScrollListener mOnScrollListener;
    /**
     * Adapter position of the last tapped item, -1 until a tap; onEvent uses it to refresh just
     * that item.
     */
    private int position = -1;
    /**
     * Makes onResume start the automatic first load at most once; later loads for a hidden tab
     * come through setUserVisibleHint.
     */
    private boolean isFirstResume = true;

    /**
     * Current filter; checkIsNeedRefresh compares new selections against it, and
     * onSaveInstanceState saves it.
     */
    Selection[] selections;

    public static SeriesListFragment createInstance(Selection[] selections) {
        return createInstance(selections, -1, TAB_POSITION_INIT);
    }

    /**
     * The one-argument overloads pass type -1, so the "type" filter entry is -1 unless a caller
     * gives another value.
     */
    public static SeriesListFragment createInstance(Selection[] selections, int type, int index) {
        SeriesListFragment fragment = new SeriesListFragment();
        fragment.setArguments(selections, type, index);
        return fragment;
    }

    public void setArguments(Selection[] selections) {
        this.setArguments(selections, -1, TAB_POSITION_INIT);
    }

    /**
     * Null selections are left out of the Bundle; type and index are both written unless index
     * equals Integer.MAX_VALUE.
     */
    public void setArguments(Selection[] selections, int type, int index) {
        Bundle b = new Bundle();
        if (selections != null) {
            b.putParcelableArray(EXTRA_PARAMS_FILTER, selections);
        }
        if (index != Integer.MAX_VALUE) {
            b.putInt(EXTRA_PARAMS_TYPE, type);
        }
        if (index != Integer.MAX_VALUE) {
            b.putInt(EXTRA_PARAMS_POSITION, index);
        }

        setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing here fills filterParams before any view exists; it is parsed again in
        // onActivityCreated and onViewStateRestored.
        parseArguments(getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the live filter, which can differ from the original arguments after queryByPrams
        // has changed it.
        outState.putParcelableArray(EXTRA_PARAMS_FILTER, selections);
        outState.putInt(EXTRA_PARAMS_TYPE, filterType);
        outState.putInt(EXTRA_PARAMS_POSITION, tabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onViewStateRestored runs after onActivityCreated, so values in saved state override
        // those just read from the arguments; on a first creation the Bundle is null and nothing
        // changes.
        parseArguments(savedInstanceState);
    }

    private void parseArguments(Bundle arguments) {
        try {
            if (arguments != null) {
                if (arguments.containsKey(EXTRA_PARAMS_FILTER)) {
                    Parcelable[] parcelables = arguments.getParcelableArray(EXTRA_PARAMS_FILTER);
                    if (parcelables != null) {
                        // An array read back from an unparcelled Bundle can be a plain
                        // Parcelable[], so it is then copied element by element with a cast.
                        if (parcelables instanceof Selection[]) {
                            selections = (Selection[]) parcelables;
                        } else {
                            selections = new Selection[parcelables.length];
                            for (int i = 0; i < parcelables.length; i++) {
                                selections[i] = (Selection) parcelables[i];
                            }
                        }
                    }
                }
                if (arguments.containsKey(EXTRA_PARAMS_POSITION)) {
                    tabIndex = arguments.getInt(EXTRA_PARAMS_POSITION);
                }
                if (arguments.containsKey(EXTRA_PARAMS_TYPE)) {
                    filterType = arguments.getInt(EXTRA_PARAMS_TYPE, 1);
                }

                //转换参数
                convertArgument(selections, filterType);
            }
        } catch (Exception e) {
            // Any failure, such as a bad element cast, is only printed; fields keep whatever was
            // parsed before it.
            e.printStackTrace();
        }
    }

    /**
     * The map is rebuilt only for a non-empty array; otherwise the previous map (or a new empty
     * one) is kept and only "type" is overwritten. Example: selections {a:3},{b:0} with type 2
     * give {a=3, type=2}, since b's type is not positive; duplicate conditions keep the later
     * value.
     */
    private void convertArgument(Selection[] selections, int type) {
        if (selections != null && selections.length > 0) {
            filterParams = new HashMap<>();
            for (int i = 0; i < selections.length; i++) {
                Selection s = selections[i];
                if (s.type.intValue() != Integer.MIN_VALUE && s.type.intValue() > 0) {
                    filterParams.put(selections[i].condition, selections[i].type);
                }
            }
        }
        if (filterParams == null) {
            filterParams = new HashMap<>();
        }

        // Written last, so it replaces any selection whose condition is literally "type".
        filterParams.put("type", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_series_layout, container, false);
        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.standard_recycleview);
        xRecyclerView.setHasFixedSize(true);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));

        // Disable change animations for item updates
        RecyclerView.ItemAnimator itemAnimator = xRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        xRecyclerView.setLoadingListener(this);
        mRecyclerViewLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(
                R.integer.home_series_grid_count));


        xRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        xRecyclerView.addOnScrollListener(onScrollListener);
        // The adapter starts empty, so isEmptyPage is true until data arrives, which is what makes
        // refreshView show the full-page loading layout.
        mRecyclerViewAdapter = new SeriesRecyclerViewAdapter(getContext(),
                mRecyclerViewLayoutManager.getSpanCount(), new ArrayList<Series>());
        mRecyclerViewAdapter.setOnItemClickListener(this);
        xRecyclerView.setAdapter(mRecyclerViewAdapter);

        // A transparent divider, so the decoration only adds card spacing of dividerHeight pixels.
        Drawable divider = new ColorDrawable(Color.TRANSPARENT);
        int dividerHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.home_series_card_space);
        DividerItemDecoration dividerItemDecoration = new XItemDecoration(getActivity(), 0);
        dividerItemDecoration.setDivider(divider, dividerHeight);
        xRecyclerView.addItemDecoration(dividerItemDecoration);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Presenters and uiHandler are created here, so refreshView, onRefresh and queryByPrams
        // must not run before this point.
        parseArguments(getArguments());
        uiHandler = new Handler();

        presenter = new SeriesPresenter(this);
        repoPresenter = new RepoPresenter(this);
        // Registered until onDestroy, matching the unregister there.
        ObserverManager.getInstance().registerEvent("OBSERVER_KEY_SERIES", this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isEmptyPage is false while the adapter is still null, so a visibility change before
        // onCreateView starts no load.
        if (isVisibleToUser && isEmptyPage()) {
            refreshView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverManager.getInstance().unregisterEvent("OBSERVER_KEY_SERIES", this);
    }

    @Override
    public void onRefresh() {
        // Clears the empty-result view before a new first page is requested.
        hideNothingUI();
        presenter.loadFirstPage(filterParams);
    }

    @Override
    public void onLoadMore() {
        presenter.loadNextPage(filterParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            // Only the visible tab loads on first resume; other tabs load when setUserVisibleHint
            // reports them visible and empty.
            if(getUserVisibleHint()){
                refreshView();
            }
            isFirstResume = false;
        }
    }


    private boolean isEmptyPage() {
        return mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() == 0;
    }

    @Override
    public void refreshView() {
        // Skipped while the activity is finishing, in edit mode, or during a pull refresh. An
        // empty page with a loading layout gets the full-page loader and a direct onRefresh;
        // otherwise the list's own refresh header is shown.
        if (getActivity() != null && !getActivity().isFinishing()
                && !isEditModel() && !xRecyclerView.isLoadingRefresh()) {
            if (getPageLoadingLayout() != null && isEmptyPage()) {
                toggleLoadingLayout(true);
                onRefresh();
            } else {
                xRecyclerView.setRefreshing(true);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both the load-failure layout and the no-result text act as retry buttons.
        if (R.id.page_load_fail_layout == v.getId()) {
            refreshView();
        } else if (R.id.tv_no_result_1 == v.getId()) {
            refreshView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap only updates the checked-count view and opens nothing.
        if (isEditModel()) {
            updateCheckedCountView();
        } else {
            this.position = position;
            // The clicked Series is read from the item view's tag keyed by
            // R.integer.category_key_data.
            Series series = (Series) view.getTag(R.integer.category_key_data);
            SeriesDetailsActivity.launch(getActivity(), series.getId(), filterType);
            AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_albumclick", "repositoryId", String.valueOf(series.getId()));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void callBack(int type, int error, Object obj) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (ProgressBarManager.getInstance().isShowing()) {
            ProgressBarManager.getInstance().dismiss();
        }

        if (error == 0) {
            switch (type) {
                case 12://删除后回调
                    onDataRemovedResult(true);
                    // Each removed series gets is_favorite cleared before the list is broadcast,
                    // so listeners see them as no longer favorites.
                    final List<Series> seriesList = checkedList;
                    for (Series series : seriesList) {
                        series.is_favorite = 0;
                    }
                    // Notify observers of the removed series
                    ObserverManager.getInstance().dispatchEvent("OBSERVER_KEY_SERIES", checkedList);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    ToastUtil.showToast(getString(R.string.delete_success));
                    // If the removal left no items and the host is MyFavoriteActivity, edit mode
                    // is closed and the empty view is shown.
                    if (getPageAdapter().getData() == null || getPageAdapter().getData().size() == 0) {
                        if (getActivity() instanceof MyFavoriteActivity) {
                            ((MyFavoriteActivity) getActivity()).cancelEdit();
                            showNothingUI();
                        }
                    }
                    break;
            }
        } else {
            ToastUtil.showToast(getString(R.string.delete_fail));
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadComplete(List<Series> data, Throwable t) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (data == null || data.size() == 0) {

            if (xRecyclerView.isLoadingRefresh() || presenter.getPageInfo().isFirstPage()) {
                if (mRecyclerViewAdapter != null) {
                    mRecyclerViewAdapter.setDatas(new ArrayList<Series>());
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }

                // No-connection view when the presenter gave an error, or when data is null and
                // the device is offline; an empty list with network gives the nothing-found view.
                if ((data == null && !NetUtil.hasInternet(getActivity())) || t != null) {
                    showNoConnectUI();
                } else {
                    showNothingUI();
                }
            } else {
                if (mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() != 0) {
                    xRecyclerView.showNoMoreState();
                } else {
                    if ((data == null && !NetUtil.hasInternet(getActivity())) || t != null) {
                        showNoConnectUI();
                    } else {
                        showNothingUI();
                    }
                }
            }
        } else {
            // Fallback for a null adapter: a new adapter is built directly around the loaded list.
            if (mRecyclerViewAdapter == null) {
                mRecyclerViewAdapter = new SeriesRecyclerViewAdapter(getContext(),
                        mRecyclerViewLayoutManager.getSpanCount(), data);
                mRecyclerViewAdapter.setOnItemClickListener(this);
                xRecyclerView.setAdapter(mRecyclerViewAdapter);
            } else if (xRecyclerView.isLoadingMore()) {
                mRecyclerViewAdapter.notifyDataSetInserted(data);
            } else {
                if (!StringUtil.equals(data, mRecyclerViewAdapter.getData())) {
                    mRecyclerViewAdapter.setDatas(data);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
        // Runs on every non-returning path, hiding the full-page loader and stopping the list's
        // refresh and load-more indicators.
        toggleLoadingLayout(false);
        this.xRecyclerView.onLoadComplete();
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void queryByPrams(Object... objects) {
        // objects[0] must be a Selection[] and objects[1] an Integer; other types fail the casts.
        Selection[] selections = (Selection[]) objects[0];
        int filterType = (int) objects[1];

        // Refreshes when the selections changed, the list is empty, or the type changed; the
        // refresh is posted 100 ms later on uiHandler.
        if (checkIsNeedRefresh(selections) || this.filterType != filterType) {
            this.selections = selections;
            this.filterType = filterType;
            convertArgument(selections, filterType);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            }, 100);
        }
    }

    private boolean checkIsNeedRefresh(Selection[] mSelections) {
        // Null selections never count as a change; Arrays.equals compares element by element with
        // Selection.equals.
        return (mSelections != null && !Arrays.equals(mSelections, selections))
                || (mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() == 0);
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        public int getScrollY() {
            // Row index is the first visible position divided by 3, and the estimate is rows above
            // times item height minus the top of that item. Example: position 7, height 200, top
            // -50 give row 2 and 400 + 50 = 450.
            int childIndex = mRecyclerViewLayoutManager.findFirstVisibleItemPosition() / 3;
            View topChildView = mRecyclerViewLayoutManager.findViewByPosition(mRecyclerViewLayoutManager.findFirstVisibleItemPosition());
            int scrollY = 0;
            // an empty list has no visible item (only the zero-height header and footer): nothing is scrolled
            if (topChildView == null) {
                return scrollY;
            }

            if (childIndex == 0) {
                // In the first row the offset is simply how far that item's top has moved above
                // the list.
                scrollY = Math.abs(topChildView.getTop());
            } else {
                scrollY = (topChildView.getMeasuredHeight() * childIndex) - topChildView.getTop();
            }
            return scrollY;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mOnScrollListener != null) {
                // The horizontal offset is always reported as 0.
                mOnScrollListener.onScrolled(0, getScrollY());
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image loading pauses while dragging and resumes only at idle, so it stays paused
            // through settling; dragging also hides the refresh header.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    ImageLoader.getInstance().pause();
                    xRecyclerView.setRefreshing(false);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    /**
     * The listener receives the estimated vertical offset on every scroll event.
     */
    public void setOnScrollListener(OnScrollListener mOnScrollListener) {
        this.mOnScrollListener = mOnScrollListener;
    }


    @Override
    public boolean setEditModel(boolean isOpen) {
        return super.setEditModel(isOpen);
    }

    @Override
    protected void onDataListRemoved(List list) {
        if (!StringUtil.isNull(list)) {
            ProgressBarManager.getInstance().show(getActivity());
            repoPresenter.load(getRids(list), 12);
        }
    }

    /**
     * Empty ids are skipped and the trailing comma is cut off. Example: ids "11", "", "42" give
     * "11,42"; if all are empty the result is "".
     */
    private String getRids(List<Series> list) {
        String result = "";
        if (!StringUtil.isNull(list)) {
            StringBuffer strid = new StringBuffer();
            for (Series l : list) {
                if (!StringUtil.isEmpty(l.getId())) {
                    strid.append(l.getId() + ",");
                }
            }
            result = strid.length() > 0 ? strid.toString().substring(0, strid.length() - 1) : "";
        }
        return result;
    }

    @Override
    protected View getDeleteView() {
        // The delete view and delete text view are the same manager_delete_text view.
        return rootView.findViewById(R.id.manager_delete_text);
    }

    @Override
    protected TextView getDeleteTextView() {
        return (TextView) rootView.findViewById(R.id.manager_delete_text);
    }

    @Override
    protected ARecycleViewAdapter getPageAdapter() {
        return mRecyclerViewAdapter;
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    @Override
    public void onEvent(String key, Object object) {
        if ("OBSERVER_KEY_SERIES".equals(key)) {
            if (object instanceof List) {
                final List<Series> list = (List<Series>) object;
                if (!StringUtil.isNull(list)) {
                    for (Series series : list) {
                        mRecyclerViewAdapter.notifyDataSetChanged(series);
                    }
                }
                mRecyclerViewAdapter.notifyDataSetChanged();
            } else if (object instanceof Series) {
                if (position > -1) {
                    mRecyclerViewAdapter.freshItemUI((Series) object, position);
                } else {
                    mRecyclerViewAdapter.notifyDataSetChanged((Series) object);
                }
            }
        }
    }
}
