/*
 * Shows the signed-in user's followed-video feed as a paged pull-to-refresh list and auto-plays
 * one video at a time inside a list row. Page results arrive in onLoadComplete, which either
 * appends to the adapter or replaces it. Scroll, visibility, resume and click events post delayed
 * messages to MessageHandler, which picks the row whose container the shared player delegate is
 * attached to. The fields playVideo, playPosition and playerContainerView describe the attached
 * row together: startPlay sets all three and stopPlayAndClear resets all three. Login state, red
 * points and observer events decide when the list is refreshed or cleared.
 */
package com.youku.app.wanju.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.base.widget.recycleview.CustomLinearLayoutManager;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.AddFollowActivity;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.adapter.SubscribeRecyclerViewAdapter;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.player.IPlayerViewHolder;
import com.youku.app.wanju.presenter.RedPointPresenter;
import com.youku.app.wanju.presenter.SubscribePresenter;
import com.youku.app.wanju.presenter.VideoDetailsPresenter;
import com.youku.app.wanju.presenter.inteface.IVideoDetailsPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.vo.RedPoint;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.thread.ThreadManager;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;
import com.youku.player.IPlayerDelegate;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 关注页面
 *
 */
public class SubscribeFragment extends WanjuFragment implements IPlayerViewHolder, View.OnClickListener, AdapterView.OnItemClickListener,
        IVideoDetailsPresenter.IVideoDetailsView, PagenateContract.IPagenateView<List<VideoInfo>>, IObserver {

    private View common_head_titlebar;
    /**
     * Created in onViewCreated with this fragment as its view. The list's pull-to-refresh and
     * load-more callbacks call its first-page and next-page loads.
     */
    private PagenateContract.IPagenatePresenter presenter;
    /**
     * Stays true until the first onResume finishes, so that resume refreshes a visible page even
     * when the list already holds items.
     */
    private boolean isFirstResume = true;
    private XRecyclerView subscribeRecyclerView;
    private View page_no_follow_layout;
    private TextView follow_btn;
    private SubscribeRecyclerViewAdapter mRecyclerViewAdapter;
    private CustomLinearLayoutManager mRecyclerViewLayoutManager;
    private IVideoDetailsPresenter detailsPresenter;
    private MessageHandler messageHandler;
    private IPlayerDelegate playerDelegate;

    /**
     * Set by onScreenChanged. While it is true, onScrolled never stops playback.
     */
    private boolean isFullScreen;
    /**
     * Both borders are derived from the screen size in onViewCreated. onScrolled stops playback
     * when the playing row's top goes above -videoToBorder or reaches videoBottomBorder.
     */
    private int videoBottomBorder;
    private int videoToBorder;
    private int screenWidth;
    private int screenHeight;
    /**
     * The 16:9 height at full screen width. checkAndStartPlay only accepts a row whose top is at
     * or above this offset.
     */
    private int smallVideoHeight;
    private VideoInfo playVideo;
    /**
     * Data index of the attached row, or -1 when no player is attached. The onScrolled guard and
     * checkAndStartPlay both test it.
     */
    private int playPosition = -1;
    private ViewGroup playerContainerView;
    /**
     * Passed to LoginRegisterActivity from refreshView and matched in onActivityResult.
     */
    private static final int REQUEST_LOGIN_CODE = 100;

    /**
     * Pull-down reloads the first page and scrolling to the end loads the next page, both through
     * the presenter.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            presenter.loadFirstPage();
        }

        @Override
        public void onLoadMore() {
            presenter.loadNextPage();
        }

    };

    /**
     * Stops playback once the playing row scrolls out of range, and schedules a new auto-play
     * check whenever scrolling comes to rest.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        private long stopTimeStamp = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only acts while a row is attached and both the layout manager and the player exist.
            if (playPosition != -1 && mRecyclerViewLayoutManager != null && playerDelegate != null) {
                int firstVisibleItemPosition = mRecyclerViewLayoutManager.findFirstVisibleItemPosition();
                int lastVisibileItem = mRecyclerViewLayoutManager.findLastVisibleItemPosition();
                Logger.w("Onscrolled: " + firstVisibleItemPosition + " lastVisibileItem: " + lastVisibileItem + " playPosition: "
                        + playPosition);
                // Data index i sits at layout position i + 1, so every layout lookup for the
                // playing row adds one.
                View playerVisibleItem = mRecyclerViewLayoutManager.findViewByPosition(playPosition + 1);
                if (!isFullScreen) {
                    boolean stopable = false;
                    // For example, with playPosition 2 the row is at layout 3: a first visible
                    // position of 4 or a last visible position of 2 means the row is off screen.
                    // On a 1080×1920 screen, a top of -600 (below -540) or 1100 (≥1056) also stops
                    // playback.
                    if (firstVisibleItemPosition > playPosition + 1) {
                        stopable = true;
                    } else if (lastVisibileItem < playPosition + 1) {
                        stopable = true;
                    } else if (playerVisibleItem != null && (playerVisibleItem.getTop() < -videoToBorder || playerVisibleItem.getTop() >= videoBottomBorder)) {
                        stopable = true;
                    }
                    if (stopable) {
                        // The stop goes through the handler rather than being called directly, so
                        // it runs after the current scroll callback returns.
                        messageHandler.sendEmptyMessage(MessageHandler.MSG_TYPE_STOP_PLAY);
                        stopTimeStamp = System.currentTimeMillis();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    // Sent without an obj, so the check is not forced and only starts a video when
                    // none is attached.
                    messageHandler.sendEmptyMessageDelayed(MessageHandler.MSG_TYPE_CHECK_AND_START, 1000l);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");
                    // A drag closes the float icon and cancels the delayed check, and leaves a
                    // refresh running until its result arrives. Going idle schedules a new check
                    // after 1 s.
                    // 关闭浮层
                    resetFloatPosition();
                    messageHandler.removeMessages(MessageHandler.MSG_TYPE_CHECK_AND_START);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subscribe_layout, container, false);

        common_head_titlebar = rootView.findViewById(R.id.common_head_titlebar);
        TextView common_head_textview_title = (TextView) rootView.findViewById(R.id.common_head_textview_title);
        common_head_textview_title.setText("我的关注");

        // The left header button is hidden while keeping its space; the right one becomes an
        // add-follow icon.
        rootView.findViewById(R.id.common_head_layout_left).setVisibility(View.INVISIBLE);

        TextView common_head_btn_right = (TextView) rootView.findViewById(R.id.common_head_btn_right);
        common_head_btn_right.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.activity_padding_normal), 0);
        common_head_btn_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.timeline_btn_addfriend, 0);

        page_no_follow_layout = rootView.findViewById(R.id.page_no_follow_layout);
        follow_btn = (TextView) rootView.findViewById(R.id.follow_btn);;
        subscribeRecyclerView = (XRecyclerView) rootView.findViewById(R.id.standard_recycleview);

        common_head_btn_right.setOnClickListener(this);
        page_no_follow_layout.setOnClickListener(this);
        follow_btn.setOnClickListener(this);

        subscribeRecyclerView.setHasFixedSize(true);
        subscribeRecyclerView.setLoadingMoreEnabled(true);
        subscribeRecyclerView.setPullRefreshEnabled(true);
        subscribeRecyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));
        subscribeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        subscribeRecyclerView.setLoadingListener(loadingListener);
        mRecyclerViewLayoutManager = new CustomLinearLayoutManager(getContext());
        subscribeRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        subscribeRecyclerView.addOnScrollListener(onScrollListener);
        // Starts with an empty list so the RecyclerView has an adapter before the first page
        // arrives. setAdapter later swaps in a new instance.
        mRecyclerViewAdapter = new SubscribeRecyclerViewAdapter(getContext(), new ArrayList<VideoInfo>());
        mRecyclerViewAdapter.setOnItemClickListener(this);

        subscribeRecyclerView.setAdapter(mRecyclerViewAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUserVisibleHint also creates the handler lazily, because it can run before this
        // method.
        if (messageHandler == null) {
            messageHandler = new MessageHandler();
        }

        redPointPresenter = RedPointPresenter.getInstance(YoukuApplication.getInstance().getDiskLruCacheManager());
        this.presenter = new SubscribePresenter(this);
        detailsPresenter = new VideoDetailsPresenter(this);
        // The adapter needs the details presenter for actions in its rows, and setAdapter passes
        // it on again to each new adapter.
        mRecyclerViewAdapter.setDetailsPresenter(detailsPresenter);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // For example, a 1080×1920 screen gives smallVideoHeight 1080*9/16 = 607 (integer
        // division), videoToBorder 540 and videoBottomBorder (int)(1920*0.55f) = 1056.
        smallVideoHeight = screenWidth * 9 / 16;
        videoToBorder = screenWidth / 2;
        videoBottomBorder = (int) (screenHeight * 0.55f);

        // All three registrations are removed in onDestroy.
        ObserverManager.getInstance().registerEvent("OBSERVER_FOLLOWED_CHANGED", this);
        ObserverManager.getInstance().registerEvent("OBSERVER_VIDEOINFO_CHANGED", this);
        ObserverManager.getInstance().registerEvent("EVENT_PLAYER_ISTATIC", this);
    }

    private RedPointPresenter redPointPresenter;
    private boolean isFollowedChanged = false;
    /**
     * True when the red point with id 1001 is active, or when a follow change was reported by
     * onEvent. onLoadComplete clears the follow flag.
     */
    private boolean isNeedRefreshWhenVisible() {
        if (redPointPresenter != null) {
            RedPoint redPoint = redPointPresenter.getRedPoint(1001);
            if (redPoint != null && redPoint.isActive()) {
                return true;
            }
        }
        return isFollowedChanged;
    }

    private boolean isAutoPlay() {
        boolean isAutoPlay = false;
        // A stored state of 1 always auto-plays, 0 auto-plays only on Wi-Fi, and any other value
        // never auto-plays.
        if (1 == PreferenceManager.autoPlayVideoState()|| (PreferenceManager.autoPlayVideoState() == 0 && NetUtil.isWifi(getActivity()))) {
            isAutoPlay = true;
        }
        return isAutoPlay;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pending changes such as a new follow or an active red point trigger a refresh as soon as
        // the page becomes visible.
        if (isVisibleToUser && isNeedRefreshWhenVisible()) {
            refreshView();
        }
        if (messageHandler == null) {
            messageHandler = new MessageHandler();
        }
        // Any pending check is cancelled before deciding again, so a check queued while the page
        // was hidden cannot start playback.
        messageHandler.removeMessages(MessageHandler.MSG_TYPE_CHECK_AND_START);
        if (isVisibleToUser) {
            // An empty list is loaded when signed in, and otherwise shows the sign-in prompt
            // instead.
            if (mRecyclerViewAdapter != null && mRecyclerViewAdapter.getItemCount() == 0) {
                if (LoginManager.getInstance().isLogin()) {
                    refreshView();
                } else {
                    showNothingUI();
                    showNothingTips(R.string.login_look, R.string.login_click_me);
                }
            } else {
                boolean autoPlay = isAutoPlay();
                if (autoPlay) {
                    // A list with content restarts auto-play 800 ms later with force true, so the
                    // row under the viewport is re-checked even if one is already attached.
                    messageHandler.sendMessageDelayed(
                            messageHandler.obtainMessage(MessageHandler.MSG_TYPE_CHECK_AND_START, true), 800l);
                }
            }
        } else {
            // Leaving the page cancels every queued player message and releases the row.
            onStopPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ============未登录UI===============
        if (!LoginManager.getInstance().isLogin()) {
            // Signing out empties the list and stops any playback, so no followed content stays on
            // screen.
            stopPlayAndClear();
            mRecyclerViewAdapter.setDatas(new ArrayList<VideoInfo>());
            mRecyclerViewAdapter.notifyDataSetChanged();
            page_no_follow_layout.setVisibility(View.GONE);
            showNothingUI();
            showNothingTips(R.string.login_look, R.string.login_click_me);
        } else {
            // Refreshes on the first resume while visible, or whenever the list is empty. A hidden
            // page waits 1000 ms instead of 100 ms.
            if ((getUserVisibleHint() && isFirstResume) || mRecyclerViewAdapter.getItemCount() == 0) {
                long delay = 100;
                if (!getUserVisibleHint()) {
                    delay = 1000;
                }
                ThreadManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                }, delay);
            }
            // Resets the empty-state texts to the signed-in variants while keeping them hidden.
            showNothingTips(R.string.black_text_tips);
            showNothingSubTips("");
            hideNothingUI();
        }
        isFirstResume = false;

        // ============播放器状态===============
        if (!isEmptyPage()) {
            // Set by onEvent when a shown video was deleted. After 300 ms the player is detached,
            // the list is reloaded and the flag is cleared.
            if (isVideoDeleted) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onStopPlay();
                        if (playerDelegate != null) {
                            playerDelegate.detachPlayerView();
                        }
                        refreshView();
                        isVideoDeleted = false;
                    }
                }, 300);
            } else {
                // 重新获取恢复播放状态
                boolean canStart = isAutoPlay();
                // Re-reads the auto-play setting, since it may have changed while paused. A video
                // the user paused, or one that has finished, is not restarted.
                if (playerDelegate != null) {
                    playerDelegate.setAutoPlay(canStart);
                    if (playerDelegate.isUserPause() || playerDelegate.isComplete()) {
                        canStart = false;
                    }
                }
                messageHandler.removeMessages(MessageHandler.MSG_TYPE_CHECK_AND_START);
                if (canStart && getUserVisibleHint()) {
                    // Hides the float layer on the attached row with false, as startPlay does,
                    // before the forced check 1 s later resumes it.
                    if (playPosition != -1) {
                        mRecyclerViewAdapter.toggleFloatLayer(playPosition, false);
                    }
                    messageHandler.sendMessageDelayed(
                            messageHandler.obtainMessage(MessageHandler.MSG_TYPE_CHECK_AND_START, true), 1000l);
                }
            }
        }
    }

    private boolean isEmptyPage() {
        // A missing adapter counts as empty.
        return mRecyclerViewAdapter == null || mRecyclerViewAdapter.getItemCount() == 0;
    }

    /**
     * Removes at most one item per call, namely the first whose product id is a key in the
     * application's deleteVideoMap, and returns whether it found one. A visible page first stops
     * playback if that item is the one playing.
     */
    private boolean removeDeletedData() {
        if (mRecyclerViewAdapter.getItemCount() > 0) {
            if (YoukuApplication.getInstance().deleteVideoMap.size() > 0) {
                List<VideoInfo> videoInfoList = mRecyclerViewAdapter.getData();
                for (int i = 0; i < videoInfoList.size(); i++) {
                    VideoInfo videoInfo = videoInfoList.get(i);
                    if (YoukuApplication.getInstance().deleteVideoMap.get(videoInfo.getProductId()) != null) {
                        if (playVideo != null && getUserVisibleHint() && StringUtil.equals(videoInfo.getProductId(), playVideo.getProductId())) {
                            stopPlayAndClear();
                        }
                        // Captures the index for the runnable. The removal runs 50 ms later on the
                        // handler, and it uses layout position index + 1.
                        final int position = i;
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerViewAdapter.getData().remove(position);
                                mRecyclerViewAdapter.notifyItemRemoved(position + 1);
                            }
                        }, 50);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Chooses the row nearest the top of the viewport and starts it. Without force, this only
     * happens when nothing is attached; with force, an attached row is re-checked.
     */
    private void checkAndStartPlay(boolean isForce) {
        if (isForce || playPosition < 0) {
            boolean isAutoPlay = isAutoPlay();
            if (isAutoPlay && getUserVisibleHint()) {
                View firstVisibleItem;
                int mItemHeadHeight;
                int firstVisibleItemPosition = mRecyclerViewLayoutManager.findFirstVisibleItemPosition();
                // When a row is attached, its own position is reused, so a forced check can only
                // restart that row.
                if (playPosition >= 0) {
                    firstVisibleItemPosition = playPosition + 1;
                    firstVisibleItem = mRecyclerViewLayoutManager.findViewByPosition(firstVisibleItemPosition);
                    mItemHeadHeight = mRecyclerViewAdapter.getItemHeadHeight(firstVisibleItemPosition);
                } else {
                    // Layout position 0 is never a data row, so the search starts at layout
                    // position 1.
                    if (firstVisibleItemPosition == 0) {
                        firstVisibleItemPosition = 1;
                    }
                    firstVisibleItem = mRecyclerViewLayoutManager.findViewByPosition(firstVisibleItemPosition);
                    mItemHeadHeight = mRecyclerViewAdapter.getItemHeadHeight(firstVisibleItemPosition);
                    Logger.e("checkAndStartPlay.firstVisibleItem.getTop(): " + firstVisibleItem.getTop() + " headHeight: " + mItemHeadHeight);
                    // A row scrolled more than 1.5 header heights above the top is skipped for the
                    // next one. For example, with a header height of 100 and a top of -200, -200 <
                    // -150, so layout position 2 is tried instead.
                    if (firstVisibleItem.getTop() < -mItemHeadHeight * 1.5f) {
                        firstVisibleItemPosition += 1;
                        firstVisibleItem = mRecyclerViewLayoutManager.findViewByPosition(firstVisibleItemPosition);
                        mItemHeadHeight = mRecyclerViewAdapter.getItemHeadHeight(firstVisibleItemPosition);
                    }
                }

                // Plays only when the chosen row's top is between -headHeight and
                // smallVideoHeight. For example, with a header height of 100 and a width of 1080,
                // the top must lie in -100..607. The layout position is converted back to a data
                // index.
                if (firstVisibleItem != null && firstVisibleItem.getTop() >= -mItemHeadHeight && firstVisibleItem.getTop() <= smallVideoHeight) {
                    checkAndStartPlay(isForce, firstVisibleItemPosition - 1);
                }
            }
        }
    }

    /**
     * Reads the VideoInfo that the adapter keeps as the container's tag. An unforced call starts
     * it only when nothing is attached or a different video is attached.
     */
    private void checkAndStartPlay(boolean isForce, int position) {
        ViewGroup containerView = mRecyclerViewAdapter.getItemContainerView(position);
        if (containerView != null && containerView.getTag() != null) {
            if (containerView.getTag() instanceof VideoInfo) {
                VideoInfo videoInfo = (VideoInfo) containerView.getTag();
                if (isForce || (playVideo == null) || (playVideo != null && !playVideo.equals(videoInfo))) {
                    startPlay(containerView, videoInfo, position);
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates it. All delayed player work goes through it,
     * so one removeMessages call can cancel a pending step.
     */
    private class MessageHandler extends Handler {
        public static final int MSG_TYPE_STOP_PLAY = 17;
        public static final int MSG_TYPE_START_PLAY = 18;
        public static final int MSG_TYPE_CHECK_AND_START = 19;
        public static final int MSG_TYPE_JUST_START_PLAY = 20;

        /**
         * Clears every message type, so nothing queued can start or stop playback afterwards.
         */
        public void resetAllMessage() {
            messageHandler.removeMessages(MSG_TYPE_STOP_PLAY);
            messageHandler.removeMessages(MSG_TYPE_CHECK_AND_START);
            messageHandler.removeMessages(MSG_TYPE_START_PLAY);
            messageHandler.removeMessages(MSG_TYPE_JUST_START_PLAY);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TYPE_STOP_PLAY:
                    stopPlayAndClear();
                    break;
                case MSG_TYPE_CHECK_AND_START:
                    // Checks and starts run only while the fragment is resumed and its activity
                    // isn't finishing.
                    if (getActivity() != null && !getActivity().isFinishing() && isResumed()) {
                        messageHandler.removeMessages(MSG_TYPE_CHECK_AND_START);
                        boolean isForce = false;
                        // Senders put a Boolean force flag in obj; a missing obj means an unforced
                        // check.
                        if (msg.obj != null) {
                            isForce = (boolean) msg.obj;
                        }
                        checkAndStartPlay(isForce);
                    }
                    break;
                case MSG_TYPE_START_PLAY:
                    if (getActivity() != null && !getActivity().isFinishing() && isResumed()) {
                        messageHandler.removeMessages(MSG_TYPE_START_PLAY);
                        // arg1 carries the clicked item's data index from onItemClick.
                        checkAndStartPlay(true, msg.arg1);
                    }
                    break;
                case MSG_TYPE_JUST_START_PLAY:
                    // Reads playVideo at delivery time, so a stopPlayAndClear during the 300 ms
                    // delay leaves it null and nothing plays.
                    if (playerDelegate != null && playVideo != null) {
                        playerDelegate.play(playVideo.getVideoUrl(), playVideo.title + "[关注]" + playPosition, playVideo.cover);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both the header button and the follow button open AddFollowActivity; only the header
        // button sends an analytics click.
        if (R.id.common_head_btn_right == v.getId()) {
            AddFollowActivity.launch(getActivity());
            AnalyticsManager.getInstance().sendBtnClick("follow_page", "follow_add_followclick");
        } else if (R.id.page_load_fail_layout == v.getId()) {
            if (LoginManager.getInstance().isLogin()) {
                refreshView();
            }
        } else if (R.id.follow_btn == v.getId()) {
            AddFollowActivity.launch(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login returning here starts a refresh of the list.
        if (requestCode == REQUEST_LOGIN_CODE && Activity.RESULT_OK == resultCode) {
            subscribeRecyclerView.setRefreshing(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Share results are forwarded to ShareDialog along with the superclass handling.
        ShareDialog.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void refreshView() {
        // Does nothing while a refresh is already running.
        if (!subscribeRecyclerView.isLoadingRefresh()) {
            if (redPointPresenter != null && getUserVisibleHint()) {
                redPointPresenter.cleanRedPoint(1001);
            }
            // A visible, empty page with the user signed out opens login instead of loading.
            // onActivityResult then refreshes after a successful login.
            if (getUserVisibleHint() && !LoginManager.getInstance().isLogin() && mRecyclerViewAdapter.getItemCount() == 0) {
                LoginRegisterActivity.launch(getActivity(), REQUEST_LOGIN_CODE);
            } else {
                hideNothingUI();
                page_no_follow_layout.setVisibility(View.GONE);
                subscribeRecyclerView.setRefreshing(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter reports a clicked child view whose tag is the row's VideoInfo. view.getId
        // tells which child was clicked.
        VideoInfo videoInfo = (VideoInfo) view.getTag();
        if (R.id.subscribe_player_container == view.getId()) {
            // Waits 500 ms before the forced start, or 1000 ms when another video was playing,
            // giving the stop time to finish before the next attach.
            long delay = 500l;
            if (playerDelegate != null) {
                if (playerDelegate.isPlaying()) {
                    delay = 1000l;
                }
                stopPlayAndClear();
            }
            mRecyclerViewAdapter.toggleFloatIconLayer(position, false);
            messageHandler.removeMessages(MessageHandler.MSG_TYPE_CHECK_AND_START);
            resetFloatPosition();
            // Records the row whose float icon was hidden, so resetFloatPosition can restore it
            // later.
            floatPosition = position;
            messageHandler.sendMessageDelayed(
                    messageHandler.obtainMessage(MessageHandler.MSG_TYPE_START_PLAY, position, 0), delay);
        } else if (R.id.subscribe_text_comments == view.getId() || R.id.subscribe_text_title == view.getId()
                || R.id.subscribe_title_layout == view.getId()) {
            // Opening the details of the playing video stores the current position in its
            // VideoInfo.progress. A player that is prepared but neither playing, user-paused nor
            // complete is stopped.
            if (playVideo != null && playerDelegate != null && StringUtil.equals(playVideo.getProductId(), videoInfo.getProductId())) {
                videoInfo.progress = playerDelegate.getCurrentPosition();
                Logger.w("isPlaying: " + playerDelegate.isPlaying());
                // stopPlay leaves playVideo and playPosition set, so unforced checks still treat
                // this row as attached.
                if (playerDelegate.isPrepared() && !playerDelegate.isPlaying() && !playerDelegate.isUserPause() && !playerDelegate.isComplete()) {
                    stopPlay();
                }
            }
            boolean isPopComment = false;
            // The comment-count view opens the details page with its comment panel popped up.
            if (R.id.subscribe_text_comments == view.getId()) {
                isPopComment = true;
            }
            VideoDetailsActivity.launch(mContext, videoInfo, isPopComment);
        }
    }

    /**
     * Layout index of the row whose float icon was hidden by a click. -1 means none.
     */
    private int floatPosition;

    /**
     * Restores the hidden float icon and cancels any pending click-start. Scroll drags and new
     * clicks both go through it.
     */
    private void resetFloatPosition() {
        if (floatPosition != -1) {
            mRecyclerViewAdapter.toggleFloatIconLayer(floatPosition, true);
            floatPosition = -1;
        }
        messageHandler.removeMessages(MessageHandler.MSG_TYPE_START_PLAY);
    }

    private void startPlay(ViewGroup containerView, VideoInfo videoInfo, int position) {
        // The same video URL is never restarted, even when a forced check reaches it.
        if (playVideo == null || !StringUtil.equals(playVideo.getVideoUrl(), videoInfo.getVideoUrl())) {
            Logger.e(TAG, "startPlay");
            // When moving to another row, the previous row's float layer is shown again first.
            if (playerContainerView != null && playPosition != position) {
                mRecyclerViewAdapter.toggleFloatLayer(playPosition, true);
            }
            if (playerDelegate != null) {
                playerDelegate.loadingCoverImage(videoInfo.cover, false);
                mRecyclerViewAdapter.toggleFloatLayer(position, false);
                playerDelegate.attachPlayerView(containerView);
                playerContainerView = containerView;
                playVideo = videoInfo;
                playPosition = position;
                // The player's display title adds a suffix at play time; the shared VideoInfo's
                // title stays as it is.
                // The actual play call is deferred by 300 ms and reads playVideo at that moment,
                // so a stop within that window cancels it.
                messageHandler.sendEmptyMessageDelayed(MessageHandler.MSG_TYPE_JUST_START_PLAY, 300);
            }
        }
    }

    @Override
    public void showLoading() {
    }

    /**
     * Replacing the adapter drops the old adapter's listeners, so the click listener and details
     * presenter are wired again each time.
     */
    private void setAdapter(List<VideoInfo> result) {
        mRecyclerViewAdapter = new SubscribeRecyclerViewAdapter(getContext(), result);
        mRecyclerViewAdapter.setOnItemClickListener(this);
        mRecyclerViewAdapter.setDetailsPresenter(detailsPresenter);
        subscribeRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    @Override
    public void onLoadComplete(List<VideoInfo> result, Throwable throwable) {
        // Cleared on every result, so a follow change only triggers one refresh.
        isFollowedChanged = false;
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (result != null && result.size() > 0) {
                if (mRecyclerViewAdapter == null) {
                    setAdapter(result);
                } else {
                    // Load-more appends results. A refresh replaces the adapter only when
                    // StringUtil.equals reports that the new list differs from the shown one;
                    // otherwise it just rebinds the rows.
                    if (subscribeRecyclerView.isLoadingMore()) {
                        mRecyclerViewAdapter.notifyDataSetInserted(result);
                    } else {
                        if (!StringUtil.equals(result, mRecyclerViewAdapter.getData())) {
                            setAdapter(result);
                            messageHandler.removeMessages(MessageHandler.MSG_TYPE_CHECK_AND_START);
                            // The new adapter invalidates the attached row's position, so playback
                            // is stopped and a check is queued 800 ms later. That check is forced
                            // only when auto-play is on.
                            if (playerDelegate != null && playerDelegate.isPlaying()) {
                                stopPlayAndClear();
                            }
                            messageHandler.sendMessageDelayed(
                                    messageHandler.obtainMessage(MessageHandler.MSG_TYPE_CHECK_AND_START, isAutoPlay()),
                                    800l);
                        } else {
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // An empty result from a refresh, or on an empty page, clears the list. It then
                // shows the sign-in prompt, the no-connection page, or the no-follows layout,
                // depending on login and network.
                if (subscribeRecyclerView.isLoadingRefresh() || mRecyclerViewAdapter == null || mRecyclerViewAdapter.getItemCount() == 0) {
                    mRecyclerViewAdapter.setDatas(new ArrayList<VideoInfo>());
                    mRecyclerViewAdapter.notifyDataSetChanged();

                    if (!LoginManager.getInstance().isLogin()) {
                        showNothingUI();
                        showNothingTips(R.string.login_look, R.string.login_click_me);
                        page_no_follow_layout.setVisibility(View.GONE);
                    } else {
                        if (!NetUtil.hasInternet(getContext())) {
                            showNoConnectUI();
                        } else {
                            hideNothingUI();
                            page_no_follow_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // An empty load-more result with rows already shown only marks the end of the
                    // list.
                    subscribeRecyclerView.showNoMoreState();
                }
            }
            // Runs on every result, empty or not, to end the loading and refresh states.
            toggleLoadingLayout(false);
            subscribeRecyclerView.onLoadComplete();
        }
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
    }

    @Override
    public void onFollowResult(boolean isFollow, boolean success, int follow_state, String follow_uid) {
    }

    @Override
    public void onParseResult(String vid, boolean isPraise, boolean success) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            int message = 0;
            if (isPraise) {
                if (success) {
                    message = R.string.subscribe_item_praise_success;
                } else {
                    message = R.string.subscribe_item_praise_failed;
                }
            } else {
                if (success) {
                    message = R.string.subscribe_item_unpraise_success;
                } else {
                    message = R.string.subscribe_item_unpraise_failed;
                }
            }
            if (success) {
                ToastUtil.showToast(message);
            } else {
                ToastUtil.showError(message);
            }
            // Passes the resulting state: praise true with success gives true, praise with failure
            // gives false, unpraise with success gives false, and unpraise with failure gives true
            // (still praised).
            mRecyclerViewAdapter.updatePraiseStatus(vid, isPraise ? success : (!success));
        }
    }

    @Override
    public void onFavoriteResult(String vid, boolean addFavorite, boolean success) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            int message = 0;
            if (addFavorite) {
                if (success) {
                    message = R.string.subscribe_item_add_favorite_success;
                } else {
                    message = R.string.subscribe_item_add_favorite_failed;
                }
            } else {
                if (success) {
                    message = R.string.subscribe_item_remove_favorite_success;
                } else {
                    message = R.string.subscribe_item_remove_favorite_failed;
                }
            }
            if (success) {
                ToastUtil.showToast(message);
            } else {
                ToastUtil.showError(message);
            }
            // Same mapping as for praise: adding to favorites that fails gives false, and removing
            // that fails gives true.
            mRecyclerViewAdapter.updateFavoriteStatus(vid, addFavorite ? success : (!success));
        }
    }

    @Override
    public void onLoadFinish(VideoInfo result) {
    }

    @Override
    public void onUpdateFinish(Boolean result) {
    }

    @Override
    public void onDeleteFinish(Boolean result) {
    }

    @Override
    public void onSaveFinish(Boolean result) {
    }

    @Override
    public void onLoadFailed(Throwable throwable) {
    }

    @Override
    public void setPlayerDelegate(IPlayerDelegate playerDelegate) {
        // May be null. Every use of it in this class checks for null first.
        this.playerDelegate = playerDelegate;
    }

    private int originScrollY;
    private int originTop;

    @Override
    public ViewGroup getPlayerContainerView() {
        return playerContainerView;
    }

    @Override
    public void onPreScreenChanged(boolean isFullScreen) {
        // Before entering full screen, records the computed scroll offset and the playing row's
        // top. Any exception, such as the row not being laid out, is printed and ignored.
        if (isFullScreen) {
            try {
                originScrollY = getScrollY();
                View firstVisibleItem = mRecyclerViewLayoutManager.findViewByPosition(playPosition + 1);
                originTop = firstVisibleItem.getTop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScreenChanged(boolean isFullScreen) {
        // The flag is set first, so onScrolled stops checking borders while the list scrolls to
        // the playing row.
        this.isFullScreen = isFullScreen;
        Logger.w("onScreenChanged: " + isFullScreen + " originTop: " + originTop + " originScrollY: " + originScrollY);
        mRecyclerViewAdapter.onSetItemFullScreen(playVideo, isFullScreen);
        if (isFullScreen) {
            View firstVisibleItem = mRecyclerViewLayoutManager.findViewByPosition(playPosition + 1);
            common_head_titlebar.setVisibility(View.GONE);
            // Scrolling by the row's top puts the playing row at the top of the list. Vertical
            // scrolling and pull-refresh are then locked until full screen ends.
            subscribeRecyclerView.scrollBy(0, firstVisibleItem.getTop());
            subscribeRecyclerView.setPullRefreshEnabled(false);
            mRecyclerViewLayoutManager.setCanScrollVertically(false);
        } else {
            common_head_titlebar.setVisibility(View.VISIBLE);
            mRecyclerViewLayoutManager.setCanScrollVertically(true);
            subscribeRecyclerView.setPullRefreshEnabled(true);
        }
        subscribeRecyclerView.requestLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private boolean isVideoDeleted = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the three registrations made in onViewCreated.
        ObserverManager.getInstance().unregisterEvent("OBSERVER_VIDEOINFO_CHANGED", this);
        ObserverManager.getInstance().unregisterEvent("OBSERVER_FOLLOWED_CHANGED", this);
        ObserverManager.getInstance().unregisterEvent("EVENT_PLAYER_ISTATIC", this);
    }

    @Override
    public void onStopPlay() {
        // Queued messages are cleared first, so a delayed start cannot re-attach the player after
        // this stop.
        if (messageHandler != null) {
            messageHandler.resetAllMessage();
        }
        stopPlayAndClear();
    }

    @Override
    public void onPausePlay() {
        if (playerDelegate != null) {
            messageHandler.removeMessages(MessageHandler.MSG_TYPE_CHECK_AND_START);
            // A video that isn't playing yet, for example still preparing, is stopped entirely
            // instead of paused.
            if (playerDelegate.isPlaying()) {
                playerDelegate.pause();
            } else {
                onStopPlay();
            }
        }
    }

    @Override
    public void onResumePlay() {
        if (playerDelegate != null) {
            // Only a user pause is resumed directly. With nothing attached, an unforced check is
            // queued for 1 s later; with a row attached, nothing happens.
            if (playerDelegate.isUserPause()) {
                playerDelegate.start();
            } else {
                if (playVideo != null && playPosition != -1) {
                } else {
                    messageHandler.removeMessages(MessageHandler.MSG_TYPE_CHECK_AND_START);
                    messageHandler.sendEmptyMessageDelayed(MessageHandler.MSG_TYPE_CHECK_AND_START, 1000l);
                }
            }
        }
    }

    private void stopPlayAndClear() {
        long t1 = System.currentTimeMillis();
        Logger.d(TAG, "stopPlayAndClear: " + playerDelegate + " playVideo: " + playVideo);
        // Only when both a player and a video exist: stops them and forgets the attached row, so
        // later unforced checks may pick a new one. The elapsed milliseconds are logged.
        if (playerDelegate != null && playVideo != null) {
            stopPlay();
            playVideo = null;
            playPosition = -1;
            playerContainerView = null;
        }
        Logger.w(TAG, "stopPlayAndClear.cast : " + (System.currentTimeMillis() - t1));
    }

    private void stopPlay() {
        Logger.d(TAG, "stopPlay: " + playerDelegate + " playPosition: " + playPosition);
        // Shows the row's float layer again, then stops the player. The attached-row fields are
        // kept.
        if (playPosition != -1) {
            mRecyclerViewAdapter.toggleFloatLayer(playPosition, true);
        }
        if (playerDelegate != null) {
            playerDelegate.stop();
        }
    }

    /**
     * Like stopPlayAndClear, but also releases the player delegate.
     */
    private void forceStopPlay() {
        stopPlayAndClear();
        if (playerDelegate != null) {
            playerDelegate.release();
        }
    }

    @Override
    public void onEvent(String event, Object data) {
        if ("OBSERVER_FOLLOWED_CHANGED".equals(event)) {
            // Only marks a pending refresh; setUserVisibleHint acts on it when the page becomes
            // visible.
            isFollowedChanged = true;
        } else if ("OBSERVER_VIDEOINFO_CHANGED".equals(event)) {
            if (data != null && data instanceof VideoInfo) {
                // status 4: the video has been deleted
                if (((VideoInfo) data).product_status == 4) {
                    // Playback is paused now; onResume detaches the player and reloads when the
                    // page returns.
                    isVideoDeleted = true;
                    if (playerDelegate != null) {
                        playerDelegate.pause();
                    }
                } else {
                    // Any other change to a video is applied to the matching shown item in the
                    // adapter.
                    mRecyclerViewAdapter.notifyDataSetChanged((VideoInfo) data);
                }
            }
        } else if ("EVENT_PLAYER_ISTATIC".equals(event)) {
            // Reports a play statistic for the attached video only while the page is visible. The
            // response is ignored.
            if (getUserVisibleHint()) {
                if (getUserVisibleHint()) {
                    if (playVideo != null) {
                        ApiServiceManager.getInstance().getVideoDataSource()
                                .videoPlayStatistics(playVideo.getProductId(), playVideo.getVideoUrl(), new Callback<ApiResponse>() {

                                    @Override
                                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                                    }

                                    @Override
                                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        // Looked up anew from rootView on each call.
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    public int getScrollY() {
        // Estimates the list's vertical scroll from one row's measured height times its layout
        // position plus its top, treating every row as that height. For example, layout position
        // 3, height 800 and top -100 give 2300.
        int playItemPosition = playPosition + 1;
        int firstVisiblePosition = mRecyclerViewLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleItem = mRecyclerViewLayoutManager.findViewByPosition(firstVisiblePosition);
        int mScrollYCalculated = 0;
        if (firstVisiblePosition == 0) {
            // While the first row is still visible, its negative top is the scroll offset.
            mScrollYCalculated = Math.abs(firstVisibleItem.getTop());
        } else if (firstVisiblePosition == playItemPosition) {
            mScrollYCalculated = firstVisiblePosition * firstVisibleItem.getMeasuredHeight() + firstVisibleItem.getTop();
        } else {
            View playVisibleView = mRecyclerViewLayoutManager.findViewByPosition(playItemPosition);
            // When the first visible row isn't the playing one, the playing row's position and
            // height are used instead.
            mScrollYCalculated = playItemPosition * playVisibleView.getMeasuredHeight() + playVisibleView.getTop();
        }
        return mScrollYCalculated;
    }
}
