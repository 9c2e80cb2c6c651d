/*
 * A fragment that shows a paged grid of Series items, with pull-to-refresh and load-more, filtered
 * by a map built from a Selection array and a type. Arguments and saved state share one set of
 * Bundle keys, and parseArguments turns them into selections, tabIndex, filterType and then
 * filterParams. The loading listener passes filterParams to SeriesPresenter for the first or next
 * page, and the results come back through onLoadComplete. In edit mode, checked items are deleted
 * through RepoPresenter with request type 12. callBack handles the reply and sends the removed
 * list as an "OBSERVER_KEY_SERIES" event, which onEvent uses to redraw the matching items.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesFragment extends EditableFragment implements Requester, View.OnClickListener,
        AdapterView.OnItemClickListener, PagenateContract.IPagenateView<List<Series>>, PagenateContract.RequestCallBack, IObserver
{
    /**
     * The same three keys are used for the creation arguments and for the saved instance state, so
     * parseArguments can read either Bundle.
     */
    public static final String EXTRA_PARAMS_FILTER = "EXTRA_PARAMS_FILTER";
    public static final String EXTRA_PARAMS_TYPE = "EXTRA_PARAMS_TYPE";
    public static final String EXTRA_PARAMS_POSITION = "EXTRA_PARAMS_POSITION";
    /**
     * Filter choices; each one with a positive type becomes a key in filterParams.
     */
    Selection selections[];
    /**
     * Read from and saved under EXTRA_PARAMS_POSITION, and passed on to the details page when an
     * item is opened.
     */
    private int tabIndex;
    /**
     * Adapter position of the last item opened; it stays -1 until the first click, and
     * onActivityResult only updates an item when it is above -1.
     */
    private int position = -1;
    private int filterType;
    /**
     * Request parameters sent with every first-page and next-page load: selection string to type,
     * plus a "type" entry.
     */
    private Map<String, Object> filterParams;
    private SeriesRecyclerViewAdapter mRecyclerViewAdapter;
    private RepoPresenter repoPresenter;// 删除接口
    private GridLayoutManager mRecyclerViewLayoutManager;
    private OnScrollListener mOnScrollListener;
    private PagenateContract.IPagenatePresenter presenter;
    private static final int SERIES_DETAIL_CODE = 142;

    public static SeriesFragment createInstance(Selection[] selections)
    {
        // Defaults to type -1 and position 0.
        return createInstance(selections, -1, 0);
    }

    public static SeriesFragment createInstance(Selection[] selections, int type, int position)
    {
        SeriesFragment fragment = new SeriesFragment();
        fragment.setArguments(selections, type, position);
        return fragment;
    }

    public void setArguments(Selection[] selections)
    {
        setArguments(selections, -1, 0);
    }

    public void setArguments(Selection[] selections, int type, int position)
    {
        Bundle arg = new Bundle();
        if(selections != null)
            arg.putParcelableArray(EXTRA_PARAMS_FILTER, selections);
        // Passing Integer.MAX_VALUE as position leaves both the type and the position out of the
        // Bundle, so parseArguments keeps the current filterType and tabIndex.
        if(position != Integer.MAX_VALUE)
            arg.putInt(EXTRA_PARAMS_TYPE, type);
        if(position != Integer.MAX_VALUE)
            arg.putInt(EXTRA_PARAMS_POSITION, position);
        setArguments(arg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Parsing here builds filterParams before any view or presenter exists.
        parseArguments(getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putParcelableArray(EXTRA_PARAMS_FILTER, selections);
        outState.putInt(EXTRA_PARAMS_TYPE, filterType);
        // tabIndex is saved under the position key, which is the key parseArguments reads back
        // into tabIndex.
        outState.putInt(EXTRA_PARAMS_POSITION, tabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // savedInstanceState is null on a first creation, and parseArguments does nothing with
        // null.
        parseArguments(savedInstanceState);
    }

    private void parseArguments(Bundle arg)
    {
        try
        {
            if(arg != null)
            {
                if(arg.containsKey(EXTRA_PARAMS_FILTER))
                {
                    Parcelable[] array = arg.getParcelableArray(EXTRA_PARAMS_FILTER);
                    if(array != null)
                    {
                        // An array read back from a restored Bundle may be typed Parcelable[] and
                        // not Selection[], so a direct cast would throw; in that case each element
                        // is cast one by one into a new array.
                        if(array instanceof Selection[] )
                            selections = (Selection[]) array;
                        else
                        {
                            selections = new Selection[array.length];
                            for(int i=0; i < array.length; i++)
                                selections[i] = (Selection) array[i];
                        }
                    }
                }

                if(arg.containsKey(EXTRA_PARAMS_POSITION))
                    tabIndex = arg.getInt(EXTRA_PARAMS_POSITION);

                if(arg.containsKey(EXTRA_PARAMS_TYPE))
                    filterType = arg.getInt(EXTRA_PARAMS_TYPE, 1);

                // Runs whenever the Bundle is non-null, even with none of the keys present, and
                // then rebuilds from the current fields.
                convertArgument(selections, filterType);
            }
        }
        catch(Exception e)
        {
            // A bad element type ends parsing here, and fields assigned before the failure keep
            // their new values.
            e.printStackTrace();
        }
    }

    private void convertArgument(Selection[] selections, int type)
    {
        if(selections != null && selections.length > 0)
        {
            // A new map is made, so keys from an earlier selection set are dropped. Example:
            // ("a",3) and ("b",0) with type 2 give {a=3, type=2}, because "b" is skipped for a
            // type that is not positive.
            filterParams = new HashMap<>();
            for(int i=0; i < selections.length; i++)
            {
                Selection selection = selections[i];
                if(selection.type != Integer.MIN_VALUE && selection.type > 0)
                {
                    // Duplicate selection strings overwrite each other, and the last one wins.
                    filterParams.put(selections[i].selection, selections[i].type);
                }
            }
        }
        // The "type" entry is written after the loop, so it overrides a selection keyed "type".
        // With null or empty selections, the previous map (or a new one if none exists yet) is
        // kept and only "type" is updated.
        if(filterParams == null)
            filterParams = new HashMap<>();
        filterParams.put("type", type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_series_layout, container, false);
        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.hot_videos_recycleview);
        xRecyclerView.setHasFixedSize(true);

        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));

        RecyclerView.ItemAnimator animator = xRecyclerView.getItemAnimator();
        if(animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);

        xRecyclerView.setLoadingListener(loadingListener);
        // The column count comes from a resource and is also passed to the adapter.
        mRecyclerViewLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.home_series_grid_count));
        xRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        xRecyclerView.addOnScrollListener(onScrollListener);

        mRecyclerViewAdapter = new SeriesRecyclerViewAdapter(getContext(), mRecyclerViewLayoutManager.getSpanCount(), new ArrayList<Series>());
        mRecyclerViewAdapter.setOnItemClickListener(this);
        xRecyclerView.setAdapter(mRecyclerViewAdapter);

        // A transparent divider only adds space between cards, sized by the home_series_card_space
        // dimension.
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        int pxW = getActivity().getResources().getDimensionPixelSize(R.dimen.home_series_card_space);
        DividerItemDecoration divider = new XItemDecoration(getActivity(), 0);
        divider.setDivider(drawable, pxW);
        xRecyclerView.addItemDecoration(divider);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The presenters and the Handler are created here, so refreshView, the loading listener
        // and queryByPrams depend on this having run.
        parseArguments(getArguments());
        uiHandler = new Handler();
        presenter = new SeriesPresenter(this);
        repoPresenter = new RepoPresenter(this);
        // Registered here and removed in onDestroy, so onEvent can receive deletions made by other
        // screens.
        ObserverManager.getInstance().registerEvent("OBSERVER_KEY_SERIES", this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            // The adapter is null before onCreateView, and a loaded tab is not reloaded when it
            // becomes visible again.
            if(mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() == 0)
                refreshView();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ObserverManager.getInstance().unregisterEvent("OBSERVER_KEY_SERIES", this);
    }

    private boolean isFirstResume = true;
    @Override
    public void onResume()
    {
        super.onResume();
        // Covers a fragment that is visible from the start, where setUserVisibleHint may have
        // fired before the adapter existed; later resumes do not reload.
        if(isFirstResume)
        {
            isFirstResume = false;
            if(getUserVisibleHint())
            {
                refreshView();
            }
        }
    }


    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener()
    {
        @Override
        public void onRefresh()
        {
            // Hides any empty-state view before asking again for page one.
            hideNothingUI();
            presenter.loadFirstPage(filterParams);
        }

        @Override
        public void onLoadMore()
        {
            // Uses the same filterParams as the first page, so a filter change needs a refresh to
            // take effect.
            presenter.loadNextPage(filterParams);
        }
    };

    @Override
    public void refreshView()
    {
        // Returns early while the activity is going away, in edit mode (so checked items are not
        // wiped), or when a refresh is already running.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (isEditModel())
            return;
        if(xRecyclerView.isLoadingRefresh())
            return;
        if(mRecyclerViewAdapter != null)
        {
            mRecyclerViewAdapter.getItemCount();
            // Clearing first means any non-empty first page differs from the adapter data in
            // onLoadComplete's equality check, so it is always applied.
            mRecyclerViewAdapter.setDatas(new ArrayList<Series>());
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
        // Shows the refresh state; the listener's onRefresh is what requests page one.
        xRecyclerView.setRefreshing(true);
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // Both the load-fail layout and the no-result text act as retry buttons.
        if(R.id.page_load_fail_layout == v.getId() ||
           R.id.tv_no_result_1 == v.getId())// 刷新按钮
        {
            refreshView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (isEditModel())
            updateCheckedCountView();
        else
        {
            // Remembered so the returned Series can be written back into this cell.
            this.position = position;
            // Each cell carries its Series as a view tag under R.integer.category_key_data.
            Series series = (Series) view.getTag(R.integer.category_key_data);
            SeriesDetailsActivity.startSeriesDetailsPage(this, series, tabIndex, SERIES_DETAIL_CODE);
            AnalyticsManager.getInstance()
                    .sendBtnClick("home_tab",
                            "home_albumclick",
                            "repositoryId", String.valueOf(series.getId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == SERIES_DETAIL_CODE)
        {
            try
            {
                getActivity();
                // -1 is Activity.RESULT_OK; the details page returns the updated Series as the
                // Serializable extra "series".
                if (resultCode == -1 && data != null && data.hasExtra("series"))
                {
                    Series series = (Series) data.getSerializableExtra("series");
                    if(series != null && position > -1)
                    {
                        mRecyclerViewAdapter.freshItemUI(series, position);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Forwarded to super for every request code, including SERIES_DETAIL_CODE.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoading()
    {
    }

    @Override
    public void onLoadComplete(List<Series> result, Throwable t)
    {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if(result != null && result.size() > 0)
        {
            // Only reached when no adapter exists yet, which makes the first page the adapter's
            // data.
            if(mRecyclerViewAdapter == null)
            {
                mRecyclerViewAdapter = new SeriesRecyclerViewAdapter(getContext(), mRecyclerViewLayoutManager.getSpanCount(), result);
                mRecyclerViewAdapter.setOnItemClickListener(this);
                xRecyclerView.setAdapter(mRecyclerViewAdapter);
            }
            else
            {
                if(xRecyclerView.isLoadingMore())
                {
                    // During load-more, the page is given to the adapter's
                    // notifyDataSetChanged(List) and does not replace the data.
                    mRecyclerViewAdapter.notifyDataSetChanged(result);
                }
                else
                {
                    // On refresh, the data is replaced and redrawn only when StringUtil.equals
                    // finds it differs from what is shown.
                    boolean isEqual = StringUtil.equals(result, mRecyclerViewAdapter.getData());
                    if(!isEqual)
                    {
                        mRecyclerViewAdapter.setDatas(result);
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        else
        {
            // An empty or null result on refresh clears the grid. A null result with no network
            // shows the no-connection view; for example, a failed request while offline shows that
            // view. Any other empty result shows the nothing-found view.
            if(xRecyclerView.isLoadingRefresh())
            {
                mRecyclerViewAdapter.setDatas(new ArrayList<Series>());
                mRecyclerViewAdapter.notifyDataSetChanged();
                if(result == null && !NetUtil.hasInternet(getActivity()))
                    showNoConnectUI();
                else
                    showNothingUI();
            }
            else
            {
                // An empty page during load-more shows an empty state only if the grid has
                // nothing; otherwise it marks the end of the list.
                if (mRecyclerViewAdapter == null || mRecyclerViewAdapter.getItemCount() == 0)
                {
                    if(result == null && !NetUtil.hasInternet(getActivity()))
                        showNoConnectUI();
                    else
                        showNothingUI();
                }
                else
                    xRecyclerView.showNoMoreState();
            }
        }
        // Ends the refresh or load-more state on every path past the activity check.
        xRecyclerView.onLoadComplete();
    }

    @Override
    public void hideLoading()
    {
    }

    @Override
    public void setPresenter(BasePresenter presenter)
    {
    }

    @Override
    public void queryByPrams(Object... prams)
    {
        // Expects prams[0] to be a Selection[] and prams[1] an Integer; other shapes throw
        // ClassCastException.
        Selection []selections = (Selection[]) prams[0];
        int filterType = (Integer) prams[1];
        convertArgument(selections, filterType);
        // Runs 100 ms later on uiHandler, which exists only after onActivityCreated.
        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refreshView();
            }
        }, 100);
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener()
    {
        public int getScrollY()
        {
            // Estimates the scrolled distance from rows above times the height of the first
            // visible cell. Example: first visible 7, height 300, top -50 gives interval 2 and 600
            // + 50 = 650; in the first row it is just |top|.
            int firstVisiblePosition = mRecyclerViewLayoutManager.findFirstVisibleItemPosition();
            int interval = firstVisiblePosition / 3;
            View themeChild = mRecyclerViewLayoutManager.findViewByPosition(mRecyclerViewLayoutManager.findFirstVisibleItemPosition());
            int leftScrollXCalculated;
            if(interval == 0)
            {
                leftScrollXCalculated = Math.abs(themeChild.getTop());
            }
            else
            {
                leftScrollXCalculated = (themeChild.getMeasuredHeight() * interval) - themeChild.getTop();
            }
            return leftScrollXCalculated;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Reports the estimated total offset as dy with dx fixed at 0, not the per-event
            // delta.
            if(mOnScrollListener != null)
                mOnScrollListener.onScrolled(0, getScrollY());
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState)
            {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    // Image loading is paused while the user drags and resumed at idle; settling
                    // leaves it as it was, so a fling keeps it paused until idle.
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Logger.d(TAG,"onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    ImageLoader.getInstance().pause();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d(TAG,"onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    public OnScrollListener getOnScrollListener()
    {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener)
    {
        this.mOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener
    {
        /**
         * Receives 0 and the estimated vertical offset from this fragment's scroll listener.
         */
        void onScrolled(int dx, int dy);
    }

    @Override
    public boolean setEditModel(boolean isEditModel)
    {
        return super.setEditModel(isEditModel);
    }

    /**
     * 删除合集，真正的删除接口
     *
     * @param checkedList
     */
    @Override
    protected void onDataListRemoved(List checkedList)
    {
        // Skipped when StringUtil.isNull flags the list. The progress dialog shown here is
        // dismissed in callBack, and 12 is the request type that callBack matches.
        if (!StringUtil.isNull(checkedList))
        {
            ProgressBarManager.getInstance().show(getActivity());
            repoPresenter.load(getRids(checkedList), 12);
        }
    }

    /**
     * rids是合集id列表，多个id以逗号分隔
     *
     * @param list
     * @return
     */
    private String getRids(List<Series> list)
    {
        String rids = "";
        if (!StringUtil.isNull(list))
        {
            StringBuffer stringBuffer = new StringBuffer();
            for (Series item : list)
            {
                if (!StringUtil.isEmpty(item.getId()))
                {
                    // Items whose id StringUtil.isEmpty flags are left out of the id list.
                    stringBuffer.append(item.getId() + ",");
                }
            }
            // Drops the trailing comma, so ids "12" and "34" give "12,34". With no non-empty id
            // the result stays "".
            if(stringBuffer.length() > 0)
                rids = stringBuffer.toString().substring(0, stringBuffer.length() - 1);
        }
        return rids;
    }

    @Override
    protected View getDeleteView()
    {
        // Both the delete view and the delete text view resolve to the same manager_delete_text
        // view.
        return rootView.findViewById(R.id.manager_delete_text);
    }

    @Override
    protected TextView getDeleteTextView()
    {
        return (TextView) rootView.findViewById(R.id.manager_delete_text);
    }

    @Override
    protected ARecycleViewAdapter getPageAdapter()
    {
        return mRecyclerViewAdapter;
    }

    /**
     * 删除合集，真正的删除接口回调
     *
     * @param reqType
     * @param responseCode
     * @param respString
     */
    @Override
    public void callBack(int reqType, int responseCode, Object respString)
    {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // The progress dialog is dismissed before the result is checked, so it closes on success
        // and on failure alike.
        if (ProgressBarManager.getInstance().isShowing())
        {
            ProgressBarManager.getInstance().dismiss();
        }
        // 0 is success; any other code shows the failure toast, whatever reqType is.
        if (responseCode == 0)
        {
            switch (reqType)
            {
                case 12:
                    // The adapter is updated through onDataRemovedResult before the removed items
                    // are changed.
                    onDataRemovedResult(true);
                    List<Series> seriesList = checkedList;
                    // The removed items are marked as not favorite before being sent, so observers
                    // receive them already updated.
                    for (Series series : seriesList)
                        series.is_favorite = 0;
                    // Every observer registered for this key, this fragment included, gets the
                    // removed list through onEvent.
                    ObserverManager.getInstance().dispatchEvent("OBSERVER_KEY_SERIES", checkedList);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    ToastUtil.showToast(getString(R.string.delete_success));

                    // When the last item is gone and the host is MyFavoriteActivity, edit mode is
                    // ended and the empty state is shown.
                    if(getPageAdapter().getData() == null || getPageAdapter().getData().size() == 0)
                    {
                        if(getActivity() instanceof MyFavoriteActivity)
                        {
                            MyFavoriteActivity act = (MyFavoriteActivity) getActivity();
                            act.cancelEdit();
                            showNothingUI();
                        }
                    }
                    break;
            }
        }
        else
        {
            ToastUtil.showToast(getString(R.string.delete_fail));
        }
    }

    @Override
    ViewGroup getPageLoadFailLayout()
    {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    @Override
    public void onEvent(String event, Object object)
    {
        if("OBSERVER_KEY_SERIES".equals(event))
        {
            if(object instanceof List)
            {
                // A list event redraws each listed Series and then the whole grid; a single Series
                // redraws only that item. Objects of any other type are ignored.
                List<Series> list = (List<Series>) object;
                if(!StringUtil.isNull(list))
                {
                    for(Series series : list)
                    {
                        mRecyclerViewAdapter.notifyDataSetChanged(series);
                    }
                }
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            else if(object instanceof Series)
            {
                Series series = (Series) object;
                mRecyclerViewAdapter.notifyDataSetChanged(series);
            }
        }
    }
}
