/*
 * Shows a pull-to-refresh, pageable list of materials, either from the network with optional
 * series and filter conditions or from local storage with swipe-to-delete and batch deletion.
 * Construction arguments and saved state are parsed into isLoadLocal, seriesId and selections, and
 * selections are flattened into filterParams, which every page request passes to the presenter.
 * The presenter calls back into onLoadComplete and onDeleteFinish, which update the adapter, the
 * empty and no-connection pages and the refresh header. A download observer is registered in
 * onResume and removed in onPause, so download progress reaches the list only while the fragment
 * is resumed and visible.
 */
package com.youku.app.wanju.fragment;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.EditableActivity;
import com.youku.app.wanju.activity.MaterialDetailsActivity;
import com.youku.app.wanju.adapter.MaterialRecyclerViewAdapter;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.presenter.MaterialsPresenter;
import com.youku.app.wanju.presenter.inteface.IMaterialsPresenter;
import com.youku.app.wanju.record.RecordActivity;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.app.wanju.widget.swipopenhelper.SwipeOpenItemTouchHelper;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.notify.DataWatcher;
import com.youku.base.observer.IObserver;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialsFragment extends EditableFragment implements Requester, PermissionRequester, XRecyclerView.LoadingListener, View.OnClickListener, AdapterView.OnItemClickListener, IMaterialsPresenter.IMaterialsView {

    /**
     * Bundle keys shared by the factory methods, onSaveInstanceState and parseArguments, so
     * construction arguments and saved state are read by the same code.
     */
    public static final String EXTRA_PARAMS_LOCAL = "EXTRA_PARAMS_LOCAL";
    public static final String EXTRA_PARAMS_CONDITIONS = "EXTRA_PARAMS_CONDITIONS";
    public static final String EXTRA_PARAMS_SERIESID = "EXTRA_PARAMS_SERIESID";

    /**
     * Created in onActivityCreated, so onRefresh is a no-op before that point.
     */
    protected IMaterialsPresenter presenter;

    protected MaterialRecyclerViewAdapter mRecyclerViewAdapter;
    private LinearLayoutManager mRecyclerViewLayoutManager;
    private SwipeOpenItemTouchHelper mHelper;

    /**
     * Local mode turns on swipe-to-delete, turns off load-more and is passed to the presenter.
     */
    protected boolean isLoadLocal = false;
    /**
     * Integer.MIN_VALUE means no series; onClick checks for it to decide whether the series id
     * goes into the analytics event.
     */
    private Integer seriesId = Integer.MIN_VALUE;
    private Selection[] selections;
    /**
     * Built from selections by convertArgument and passed unchanged to loadFirstPage and
     * loadNextPage.
     */
    private Map<String, Object> filterParams;

    private long lastVisibileTime;

    private Handler uiHandler;

    /**
     * A null flag leaves the key out of the arguments, so isLoadLocal keeps its default of false.
     */
    public static MaterialsFragment createInstance(Boolean isLocal) {
        MaterialsFragment seriesFragment = new MaterialsFragment();
        Bundle argument = new Bundle();
        if (isLocal != null)
            argument.putBoolean(EXTRA_PARAMS_LOCAL, isLocal);
        seriesFragment.setArguments(argument);
        return seriesFragment;
    }

    public static MaterialsFragment createInstance(Selection[] conditions) {
        return createInstance(null, conditions);
    }

    /**
     * Each null parameter leaves its key out, so parseArguments keeps the matching default.
     */
    public static MaterialsFragment createInstance(Integer seriesId, Selection[] conditions) {
        MaterialsFragment seriesFragment = new MaterialsFragment();
        Bundle arguments = new Bundle();
        if (seriesId != null)
            arguments.putInt(EXTRA_PARAMS_SERIESID, seriesId);
        if (conditions != null)
            arguments.putSerializable(EXTRA_PARAMS_CONDITIONS, conditions);
        seriesFragment.setArguments(arguments);
        return seriesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exceptions from argument parsing are only printed, so a bad bundle leaves the defaults
        // in place instead of stopping creation.
        baseFragment = this;
        try {
            parseArguments(getArguments());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current values, which may have changed through queryByPrams, so a restore sees
        // the latest filter and not the original arguments.
        outState.putParcelableArray(EXTRA_PARAMS_CONDITIONS, selections);
        outState.putInt(EXTRA_PARAMS_SERIESID, seriesId);
        outState.putBoolean(EXTRA_PARAMS_LOCAL, isLoadLocal);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restored values are parsed after those from onCreate, so saved state overrides the
        // construction arguments; a null bundle changes nothing.
        parseArguments(savedInstanceState);
    }

    /**
     * Reads only the keys that are present, so any key that is absent keeps its current field
     * value.
     */
    protected void parseArguments(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey(EXTRA_PARAMS_LOCAL)) {
                isLoadLocal = arguments.getBoolean(EXTRA_PARAMS_LOCAL);
            }
            if (arguments.containsKey(EXTRA_PARAMS_CONDITIONS)) {
                Parcelable[] parcelables = arguments.getParcelableArray(EXTRA_PARAMS_CONDITIONS);
                if (parcelables != null) {
                    // An array restored as plain Parcelable[] cannot be cast to Selection[], so
                    // its elements are cast one by one into a new array.
                    if (parcelables instanceof Selection[]) {
                        this.selections = (Selection[]) parcelables;
                    } else {
                        this.selections = new Selection[parcelables.length];
                        for (int index = 0; index < parcelables.length; index++) {
                            this.selections[index] = (Selection) parcelables[index];
                        }
                    }
                }
                convertArgument(this.selections);
            }
            if (arguments.containsKey(EXTRA_PARAMS_SERIESID)) {
                seriesId = arguments.getInt(EXTRA_PARAMS_SERIESID);
            }
        }
    }

    /**
     * Keeps only selections whose type is positive, keyed by condition; for example [{condition
     * "type", type 2}, {condition "x", type 0}] gives {"type": 2}. A null or empty array leaves
     * filterParams as it was.
     */
    private void convertArgument(Selection[] selections) {
        if (selections != null && selections.length > 0) {
            filterParams = new HashMap<>();
            for (int index = 0; index < selections.length; index++) {
                Selection selection = selections[index];
                if (selection.type != Integer.MIN_VALUE) {
                    if (selection.type > 0)
                        filterParams.put(selections[index].condition, selections[index].type);
                }
            }
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        xRecyclerView.setCanLoadMore(canLoadMore);
    }

    public void setCanRefresh(boolean canRefresh) {
        xRecyclerView.setCanRefresh(canRefresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videos_layout, container, false);
        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.standard_recycleview);
        // Local lists can be swiped and load everything at once; remote lists page through
        // load-more.
        xRecyclerView.setSwipeable(isLoadLocal);
        xRecyclerView.setCanLoadMore(!isLoadLocal);
        xRecyclerView.setHasFixedSize(true);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));
        RecyclerView.ItemAnimator animator = xRecyclerView.getItemAnimator();
        // Without change animations, per-item updates such as download progress redraw in place
        // instead of cross-fading.
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        xRecyclerView.setLoadingListener(this);
        mRecyclerViewLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        xRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        xRecyclerView.addOnScrollListener(onScrollListener);
        // The adapter starts empty; rows arrive through onLoadComplete.
        mRecyclerViewAdapter = new MaterialRecyclerViewAdapter(getContext(), new ArrayList<Material>(), this);
        mRecyclerViewAdapter.setOnItemClickListener(this);
        mRecyclerViewAdapter.setOperationClickListener(this);
        xRecyclerView.setAdapter(mRecyclerViewAdapter);
        initRecrycleView();
        return rootView;
    }

    protected void initRecrycleView() {
        // only local materials can be swiped open to reveal the delete action
        mHelper = new SwipeOpenItemTouchHelper(new SwipeOpenItemTouchHelper.SimpleCallback(isLoadLocal ? ItemTouchHelper.START : 0));
        mHelper.attachToRecyclerView(xRecyclerView);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Parses saved state here as well, so values are restored before the presenter is built
        // with isLoadLocal.
        parseArguments(savedInstanceState);
        // Used by queryByPrams to post a delayed refresh.
        uiHandler = new Handler();
        presenter = getPresenter();
    }

    protected IMaterialsPresenter getPresenter() {
        // Subclasses can override this to supply a different presenter.
        return new MaterialsPresenter(getContext(), this, isLoadLocal);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeObserver in onPause, so download events are handled only between
        // resume and pause.
        DownloadManager.getInstance(getActivity()).addObserver(downloadWatcher);
        // On the first resume a load starts only if the page is visible, still empty and not
        // already showing the nothing page.
        if (isFirstResume) {
            isFirstResume = false;
            if (getUserVisibleHint()) {
                if (isEmptyPage()) {
                    if (!isNothingUIShow()) {
                        refreshView();
                    }
                }
            }
        } else {
            // On later resumes local lists and empty lists reload, because files may have changed;
            // remote lists with data only redraw their download states.
            if (isLoadLocal || (mRecyclerViewAdapter == null || mRecyclerViewAdapter.getItemCount() == 0)) {
                xRecyclerView.setRefreshing(true);
            } else {
                mRecyclerViewAdapter.notifyDownloadSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadManager.getInstance(getActivity()).removeObserver(downloadWatcher);
    }

    @Override
    public void onRefresh() {
        // The presenter is null until onActivityCreated, so an early refresh is ignored.
        if (presenter != null) {
            hideNothingUI();
            presenter.loadFirstPage(seriesId, filterParams);
        }
    }

    @Override
    public void onLoadMore() {
        // Uses the same series and filter as the first page, so the pages join into one result
        // set.
        presenter.loadNextPage(seriesId, filterParams);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.w("setUserVisibleHint: " + isVisibleToUser + " mRecyclerViewAdapter: " + mRecyclerViewAdapter);
        // Reloads on becoming visible in local mode, or when the list is empty without the nothing
        // page shown, and only if at least 1000 ms have passed since lastVisibileTime.
        if (isVisibleToUser && (isLoadLocal || (isEmptyPage() && !isNothingUIShow()))) {
            if (System.currentTimeMillis() - lastVisibileTime >= 1000) {
                refreshView();
            }
        }
    }

    private boolean isFirstResume = true;

    private boolean isEmptyPage() {
        // False while the adapter does not exist, so callers treat a missing adapter as a page
        // that is not empty.
        return mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() == 0;
    }

    @Override
    public void refreshView() {
        // Skipped while the activity is gone or finishing, in edit mode, or while a refresh is
        // already running, so requests never overlap.
        if (getActivity() != null && !getActivity().isFinishing() && !isEditModel() && !xRecyclerView.isLoadingRefresh()) {
            View emptyView = getPageLoadingLayout();
            // An empty page uses the full-page loading view and starts the load directly; a page
            // with rows shows the pull-to-refresh header instead.
            if (emptyView != null && isEmptyPage()) {
                toggleLoadingLayout(true);
                onRefresh();
            } else {
                xRecyclerView.setRefreshing(true);
            }
        }
    }

    private PermissionListener permissionListener;

    @Override
    public void requestPermissions(@NonNull String[] permissions, int requestCode, PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result only to the most recent listener; if none was stored, the result is
        // dropped.
        if (permissionListener != null)
            permissionListener.onPermissionsRequestResult(requestCode, permissions, grantResults);
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Reports an estimated vertical offset to the outer listener, for example to move a
            // header along with the list.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrolled(0, getScrollY());
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    // Image loading pauses while the user drags and resumes when scrolling stops,
                    // so decoding does not compete with scrolling.
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    ImageLoader.getInstance().pause();
                    // Dragging cancels the refresh indicator.
                    xRecyclerView.setRefreshing(false);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }

        public int getScrollY() {
            //获得RecyclerView中第一个可见的子View的位置
            int firstVisibleItemPosition = mRecyclerViewLayoutManager.findFirstVisibleItemPosition();
            //获取当前第一个子View
            View firstVisibleItem = mRecyclerViewLayoutManager.findViewByPosition(firstVisibleItemPosition);
            // an empty list has no visible item (only the zero-height header and footer): nothing is scrolled
            if (firstVisibleItem == null) {
                return 0;
            }
            // Assumes every row has the height of the first visible one; for example at position 3
            // with height 200 and top -50 the offset is 200 * 3 - (-50) = 650.
            int itemHeight;
            if (firstVisibleItemPosition == 0) {
                // On the first row the offset is just how far its top has moved above the list,
                // for example top -30 gives 30.
                itemHeight = Math.abs(firstVisibleItem.getTop());
            } else {
                itemHeight = firstVisibleItem.getMeasuredHeight() * firstVisibleItemPosition - firstVisibleItem.getTop();
            }
            return itemHeight;
        }
    };

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Rows carry their Material and adapter position as view tags, which the adapter sets.
        Object data = v.getTag(R.integer.category_key_data);
        if (R.id.material_item_content == v.getId()) {
            Material material = (Material) data;
            // In edit mode a tap only updates the checked-count label; it does not open details.
            if (isEditModel()) {
                updateCheckedCountView();
            } else {
                MaterialDetailsActivity.launch(mContext, material.getId());
                if(filterParams != null) {
                    // A filter type of 1 maps to the dub preview event and 2 to the head preview
                    // event; the series id is added only when a series is set.
                    Object filterType = filterParams.get("type");
                    if(filterType != null && filterType instanceof Integer) {
                        String clickType = null;
                        if(((Integer)filterType).intValue() == 1) {
                            clickType = "home_dub_previewclick";
                        } else if(((Integer)filterType).intValue() == 2){
                            clickType = "home_head_previewclick";
                        }
                        if(seriesId != Integer.MIN_VALUE) {
                            AnalyticsManager.getInstance().sendBtnClick("home_tab",clickType, "repositoryId", String.valueOf(seriesId), "metarialId", String.valueOf(material.getId()));
                        } else {
                            AnalyticsManager.getInstance().sendBtnClick("home_tab",clickType, "metarialId", String.valueOf(material.getId()));
                        }
                    }
                }
            }
        } else if (R.id.material_item_view_delete_container == v.getId()) {
            if (isLoadLocal) {
                try {
                    Material material = (Material) data;
                    long count = new RecordOutputDao(getContext()).getRecordCountByMaterial(material);
                    // A material that has recorded outputs cannot be deleted; the tip is shown and
                    // its swiped-open row is closed again.
                    if (count > 0) {
                        ToastUtil.showError(R.string.material_use_tips);
                        int position = (int) v.getTag(R.integer.category_key_position);
                        if (mHelper != null) {
                            // The row index in the recycler view is one past the adapter position
                            // stored on the tag.
                            mHelper.closeOpenPosition(position + 1);
                        }
                    } else if (material.downloadEntry != null && material.downloadEntry.status == DownloadEntry.DownloadStatus.extend) {
                        ToastUtil.showError(R.string.material_delete_unzip_tips);
                    } else {
                        AnalyticsManager.getInstance().sendBtnClick("home_tab", "downloaded_deleteclick", "metarialId", String.valueOf(material.getId()));
                        // The row is removed from the adapter at once, before the presenter
                        // deletes the stored data.
                        mRecyclerViewAdapter.onItemViewRemoved(material, (int) v.getTag(R.integer.category_key_position));
                        List<Material> materials = new ArrayList<>();
                        materials.add(material);
                        presenter.deleteMaterials(materials);
                    }
                } catch (Exception e) {
                    // Any failure during the delete is swallowed, so the row stays as it is.
                    e.getMessage();
                }
            }
        }
    }

    @Override
    public boolean setEditModel(boolean isEditModel) {
        // Entering edit mode pauses every download first, so entries are not changing while the
        // user selects them.
        if (isEditModel)
            DownloadManager.getInstance(getActivity()).pauseAll();
        return super.setEditModel(isEditModel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens recording for the tapped material; rows without a Material tag are ignored.
        Material material = (Material) view.getTag(R.integer.category_key_data);
        if (material != null)
            RecordActivity.launch(getActivity(), material);
    }

    /**
     * Returns only the materials that have at least one recorded output; it returns null when
     * StringUtil.isNull reports the source list as empty.
     */
    private List checkMaterial(List sourceList) {
        List list = null;
        if (!StringUtil.isNull(sourceList)) {
            list = new ArrayList<>();
            RecordOutputDao recordOutputDao = new RecordOutputDao(getContext());
            long count;
            for (int index = 0, n = sourceList.size(); index < n; index++) {
                Material material = (Material) sourceList.get(index);
                count = recordOutputDao.getRecordCountByMaterial(material);
                if (count > 0) {
                    list.add(material);
                }
            }
        }
        return list;
    }

    @Override
    protected void onDataListRemoved() {
        // Works on a copy, so removing used materials does not change the adapter's own checked
        // set.
        checkedList = new ArrayList<>(getPageAdapter().getCheckList());
        if (!StringUtil.isNull(checkedList)) {
            List usedList = checkMaterial(checkedList);
            if (!StringUtil.isNull(usedList)) {
                // Warns only when some, not all, checked items are in use; for example 3 checked
                // with 1 used warns and deletes 2, while 3 checked with 3 used leaves nothing and
                // shows the error tip.
                if (usedList.size() != checkedList.size()) {
                    ToastUtil.showWarning(R.string.material_used_warning);
                }
                checkedList.removeAll(usedList);
            }
            if (!StringUtil.isNull(checkedList)) {
                onDataListRemoved(checkedList);
            } else {
                ToastUtil.showError(R.string.material_use_tips);
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadComplete(List<Material> result, Throwable throwable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A non-empty result either creates the adapter, appends a page during load-more,
            // replaces the data when it differs, or only refreshes download states when it is
            // equal.
            if (result != null && result.size() > 0) {
                hideNothingUI();
                if (mRecyclerViewAdapter == null) {
                    mRecyclerViewAdapter = new MaterialRecyclerViewAdapter(getContext(), result, this);
                    mRecyclerViewAdapter.setOnItemClickListener(this);
                    xRecyclerView.setAdapter(mRecyclerViewAdapter);
                } else if (xRecyclerView.isLoadingMore()) {
                    mRecyclerViewAdapter.notifyDataSetInserted(result);
                } else if (!StringUtil.equals(result, mRecyclerViewAdapter.getData())) {
                    mRecyclerViewAdapter.setDatas(result);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    mRecyclerViewAdapter.notifyDownloadSetChanged();
                }
            } else {
                // An empty result on a refresh or on the first page clears the list and shows
                // either the no-connection page (no data and no network, or any error) or the
                // nothing page.
                if (xRecyclerView.isLoadingRefresh() || presenter.isFirstPage()) {
                    if ((result == null && !NetUtil.hasInternet(getActivity())) || throwable != null) {
                        showNoConnectUI();
                    } else {
                        showNothingUI();
                    }
                    if (mRecyclerViewAdapter != null) {
                        mRecyclerViewAdapter.setDatas(new ArrayList());
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty later page with rows already shown only marks the end of the list.
                    if (mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() != 0) {
                        xRecyclerView.showNoMoreState();
                    } else {
                        if ((result == null && !NetUtil.hasInternet(getActivity())) || throwable != null) {
                            showNoConnectUI();
                        } else {
                            showNothingUI();
                        }
                    }
                }
            }
            // Always runs, whatever the outcome, so the full-page loader and the recycler view's
            // loading state are cleared.
            toggleLoadingLayout(false);
            xRecyclerView.onLoadComplete();
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void queryByPrams(Object... params) {
        // params[0] must be a Selection[]; a refresh happens only when the filter changed or the
        // list is empty.
        if (params.length > 0) {
            Selection[] paramsSelections = (Selection[]) params[0];
            if (checkIsNeedRefresh(paramsSelections)) {
                selections = paramsSelections;
                convertArgument(paramsSelections);
                // The refresh runs 50 ms later on the UI handler, which exists only after
                // onActivityCreated.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                }, 50l);
            }
        }
    }

    private boolean checkIsNeedRefresh(Selection[] paramsSelections) {
        // Arrays.equals compares the elements one by one, so an equal new array does not trigger a
        // reload unless the list is empty.
        return (paramsSelections != null && !Arrays.equals(paramsSelections, selections)) || (mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() == 0);
    }

    @Override
    public void onLoadFinish(Material result) {

    }

    @Override
    public void onUpdateFinish(Boolean result) {

    }

    @Override
    public void onDeleteFinish(Boolean result) {
        // Dismisses the dialog shown by onDataListRemoved before any outcome is handled.
        ProgressBarManager.getInstance().dismiss();
        if (result) {
            onDataRemovedResult(true);
            // When deleting empties the list, edit mode is left, the hosting EditableActivity is
            // told, and the nothing page is shown.
            if (mRecyclerViewAdapter.getItemCount() == 0) {
                setEditModel(false);
                if (getActivity() instanceof EditableActivity)
                    ((EditableActivity) getActivity()).activeEditModel(true);
                showNothingUI();
            }
            // Items still checked after deletion are taken to be materials in use, so the usage
            // tip is shown instead of the success message.
            if (getPageAdapter().getCheckList() != null && getPageAdapter().getCheckList().size() > 0)
                ToastUtil.showError(R.string.material_use_tips);
            else
                ToastUtil.showToast("删除成功");
        } else {
            if (getPageAdapter().getCheckList() != null && getPageAdapter().getCheckList().size() > 0)
                ToastUtil.showError(R.string.material_use_tips);
            else
                ToastUtil.showError("抱歉，删除失败");
        }
    }

    @Override
    public void onSaveFinish(Boolean result) {

    }

    @Override
    public void onLoadFailed(Throwable throwable) {

    }

    private DataWatcher downloadWatcher = new DataWatcher() {

        @Override
        public void onDataChanged(DownloadEntry data) {
            // Updates only while visible, and ignores cancelled entries, so those rows are not
            // redrawn.
            if (getUserVisibleHint() && data != null && data.status != DownloadEntry.DownloadStatus.cancel) {
                mRecyclerViewAdapter.notifyDataSetChanged(data);
            }
        }
    };

    @Override
    protected void onDataListRemoved(List checkedList) {
        // Attaches the live, non-cancelled download entry to each material, so deleteMaterials
        // receives each material's current download state.
        for (int index = 0; index < checkedList.size(); index++) {
            Material material = (Material) checkedList.get(index);
            DownloadEntry entry = DownloadManager.getInstance(mContext).getDownloadEntryByUrl(material.getDownloadUrl());
            if (entry != null && entry.status != DownloadEntry.DownloadStatus.cancel) {
                material.downloadEntry = entry;
            }
        }
        // The progress dialog stays up until onDeleteFinish dismisses it.
        ProgressBarManager.getInstance().show(getActivity(), "删除中...");
        presenter.deleteMaterials(checkedList);
    }

    @Override
    protected View getDeleteView() {
        // Both delete getters return the same view, one as View and one as TextView.
        return rootView.findViewById(R.id.manager_delete_text);
    }

    @Override
    protected TextView getDeleteTextView() {
        return (TextView) rootView.findViewById(R.id.manager_delete_text);
    }

    private IObserver<Material> materialIObserver = new IObserver<Material>() {
        @Override
        public void onEvent(String msg, Material material) {
            Logger.d("materialIObserver.onEvent: " + msg + " data: " + material);
            if (mRecyclerViewAdapter != null) {
            }
        }
    };

    @Override
    protected ARecycleViewAdapter getPageAdapter() {
        // Gives the base class the adapter that holds the checked list.
        return mRecyclerViewAdapter;
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    private OnScrollListener mOnScrollListener;

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener mOnScrollListener) {
        // The scroll listener above forwards offsets here; null turns forwarding off.
        this.mOnScrollListener = mOnScrollListener;
    }

    @Override
    View getPageLoadingLayout() {
        return rootView.findViewById(R.id.page_loading_layout);
    }
}
