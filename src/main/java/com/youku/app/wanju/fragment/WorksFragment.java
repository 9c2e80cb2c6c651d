/*
 * Shows a paged, pull-to-refresh list of videos in an XRecyclerView and lets rows be deleted one
 * at a time by swipe, or in a batch through the parent class's edit mode. Refresh and load-more go
 * to the paging presenter with the ALL_FAVORITE_WORKS condition. Results come back through
 * onLoadComplete, which either replaces or appends adapter data depending on which load is
 * running. Deletions go to a second presenter with a type code (11 for single, 12 for batch), and
 * callBack reacts to that code when the request ends. The position field carries the swiped row
 * index from onDelClick to callBack, so a second single delete sent before the first answer
 * overwrites it.
 */
package com.youku.app.wanju.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.MyFavoriteActivity;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.adapter.ProductRecyclerViewAdapter;
import com.youku.app.wanju.adapter.RecyclePageAdapter;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.presenter.MyWorksPresenter;
import com.youku.app.wanju.presenter.ProductPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.app.wanju.widget.swipopenhelper.SwipeOpenItemTouchHelper;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WorksFragment extends EditableFragment implements View.OnClickListener,
        PagenateContract.IPagenateView<List<VideoInfo>>, PagenateContract.RequestCallBack,
        ProductRecyclerViewAdapter.OnItemClickListener {

    /**
     * Created in onCreate and used only to post the delayed first refresh in onActivityCreated.
     */
    private Handler uiHandler;

    /**
     * Paging condition passed as the second argument to both loadFirstPage and loadNextPage by the
     * loading listener.
     */
    public static final int ALL_FAVORITE_WORKS = 100;


    /**
     * Sends delete requests, and its results arrive at callBack with the same type code that was
     * passed to load.
     */
    private ProductPresenter productPresenter;

    /**
     * Paging presenter whose pages are delivered to onLoadComplete.
     */
    private PagenateContract.IPagenatePresenter presenter;

    private ProductRecyclerViewAdapter mRecyclerViewAdapter;
    private LinearLayoutManager mRecyclerViewLayoutManager;

    /**
     * Row index of the item whose delete was pressed, kept until callBack type 11 removes that row
     * and then reset to -1.
     */
    private int position;

    /**
     * Set when an item opens the details screen, so that onResume reloads the list once on return.
     */
    private boolean needRefresh;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_works_page, container, false);

        xRecyclerView = (XRecyclerView) rootView.findViewById(R.id.product_recycler);

        xRecyclerView.setHasFixedSize(true);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setPullRefreshEnabled(true);

        xRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));
        // 去掉动画效果
        RecyclerView.ItemAnimator animator = xRecyclerView.getItemAnimator();
        // Change animations are turned off only when the animator is a SimpleItemAnimator, and any
        // other animator is left as it is.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        xRecyclerView.setLoadingListener(loadingListener);

        mRecyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        xRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);

        // The adapter starts with an empty list so the view has an adapter before the first page
        // arrives, and onLoadComplete fills it later.
        mRecyclerViewAdapter = new ProductRecyclerViewAdapter(getContext(), new ArrayList<>(), this);
        xRecyclerView.setAdapter(mRecyclerViewAdapter);
        xRecyclerView.addOnScrollListener(onScrollListener);

        //item swipe towards the start side
        SwipeOpenItemTouchHelper mHelper = new SwipeOpenItemTouchHelper(new SwipeOpenItemTouchHelper.SimpleCallback(ItemTouchHelper.START));
        mHelper.attachToRecyclerView(xRecyclerView);

        xRecyclerView.setSwipeable(true);


        return rootView;
    }

    /**
     * Passes the edit mode on to the adapter's left swipe setting.
     */
    @Override
    public boolean setEditModel(boolean isEditModel) {
        if (isEditModel) {
            mRecyclerViewAdapter.setLeftSwipe(true);
        } else {
            mRecyclerViewAdapter.setLeftSwipe(false);
        }
        return super.setEditModel(isEditModel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /*传入presenter*/
        presenter = new MyWorksPresenter(this);

        productPresenter = new ProductPresenter(this);

        // The first refresh is started 300 ms after the activity is created instead of right away.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                xRecyclerView.setRefreshing(true);
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before refreshing, so returning from the details screen reloads the
        // list only once.
        if (needRefresh) {
            needRefresh = false;
            refreshView();
        }
    }

    @Override
    public void refreshView() {
        // Does nothing while a refresh is already running, so a second call does not hide the
        // empty view or restart the refresh.
        if (xRecyclerView.isLoadingRefresh() == false) {
            hideNothingUI();
            xRecyclerView.setRefreshing(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (R.id.favorite_delete_text == v.getId()) {

        }
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadComplete(List<VideoInfo> result, Throwable throwable) {
        // A result that arrives after the activity is gone or finishing is dropped, and in that
        // case the view's onLoadComplete is not called either.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (result != null && result.size() > 0) {
            if (mRecyclerViewAdapter == null) {
                mRecyclerViewAdapter = new ProductRecyclerViewAdapter(getContext(), result, this);
                xRecyclerView.setAdapter(mRecyclerViewAdapter);
            } else {
                // During load-more the page is handed to notifyDataSetChanged(result) to be added,
                // while any other load replaces all data with setDatas.
                if (xRecyclerView.isLoadingMore()) {
                    mRecyclerViewAdapter.notifyDataSetChanged(result);
                } else {
                    mRecyclerViewAdapter.setDatas(result);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // An empty or null result during a refresh clears the list. If both result and
            // throwable are null, the no-connection view is shown; otherwise the empty view is
            // shown. For example, an empty list with no error gives showNothingUI.
            if (xRecyclerView.isLoadingRefresh()) {
                mRecyclerViewAdapter.setDatas(new ArrayList<>());
                mRecyclerViewAdapter.notifyDataSetChanged();
                if (result == null && throwable == null)
                    showNoConnectUI();
                else
                    showNothingUI();
            } else {
                // During load-more, an empty page while rows are already shown means the end was
                // reached, so the footer switches to its no-more state.
                if (mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() != 0) {
                    xRecyclerView.showNoMoreState();
                } else {
                    if (result == null && throwable == null)
                        showNoConnectUI();
                    else
                        showNothingUI();
                }
            }
        }

        // Tells the list to leave its refreshing or loading state on every path except the early
        // return above.
        xRecyclerView.onLoadComplete();
    }


    @Override
    public void hideLoading() {

    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }


    @Override
    public void onCheckClick(int position) {
        updateCheckedCountView();
    }

    @Override
    public void onItemClick(int position) {
        // The clicked position is used directly as an index into the adapter's data list.
        VideoInfo videoInfo = mRecyclerViewAdapter.getData().get(position);
        if (videoInfo != null) {
            // Set so that onResume reloads the list after the user comes back from the details
            // screen.
            needRefresh = true;
            VideoDetailsActivity.launch(getActivity(), videoInfo);
        }
    }

    @Override
    public void onDelClick(int position) {
        // Stored for callBack, which removes the row at this index once the delete succeeds.
        this.position = position;
        VideoInfo videoInfo = mRecyclerViewAdapter.getData().get(position);
        if (videoInfo != null) {
            ProgressBarManager.getInstance().show(getActivity());
            // The id is sent as a string with type 11 to mark a single delete, and the progress
            // shown above is dismissed in callBack.
            productPresenter.load(videoInfo.getId() + "", 11);
            AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_favoritedeleteclick");
        }
    }

    @Override
    public void callBack(int type, int errorCode, Object errorMsg) {
        // The progress indicator is dismissed whatever the outcome, before the error code is
        // checked.
        if (ProgressBarManager.getInstance().isShowing()) {
            ProgressBarManager.getInstance().dismiss();
        }

        if (errorCode == 0) {
            switch (type) {
                case 11:
                    // Removes the item at the stored position, which is then reset to -1.
                    mRecyclerViewAdapter.onItemViewRemoved(mRecyclerViewAdapter.getData().get(position), position);

                    ToastUtil.showToast(getString(R.string.delete_success));
                    position = -1;
                    break;
                case 12:
                    // 批量删除
                    ToastUtil.showToast(getString(R.string.delete_success));

                    // After a batch delete, an empty adapter ends edit mode on the host activity,
                    // which is cast to MyFavoriteActivity, and shows the empty view. Otherwise the
                    // selected count is refreshed.
                    if (getPageAdapter().getData() == null || getPageAdapter().getData().size() == 0) {
                        ((MyFavoriteActivity) getActivity()).cancelEdit();
                        showNothingUI();
                    } else {
                        updateCheckedCountView();
                    }
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                // Type 13 only shows the success toast and leaves the list unchanged.
                case 13:
                    ToastUtil.showToast(getString(R.string.delete_success));
                    break;
            }
        } else {
            // Any nonzero error code shows the delete-failed toast, whatever the type, and leaves
            // the list and position unchanged.
            ToastUtil.showToast(getString(R.string.delete_fail));
        }

    }

    @Override
    public void onClickHead(View view) {
        // The clicked view's tag is read as its VideoInfo, and only the first author in its list
        // is opened.
        VideoInfo videoInfo = (VideoInfo) view.getTag();
        if (videoInfo != null) {
            if (!StringUtil.isNull(videoInfo.authorList)) {
                Author author = videoInfo.authorList.get(0);
                UCenterHomePageActivity.launch(getActivity(), author.getId() + "");
            }
        }
    }


    /**
     * Joins the ids of the checked items with commas and skips any id that StringUtil.isEmpty
     * reports as empty. For example, items with ids 3 and 7 give "3,7", and a list that
     * StringUtil.isNull rejects gives "".
     */
    private String getRids(List<VideoInfo> checkedList) {

        String result = "";
        if (!StringUtil.isNull(checkedList)) {
            StringBuffer stringBuffer = new StringBuffer();
            for (VideoInfo videoInfo : checkedList) {
                if (!StringUtil.isEmpty(videoInfo.getId())) {
                    stringBuffer.append(videoInfo.getId() + ",");
                }
            }
            // Drops the trailing comma added after the last id; no id gives "".
            result = stringBuffer.length() > 0 ? stringBuffer.toString().substring(0, stringBuffer.length() - 1) : "";
        }
        return result;
    }


    /**
     * Pull-down calls onRefresh and reaching the end calls onLoadMore, and both pass an empty
     * string as the first condition.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {

        @Override
        public void onRefresh() {
            hideNothingUI();
            // Hides the empty view before asking for the first page, so an earlier empty state is
            // not left showing during the reload.
            presenter.loadFirstPage("", ALL_FAVORITE_WORKS);
        }

        @Override
        public void onLoadMore() {
            presenter.loadNextPage("", ALL_FAVORITE_WORKS);
        }
    };

    /**
     * Image loading is paused while the list is being dragged and resumed when scrolling stops,
     * and settling leaves it unchanged.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        private int lastVisibleItem = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState) {
                //滚动停止
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    ImageLoader.getInstance().resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING://拖动中
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    ImageLoader.getInstance().pause();
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    /**
     * Gives the parent class the same adapter the list shows, so its edit and delete logic works
     * on the visible rows.
     */
    @Override
    protected RecyclePageAdapter getPageAdapter() {
        return mRecyclerViewAdapter;
    }

    /**
     * Batch delete sends the ids joined by getRids with type 12, and does nothing when
     * StringUtil.isNull holds for the list.
     */
    @Override
    protected void onDataListRemoved(List checkedList) {
        if (!StringUtil.isNull(checkedList)) {
            ProgressBarManager.getInstance().show(getActivity());
            productPresenter.load(getRids(checkedList), 12);
        }
    }

    @Override
    protected View getDeleteView() {
        return rootView.findViewById(R.id.favorite_delete);
    }

    @Override
    protected TextView getDeleteTextView() {
        return (TextView) rootView.findViewById(R.id.favorite_delete_text);
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }
}
