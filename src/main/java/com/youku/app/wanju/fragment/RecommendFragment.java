/*
 * Shows recommended videos as a swipeable card stack and plays the top card's video inline. The
 * stack is filled page by page through RankVideosPresenter, which calls back into onLoadComplete
 * and onLoadOver. Card switches, vanishes and play requests from CardSlidePanel become delayed
 * messages on MessageHandler. The handler re-checks that the message's video still matches the top
 * card before calling startPlayVideo, which attaches the player and queues the real play.
 * currItemView, currentVideoInfo and playerContainerView are shared by all of these paths, and
 * currentVideoInfo being non-null means a video is playing or queued to play.
 */
package com.youku.app.wanju.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.cardslide.CardSlideItemView;
import com.youku.app.wanju.cardslide.CardSlidePanel;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.player.IPlayerViewHolder;
import com.youku.app.wanju.presenter.RankVideosPresenter;
import com.youku.app.wanju.presenter.VideoDetailsPresenter;
import com.youku.app.wanju.presenter.inteface.IVideoDetailsPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.widget.RecommendLayout;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.DeviceInfo;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;
import com.youku.base.util.YoukuUtils;
import com.youku.player.IPlayerDelegate;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendFragment extends WanjuFragment implements IPlayerViewHolder, IObserver,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        IVideoDetailsPresenter.IVideoDetailsView,
        PagenateContract.IPaginationView<List<VideoInfo>> {
    /**
     * Passed when the like button opens the login screen; onActivityResult matches it to reload
     * the stack after a successful login.
     */
    public static final int LOGIN_REQUEST_CODE = 1250;
    private CardSlidePanel.CardSwitchListener mCardSwitchListener;
    private RecommendLayout mRecommendLayout;
    private CardSlidePanel mSlidePanel;
    private MessageHandler messageHandler;
    /**
     * Top card as last reported by onShow; auto-start messages and like clicks are checked against
     * it.
     */
    private CardSlideItemView currItemView;
    /**
     * Card most recently dragged away in onCardVanish; it is hidden (alpha 0) when the next card
     * is shown.
     */
    private CardSlideItemView preItemView;
    /**
     * Container the player is currently attached to. startPlayVideo compares against it so the
     * player is not re-attached to the same card, and stopPlay clears it so the next start
     * attaches again.
     */
    private ViewGroup playerContainerView;
    private IPlayerDelegate playerDelegate;
    /**
     * Login state seen at the last initLoadData or onActivityResult; a difference from the live
     * state triggers reLoadData.
     */
    private boolean bLogined = false;
    //视频的推荐切表
    private RankVideosPresenter presenter;
    //播放详情
    private IVideoDetailsPresenter detailsPresenter;
    /**
     * Video that is playing or queued to play. It is set only in startPlayVideo and cleared by
     * stopPlay and by card changes.
     */
    private VideoInfo currentVideoInfo;
    /**
     * Set by onScreenChanged and read by the size listener in initView.
     */
    private boolean isFullScreen = false;

    private boolean isStackChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs here so mSlidePanel exists before onActivityCreated sets its load state.
        rootView = inflater.inflate(R.layout.fragement_cardslide_layout, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //初始化presenter
        detailsPresenter = new VideoDetailsPresenter(this);
        presenter = new RankVideosPresenter(this);
        // State 1 is set before any page request; initLoadData checks it so it does not issue a
        // second first-page load.
        mSlidePanel.setLoadState(1);
        // Created on the main thread, so every message below is handled on that thread's Looper.
        messageHandler = new MessageHandler();

        //延迟加载首页数据
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadFirstPage();
            }
        }, 500);

        // Both events are handled in onEvent and unregistered in onDestroy.
        ObserverManager.getInstance().registerEvent("EVENT_PLAYER_ISTATIC",this);
        ObserverManager.getInstance().registerEvent("OBSERVER_VIDEOINFO_CHANGED",this);
    }

    /**
     * Preference value 1 always allows auto play, and 0 allows it only on Wi-Fi; any other value
     * disables it. For example, with value 0 on mobile data this returns false.
     */
    private boolean isAutoPlay(){
        boolean autoPlay = false;
//            1、自动播放选项一直是自动播放，不论处于wifi或者2G/3G/4G
//            2、自动播放选项设置为Wi－Fi时，网络为Wi－Fi则自动播放，2G/3G/4G则不自动播放
        if(PreferenceManager.autoPlayVideoState() == 1){
            autoPlay = true;
        }else if (PreferenceManager.autoPlayVideoState() == 0 && NetUtil.isWifi(getActivity())) {
            autoPlay = true;
        }
        return autoPlay;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.w(TAG, "setUserVisibileHint: " + isVisibleToUser);
        if (isVisibleToUser) {
			initLoadData();
            if(isAutoPlay()){
                startCanAutoPlay();
            }else if(currItemView != null){
                currItemView.showNoAutoPlayIcon();
            }
        } else {
            onStopPlay();
        }
    }

    @Override
    public void refreshView() {
        initLoadData();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (R.id.page_load_fail_layout == v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //分页接口
    @Override
    public void showLoading() {
    }

    @Override
    public void onLoadOver(List<VideoInfo> result, Throwable error) {
        mSlidePanel.setLoadState(4);
        if (!StringUtil.isNull(result)) {
            mSlidePanel.appendData(result);
        }
    }
    
    @Override
    public void onLoadComplete(List<VideoInfo> result, Throwable error) {
        // Returns early once the activity is gone or finishing, because everything below touches
        // views.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }

        // The else branch acts only when result is null, showing the network error layout with
        // state 2. Any non-null list that StringUtil.isNull accepts leaves the load state
        // unchanged.
        if (!StringUtil.isNull(result)) {
            //手动对下数据做权重，替换优先级
            Collections.sort(result, new Comparator<VideoInfo>() {
                @Override
                public int compare(VideoInfo o1, VideoInfo o2) {
                    if ((o2.getAuthor().name.indexOf("鸢") >= 0)
                        && (o1.getAuthor().name.indexOf("鸢") < 0)) {
                        return 1;
                    }
                    if ((o1.getAuthor().name.indexOf("鸢") >= 0)
                        && (o2.getAuthor().name.indexOf("鸢") < 0)) {
                        return -1;
                    }
                    return o2.getAuthor().name.compareTo(o1.getAuthor().name);
                }
            });
            mSlidePanel.appendData(result);
            mSlidePanel.setLoadState(3);

        } else {
            if (result == null) {
                mSlidePanel.setLoadState(2);
                mSlidePanel.showNetErrorLayout();
            }
        }
        // Refreshes the delegate's auto-play flag after each load, so a network change since the
        // last check takes effect.
        if(playerDelegate != null){
            playerDelegate.setAutoPlay(isAutoPlay());
        }
        // Runs on both the success and the failure path.
        toggleLoadingLayout(false);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
    }

//--------------------------------自动播接口--start---------------------------------------

    public void startCanAutoPlay(){
        if(currItemView != null){
            currItemView.startCanAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any auto-start left from before the pause, so checkAndStartPlay queues at most one
        // fresh one.
        messageHandler.removeMessages(MESSAGE_TYPE_AUTO_START);
        Logger.w(TAG, "onResume: " + isStackChanged);
        checkAndStartPlay();
    }

    /**
     * Pushes the current auto-play setting to the delegate. A user pause or a finished playback
     * vetoes the restart. Otherwise an auto-start for the top card is queued 1 s later, but only
     * while the page is visible.
     */
    private void checkAndStartPlay(){
        boolean canStart = isAutoPlay();
        if(playerDelegate != null) {
            playerDelegate.setAutoPlay(canStart);
            if (playerDelegate.isUserPause() || playerDelegate.isComplete()){
                canStart = false;
            }
        }
        if(canStart && getUserVisibleHint() && currItemView != null){
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MESSAGE_TYPE_AUTO_START, currItemView.getVideoInfo()),
                    1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Screen height used for full-screen card sizing, measured once in initView.
     */
    private int nScreenHeight;

    private void initView(View rootView) {
        nScreenHeight = DeviceInfo.getRealScreenHeight(getActivity());
        // A zero real height falls back to getScreenHeight.
        if(nScreenHeight == 0){
            nScreenHeight = (int) DeviceInfo.getScreenHeight(getActivity());
        }
        mRecommendLayout = (RecommendLayout) rootView.findViewById(R.id.recommend_layout);
        // Acts only in full screen and only when the height is unchanged. A shrinking width
        // resizes the panel to the new width, and otherwise to nScreenHeight. For example, a width
        // change from 1920 to 1080 at height 1080 calls goFullScreen(1080).
        mRecommendLayout.setOnSizeChangeLisener(new RecommendLayout.OnSizeChangeLisener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if(isFullScreen && h == oldh){
                    if(oldw > w){
                        mSlidePanel.goFullScreen(w);
                    }else{
                        mSlidePanel.goFullScreen(nScreenHeight);
                    }
                }
            }

            @Override
            public void onLayoutChanged(int left, int top, int right, int bottom) {

            }
        });
        mSlidePanel = (CardSlidePanel) rootView.findViewById(R.id.image_slide_panel);
        mSlidePanel.setLikeListener(new CardSlideItemView.LikeListener() {
            @Override
            public void onLike(final CardSlideItemView itemView, VideoInfo videoInfo) {
                //这里添加判读，保证不冲突
                if (currItemView != null && itemView.getTag().toString().equals(currItemView.getTag().toString())) {
                    if (YoukuUtils.checkClickEvent()) {
                        if (!LoginManager.getInstance().isLogin()) {
                            // When logged out, the like itself is dropped and only the login
                            // screen opens; onActivityResult then reloads the stack.
                            LoginRegisterActivity.launch(getActivity(), LOGIN_REQUEST_CODE);
                        } else {
                            if (videoInfo != null) {
                                // The animation starts before praiseVideo returns any result.
                                itemView.startLikeAnim();
                                detailsPresenter.praiseVideo(true, videoInfo.getProductId());
                            }
                        }
                    }
                }
            }
        });
        // Central card-switch handling, which keeps currItemView, currentVideoInfo and the queued
        // play messages in step with the visible card.
        mCardSwitchListener = new CardSlidePanel.CardSwitchListener() {
            @Override
            public void onShow(CardSlideItemView currentView, int index) {
                Log.d(TAG, "正在显示-" + index);
                //完成执行
                if (preItemView != null) {
                    preItemView.setAlpha(0);
                }

                if(currentView.getVideoInfo() != null) {
                    Log.d(TAG, "onShow itemView.getVideoInfo().desc="+currentView.getVideoInfo().desc);
                }else{
                    Log.d(TAG, "onShow itemView.getVideoInfo() nil");
                }
                //排除前后两个videoInfo相同的情况，不同则停止上一个视频的播放
                if (messageHandler != null && currentView.getVideoInfo() != null && currentVideoInfo != null &&
                        !StringUtil.equals(currentVideoInfo.getVideoUrl(), currentView.getVideoInfo().getVideoUrl())) {
                    Log.d(TAG, "onShow currentVideoInfo.desc="+currentVideoInfo.desc);
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE_STOP_PLAY, currentVideoInfo));
                    currentVideoInfo = null;
                }
                // The card being left shows its cover again, and the new card shows the
                // no-auto-play icon when auto play is off.
                if(currItemView != null && currItemView != currentView){
                    currItemView.showPlayCover();
                    if(!isAutoPlay() && currentView != null){
                        currentView.showNoAutoPlayIcon();
                    }
                }else if(currItemView == null){
                    if(!isAutoPlay() && currentView != null){
                        currentView.showNoAutoPlayIcon();
                    }
                }

                currItemView = currentView;
                //切换状态，是否喜欢视频
                currentView.setLikeState(0);

                final VideoInfo videoInfo = currentView.getVideoInfo();
                // A card without a video cancels any queued auto-start and shows the loading
                // layout (state 1) or the error layout (state 2).
                if (videoInfo == null) {
                    messageHandler.removeMessages(MESSAGE_TYPE_AUTO_START);
                    if (currentView != null) {
                        if (mSlidePanel.getLoadState() == 1) {
                            mSlidePanel.showLoadingLayout();
                        } else if (mSlidePanel.getLoadState() == 2) {
                            mSlidePanel.showNetErrorLayout();
                        }
                    }
                } else {
                    // Only while visible: earlier auto-starts are removed so only the newest card
                    // is queued. The handler checks after 1 s that the URL still matches the top
                    // card.
                    if(getUserVisibleHint()) {
                        messageHandler.removeMessages(MESSAGE_TYPE_AUTO_START);
                        if (isAutoPlay()) {
                            Message playMessage = new Message();
                            playMessage.what = MESSAGE_TYPE_AUTO_START;
                            playMessage.obj = currentView.getVideoInfo();
                            messageHandler.sendMessageDelayed(playMessage, 1000);
                        } else {
                            mSlidePanel.showPlayCover();
                        }
                    }
                }
            }

            @Override
            public void onCardVanish(CardSlideItemView dragView, CardSlideItemView upView, int index, int type) {
                Log.d(TAG, "正在消失-" + index);
                preItemView = dragView;
                if (upView != null) {
                    VideoInfo videoInfo = upView.getVideoInfo();
                    upView.showLike(videoInfo);
                    if (videoInfo != null) {
                        upView.hideLoadTipsLayout();
                    }
                    if(!isAutoPlay()){
                        upView.showNoAutoPlayIcon();
                    }
                }
                if (dragView != null && currItemView != null && currItemView.getTag().toString().toString().equals(dragView.getTag().toString())) {
                    dragView.hideLike();
                }
                if (currentVideoInfo != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE_STOP_PLAY, currentVideoInfo));
                    currentVideoInfo = null;
                }
                dragView.showPlayCover();
            }

            @Override
            public void onItemClick(View cardView, View innerChildView) {
                Log.d(TAG, "卡片点击-");
                VideoInfo clickedVideo = currentVideoInfo != null ? currentVideoInfo
                        : (currItemView != null ? currItemView.getVideoInfo() : null);
                if (playerDelegate != null && playerDelegate.isPrepared() && currentVideoInfo != null) {
                    currentVideoInfo.progress = playerDelegate.getCurrentPosition();
                }
                if (clickedVideo != null) {
                    VideoDetailsActivity.launch(getContext(), clickedVideo);
                }

                AnalyticsManager.getInstance().sendBtnClick("home_tab","hotlist_enterclick");
            }
        };
        mSlidePanel.setCardSwitchListener(mCardSwitchListener);

        // The panel asks for pages here. onLoadNext does nothing once the presenter reports the
        // load is over.
        mSlidePanel.setLoadPageListener(new CardSlidePanel.LoadPageListener() {
            @Override
            public void onLoadFirst() {
                mSlidePanel.setLoadState(1);
                mSlidePanel.showLoadingLayout();
                presenter.loadFirstPage();
            }

            @Override
            public void onLoadNext() {
                if (!presenter.isLoadOver()) {
                    mSlidePanel.setLoadState(1);
                    mSlidePanel.showLoadingLayout();
                    presenter.loadNextPage();
                }
            }
        });

        // A card can ask to start twice, so pending auto-starts are cleared first. AUTO_START is
        // queued whenever auto play is on, even for a user click. FORCE_START is queued only for a
        // user click with auto play off. Otherwise nothing is queued. Both are delayed 1 s.
        mSlidePanel.setPlayerListener(new CardSlidePanel.PlayerListener() {
            @Override
            public void onStart(CardSlideItemView itemView, ViewGroup layout, VideoInfo videoInfo, boolean isUserClick) {
                //此时会有两次准备播放的机会，进行约束
                messageHandler.removeMessages(MESSAGE_TYPE_AUTO_START);

                if (isAutoPlay() || isUserClick) {
                    Message playMessage = new Message();
                    if (isAutoPlay()) {
                        playMessage.what = MESSAGE_TYPE_AUTO_START;
                    } else {
                        playMessage.what = MESSAGE_TYPE_FORCE_START;
                    }
                    playMessage.obj = itemView.getVideoInfo();
                    messageHandler.sendMessageDelayed(playMessage, 1000);
                }
            }
        });

        // Follow actions go to detailsPresenter, and their results come back through
        // onFollowResult.
        mSlidePanel.setFollowListener(new CardSlideItemView.FollowListener() {
            @Override
            public void onFollow(String from) {
                detailsPresenter.addFollow(from, true);
            }

            @Override
            public void onUnFollow(String from) {
                detailsPresenter.addFollow(from, false);
            }
        });
    }

    /**
     * Acts only while visible and only when the video's URL differs from currentVideoInfo, so a
     * repeated start for the playing video is ignored. The player is re-attached only when the
     * container changed: the cover shows at once and the attach happens 300 ms later. The actual
     * play is queued another 500 ms later through JUST_START_PLAY, and only when auto play is on
     * or bForce is set.
     */
    private void startPlayVideo(final CardSlideItemView itemView,
                                final ViewGroup containerView,
                                final VideoInfo videoInfo,
                                boolean bForce) {
        Logger.w("startPlayVideo: " + itemView + " container: " + containerView + " videoInfo: " + videoInfo);
        if (getUserVisibleHint() && (currentVideoInfo == null || !StringUtil.equals(currentVideoInfo.getVideoUrl(), videoInfo.getVideoUrl()))) {
            if (videoInfo != null && playerDelegate != null) {
            	//初始隐藏视频图层，显示封面，在视频准备回调中显示视频图层
                if(playerContainerView != containerView) {
                    playerDelegate.loadingCoverImage(videoInfo.cover, false);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemView.showPlayLayer();
                            playerContainerView = containerView;
                            playerDelegate.attachPlayerView(containerView);
                        }
                    },300);
                }
                if (isAutoPlay() || bForce) {
                    //标题只追加一次后缀
                    if (videoInfo.title == null || !videoInfo.title.endsWith("[热榜]")) {
                        videoInfo.title = (videoInfo.title == null ? "" : videoInfo.title) + "[热榜]";
                    }
                    // Set before the delayed play, because JUST_START_PLAY reads currentVideoInfo
                    // when it runs; a stop in between clears it and the play is skipped.
                    currentVideoInfo = videoInfo;
                    messageHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_JUST_START_PLAY, 500);
                }
            }else if(mSlidePanel != null){
            	mSlidePanel.showPlayCover();
            }
        }
    }

    //------------视频播放接口--end----------------------------------
    @Override
    public void onEvent(String key, Object object) {
        // A changed video with product_status 4 pauses the player. Any other status updates the
        // top card's interaction display, but only when its product id matches.
        if ("OBSERVER_VIDEOINFO_CHANGED".equals(key)) {
            //当前看的Fragment 收到了，直接更新currItemView内的VideoInfo
            if(object != null && object instanceof VideoInfo) {
                if (((VideoInfo) object).product_status == 4){
                    if (playerDelegate != null) {
                        playerDelegate.pause();
                    }
                }else {
                    if (currItemView != null && currItemView.getVideoInfo() != null
                            && StringUtil.equals(currItemView.getVideoInfo().getProductId(), ((VideoInfo) object).getProductId())) {
                        currItemView.updateInteractStatus((VideoInfo) object);
                    }
                }
            }
        } else if ("EVENT_PLAYER_ISTATIC".equals(key)) {
            // Reports play statistics only while visible and while something is playing. The
            // Retrofit callback ignores both the response and any failure.
            if (getUserVisibleHint() && getUserVisibleHint() && currentVideoInfo != null) {
                ApiServiceManager.getInstance().getVideoDataSource().videoPlayStatistics(currentVideoInfo.getProductId(), currentVideoInfo.getVideoUrl(), new Callback<ApiResponse>() {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a confirmed login the panel is reset and the first page reloaded, passing the
        // current showing index to the presenter. bLogined is updated in any RESULT_OK case so
        // initLoadData does not reload a second time.
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                //登录成功后重新加载数据
                if (LoginManager.getInstance().isLogin()) {
                    if (mSlidePanel != null) {
                        mSlidePanel.reset();
                        mSlidePanel.setLoadState(1);
                    }
                    mSlidePanel.hideLikeLayout();
                    mSlidePanel.showLoadingLayout();
                    presenter.setIsShowIndex(mSlidePanel.getShowingIdx());
                    presenter.loadFirstPage();
                }
                bLogined = LoginManager.getInstance().isLogin();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the distinctness of these four codes matters; they select the branches of
     * MessageHandler.
     */
    private static final int MESSAGE_TYPE_STOP_PLAY = 801;
    private static final int MESSAGE_TYPE_AUTO_START = 802;
    private static final int MESSAGE_TYPE_FORCE_START = 803;
    private static final int MESSAGE_TYPE_JUST_START_PLAY = 804;

    private class MessageHandler extends Handler {
        /**
         * Removes all four message kinds, cancelling every queued stop, start and play.
         */
        public void resetAllMessage() {
            messageHandler.removeMessages(MESSAGE_TYPE_STOP_PLAY);
            messageHandler.removeMessages(MESSAGE_TYPE_AUTO_START);
            messageHandler.removeMessages(MESSAGE_TYPE_FORCE_START);
            messageHandler.removeMessages(MESSAGE_TYPE_JUST_START_PLAY);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Plays only when the fragment is resumed and the message's URL equals the top
                // card's URL, so a stale message is dropped. For example, if a start is queued for
                // card A and the user swipes to B within 1 s, the URLs differ and nothing plays.
                case MESSAGE_TYPE_AUTO_START: {
                    //这里要双重判断，一是否可见，二是否当前视频，三是否准备视频
                    //首先判读是否可见
                    if (currItemView != null && isResumed()) {
                        VideoInfo currVideo = currItemView.getVideoInfo();
                        VideoInfo videoInfo = (VideoInfo)msg.obj;
                        if (currVideo != null && null != videoInfo && !StringUtil.isNull(videoInfo.getVideoUrl())
                            && StringUtil.equals(videoInfo.getVideoUrl(), currVideo.getVideoUrl())) {
                            startPlayVideo(currItemView, currItemView.getPlayerContainer(), videoInfo, false);
                        }
                    }
                    break;
                }
                // Same guard as AUTO_START, but passes bForce true so the video plays even when
                // isAutoPlay is false.
                case MESSAGE_TYPE_FORCE_START: {
                    if (currItemView != null && isResumed()) {
                        VideoInfo currVideo = currItemView.getVideoInfo();
                        VideoInfo videoInfo = (VideoInfo)msg.obj;
                        if (currVideo != null && null != videoInfo && !StringUtil.isNull(videoInfo.getVideoUrl())
                                && StringUtil.equals(videoInfo.getVideoUrl(), currVideo.getVideoUrl())) {
                            startPlayVideo(currItemView, currItemView.getPlayerContainer(), videoInfo, true);
                        }
                    }
                    break;
                }
                case MESSAGE_TYPE_STOP_PLAY:
                    // stopPlay does nothing when the carried video is null.
                    stopPlay((VideoInfo) msg.obj);
                    break;
                case MESSAGE_TYPE_JUST_START_PLAY:
                    // Plays whatever currentVideoInfo holds when the message is handled, not when
                    // it was queued.
                    if (playerDelegate != null && currentVideoInfo != null && !StringUtil.isNull(currentVideoInfo.getVideoUrl())) {
                        Logger.w(TAG, "MSG_TYPE_JUST_START_PLAY: " + currentVideoInfo.getVideoUrl());
                        playerDelegate.play(currentVideoInfo.getVideoUrl(), currentVideoInfo.title, currentVideoInfo.cover);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public ViewGroup getPlayerContainerView() {
        // The panel decides which card's container the player uses.
        ViewGroup container = mSlidePanel.getPlayerContainer();
        return container;
    }

    @Override
    public void onScreenChanged(boolean fullScreen) {
        // The flag is kept for the size listener, which re-fits the panel on rotation.
        this.isFullScreen = fullScreen;
        if (isFullScreen) {
            mSlidePanel.goFullScreen(nScreenHeight);
        } else {
            mSlidePanel.goSmallScreen();
        }
    }

    @Override
    public void setPlayerDelegate(IPlayerDelegate playerDelegate) {
        this.playerDelegate = playerDelegate;
    }


    @Override
    public void onSaveFinish(Boolean result) {
    }

    @Override
    public void onLoadFailed(Throwable e) {
    }

    @Override
    public void onFavoriteResult(String productId, boolean isFavorite, boolean succ) {

    }

    @Override
    public void onUpdateFinish(Boolean result) {
    }

    @Override
    public void onLoadFinish(VideoInfo result) {
    }

    /**
     * Toasts are shown only while the page is visible. A successful follow stores currentState, a
     * successful unfollow stores 0, and a failure of either resets that author's follow state in
     * the panel.
     */
    @Override
    public void onFollowResult(boolean follow, boolean succ, int currentState, String from) {
        //关注成功
        if (follow) {
            if (succ) {
                if(getUserVisibleHint()) {
                    ToastUtil.showToast("关注成功!");
                }
            } else {
                if(getUserVisibleHint()) {
                    ToastUtil.showError("抱歉，关注失败!");
                }
            }
            if (succ) {
                if (mSlidePanel != null) {
                    mSlidePanel.updateFollowStatus(currentState, from);
                }
            } else {
                if (mSlidePanel != null) {
                    mSlidePanel.resetFollowState(from);
                }
            }

        } else {
            //取消关注
            if (succ) {
                if(getUserVisibleHint()) {
                    ToastUtil.showToast("取消关注成功!");
                }
            } else {
                if(getUserVisibleHint()) {
                    ToastUtil.showError("抱歉，取消关注失败!");
                }
            }
            if (succ) {
                if (mSlidePanel != null) {
                    mSlidePanel.updateFollowStatus(0, from);
                }
            } else {
                if (mSlidePanel != null) {
                    mSlidePanel.resetFollowState(from);
                }
            }
        }
    }

    @Override
    public void onParseResult(String from, boolean follow, boolean succ) {
        // Forwards the result unchanged to the panel.
        if (mSlidePanel != null) {
            mSlidePanel.onParseResult(from, follow, succ);
        }
    }

    @Override
    public void onDeleteFinish(Boolean result) {
    }

    @Override
    public void onPreScreenChanged(boolean isFullScreen) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObserverManager.getInstance().unregisterEvent("OBSERVER_VIDEOINFO_CHANGED",this);
        ObserverManager.getInstance().unregisterEvent("EVENT_PLAYER_ISTATIC",this);
    }

    @Override
    public void onPausePlay() {
        if (playerDelegate != null) {
            if (playerDelegate.isPlaying()) {
                playerDelegate.pause();
            } else {
                onStopPlay();
            }
        }
    }

    @Override
    public void onResumePlay() {
        //如果当前是暂停状态，重新播放
        if (playerDelegate != null) {
            if (playerDelegate.isUserPause()) {
                playerDelegate.start();
            } else if (currentVideoInfo == null) {
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MESSAGE_TYPE_AUTO_START,
                        currItemView != null ? currItemView.getVideoInfo() : null), 1000);
            }
        }
    }

    @Override
    public void onStopPlay() {
        if(messageHandler != null) {
            messageHandler.resetAllMessage();
        }
        stopPlay(currentVideoInfo);
    }

    //释放播放器资源和显示封面
    private void stopPlay(VideoInfo videoInfo) {
        Logger.d(TAG, "onStopPlay: " + playerDelegate + " playVideo: " + videoInfo);
        if (playerDelegate != null && videoInfo != null) {
            currentVideoInfo = null;
            //释放播放器，把播放器层从卡片中移除
            playerContainerView = null;
            playerDelegate.stop();
            if (mSlidePanel != null) {
                mSlidePanel.showPlayCover();
            }
        }
    }

    /**********************************************************************************************/
    public void initLoadData(){
		if (mSlidePanel != null) {
            List<VideoInfo> data = mSlidePanel.getDataList();
            //分三种情况：
            //1:原数据回退
            //2:登录变化
            //3:不变不处理
            if (data.size() == 0) {
                mSlidePanel.showLoadingLayout();
                if (mSlidePanel.getLoadState() != 1) {
                    mSlidePanel.setLoadState(1);
                    presenter.loadFirstPage();
                }
            } else {
            	boolean isLogin = LoginManager.getInstance().isLogin();
                if (isLogin != bLogined)
                    reLoadData();
            }
        }
        bLogined = LoginManager.getInstance().isLogin();
    }
    
    /**
     * Clears the panel and requests the first page again, giving the presenter the panel's showing
     * index.
     */
    public void reLoadData(){
        if (mSlidePanel != null) {
            mSlidePanel.reset();
            mSlidePanel.setLoadState(1);
        }
        mSlidePanel.hideLikeLayout();
        mSlidePanel.showLoadingLayout();
        presenter.setIsShowIndex(mSlidePanel.getShowingIdx());
        presenter.loadFirstPage();
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }
}
