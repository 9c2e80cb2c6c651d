/*
 * Shows one video's detail page, with a player on top and a VideoDetailsFragment in the container
 * below it. A second fragment can be stacked in the reply container to show a comment's replies.
 * The static launchers either fetch the detail for a product id and reopen with the first result,
 * or put a VideoInfo in the intent. onCreate and onNewIntent read those extras and rebuild the
 * fragment, but only onCreate sets up the player. An inner handler polls playback progress once a
 * second and starts playback after the first resume, deciding whether to auto-play from a
 * preference and the network type. A back press destroys the player, returns the fragment's
 * VideoInfo as the result and broadcasts it to observers.
 */
package com.youku.app.wanju.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.VideoDetailResponse;
import com.youku.app.wanju.db.model.CommentInfo;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.fragment.VideoDetailsFragment;
import com.youku.app.wanju.player.config.PlayerManager;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;
import com.youku.cloud.player.PlayerBaseActivity;
import com.youku.player.controller.IControllerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDetailsActivity extends PlayerBaseActivity implements View.OnClickListener, IObserver {
    private VideoInfo videoInfo;
    private VideoDetailsFragment detailsFragment;
    private VideoDetailsFragment replyFragment;
    private boolean isShowComment;

    private boolean hasPlayStatic;//是否执行过播放的统计
    private MessageHandler messageHandler;

    /**
     * Comment to jump to. It is 0 when the intent has none and is set to -1 after initView uses
     * it, so any value of 0 or less gives the normal detail page.
     */
    private long mJumpCommentId;

    /**
     * True until the first onResume after creation or after a new intent. That resume schedules
     * the start-play message instead of resuming the player.
     */
    private boolean isFirstResume = true;

    /**
     * Resolves a product id over the network, showing the progress dialog only when ctx is an
     * Activity. On success it reopens with the first detailList entry through launch(Context,
     * VideoInfo), so the comment panel starts closed. On an empty body, empty list or failure it
     * shows an error toast and finishes the springboard screen.
     */
    public static void launch(final Context ctx, final String productId) {
        if (productId == null) return;
        if (ctx instanceof Activity) {
            ProgressBarManager.getInstance().show(ctx);
        }
        ApiServiceManager.getInstance().getVideoDataSource().getVideoDetail(productId, new Callback<ApiResponse<VideoDetailResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<VideoDetailResponse>> call, Response<ApiResponse<VideoDetailResponse>> response) {
                ProgressBarManager.getInstance().dismiss();
                // The callback runs later. The dialog is dismissed first in every case, then
                // nothing else happens if the calling Activity has started finishing.
                if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) return;
                if (response.body() != null && response.body().data != null && !StringUtil.isNull(response.body().data.detailList)) {
                    launch(ctx, response.body().data.detailList.get(0));
                } else {
                    ToastUtil.showError(ctx.getString(R.string.details_get_details_failed));
                    WebSpringboardActivity.exit();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<VideoDetailResponse>> call, Throwable t) {
                ProgressBarManager.getInstance().dismiss();
                if (ctx == null || ctx instanceof Activity && ((Activity) ctx).isFinishing()) return;
                ToastUtil.showError(ctx.getString(R.string.details_get_details_failed));
                WebSpringboardActivity.exit();
            }
        });
    }

    /**
     * Sends the same request and handles the outcome exactly as launch(Context, String) does.
     */
    public static void launch(final Context ctx, final String productId, CommentInfo commentInfo) {
        if (productId == null) return;
        if (ctx instanceof Activity) {
            ProgressBarManager.getInstance().show(ctx);
        }
        ApiServiceManager.getInstance().getVideoDataSource().getVideoDetail(productId, new Callback<ApiResponse<VideoDetailResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<VideoDetailResponse>> call, Response<ApiResponse<VideoDetailResponse>> response) {
                ProgressBarManager.getInstance().dismiss();
                if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) return;
                if (response.body() != null && response.body().data != null && !StringUtil.isNull(response.body().data.detailList)) {
                    launch(ctx, response.body().data.detailList.get(0));
                } else {
                    ToastUtil.showError(ctx.getString(R.string.details_get_details_failed));
                    WebSpringboardActivity.exit();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<VideoDetailResponse>> call, Throwable t) {
                ProgressBarManager.getInstance().dismiss();
                if (ctx == null || ctx instanceof Activity && ((Activity) ctx).isFinishing()) return;
                ToastUtil.showError(ctx.getString(R.string.details_get_details_failed));
                WebSpringboardActivity.exit();
            }
        });
    }

    /**
     * A product_status of 4 shows the deleted-video warning instead of opening the page. The
     * result comes back from onBackPressed with the VideoInfo under "data".
     */
    public static void launchForResult(final Activity activity, VideoInfo videoInfo, int requestCode) {
        if (videoInfo == null) return;
        if (videoInfo.product_status == 4) {
            ToastUtil.showWarning(R.string.details_video_deleted);
        } else {
            Intent intent = new Intent(activity, VideoDetailsActivity.class);
            intent.putExtra("videoInfo", videoInfo);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts through the fragment, so the result is delivered to that fragment's onActivityResult
     * rather than only to its Activity.
     */
    public static void launchForResult(final Fragment fragment, VideoInfo videoInfo, int requestCode) {
        if (videoInfo == null) return;
        if (videoInfo.product_status == 4) {
            ToastUtil.showWarning(R.string.details_video_deleted);
        } else {
            Intent intent = new Intent(fragment.getActivity(), VideoDetailsActivity.class);
            intent.putExtra("videoInfo", videoInfo);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens with the comment panel closed.
     */
    public static void launch(final Context ctx, VideoInfo videoInfo) {
        launch(ctx, videoInfo, false);
    }

    /**
     * 进入详情并且评论
     *
     * @param ctx
     * @param videoInfo
     * @param commentId
     */
    public static void launch(final Context ctx, VideoInfo videoInfo, long commentId) {
        // A positive commentId makes initView build the fragment that jumps to that comment; 0 or
        // a negative id gives the normal page.
        if (videoInfo == null) return;
        if (videoInfo.product_status == 4) {
            ToastUtil.showWarning(R.string.details_video_deleted);
        } else {
            Intent intent = new Intent(ctx, VideoDetailsActivity.class);
            intent.putExtra("videoInfo", videoInfo);
            intent.putExtra("commentId", commentId);
            intent.putExtra("isShowComment", false);

            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity, such as the application context.
            if (!(ctx instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        }
    }

    public static void launch(final Context ctx, VideoInfo videoInfo, boolean isShowComment) {
        if (videoInfo == null) return;
        if (videoInfo.product_status == 4) {
            ToastUtil.showWarning(R.string.details_video_deleted);
        } else {
            Intent intent = new Intent(ctx, VideoDetailsActivity.class);
            intent.putExtra("videoInfo", videoInfo);
            intent.putExtra("isShowComment", isShowComment);

            if (!(ctx instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        }
    }

    /**
     * Opens with the comment panel shown. Unlike the other launchers, it skips the product_status
     * check and never sets the new-task flag.
     */
    public static void launchForComment(final Context ctx, VideoInfo videoInfo) {
        if (videoInfo == null) return;
        Intent intent = new Intent(ctx, VideoDetailsActivity.class);
        intent.putExtra("videoInfo", videoInfo);
        intent.putExtra("isShowComment", true);
        ctx.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The window resizes when the soft keyboard opens, so the content area shrinks above the
        // keyboard instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Created before initPlayer attaches displayListener, whose callbacks post to this
        // handler.
        messageHandler = new MessageHandler();
        setContentView(R.layout.activity_video_detail_page);

        // The extras must be read before initView and initPlayer, because those use videoInfo,
        // isShowComment and mJumpCommentId.
        getIntentData(getIntent());
        initView();

        initPlayer();

        // Paired with the unregister call in onDestroy; onEvent counts a play whenever this event
        // arrives.
        ObserverManager.getInstance().registerEvent("EVENT_PLAYER_ISTATIC", this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData(intent);
        initView();
        // The player is not rebuilt here. Resetting the flag makes the next onResume schedule
        // start-play for the new videoInfo.
        isFirstResume = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected ViewGroup getPlayerContainerView() {
        return (ViewGroup) findViewById(R.id.player_layout);
    }

    /**
     * Binds a player delegate to player_layout, hooks up the display, full-screen, replay and back
     * listeners, and shows the cover if there is one. It then sizes views by orientation: on a
     * 1080x1920 portrait screen, width is not greater than height, so 0x1 is passed, while the
     * landscape branch passes 0x2.
     */
    private void initPlayer() {
        playerDelegate = PlayerManager.getPlayerDelegate(this, (ViewGroup) findViewById(R.id.player_layout));
        playerDelegate.setDisplayListener(displayListener);
        playerDelegate.setFullScreenListener(fullScreenListener);
        playerDelegate.setReplayListener(replayListener);
        playerDelegate.setBackListener(mBackListener);

        if (videoInfo != null && !StringUtil.isNull(videoInfo.cover)) {
            playerDelegate.loadingCoverImage(videoInfo.cover, false);
        }

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        if (metrics.widthPixels > metrics.heightPixels) {
            updateViewSize(0x2);
        } else {
            updateViewSize(0x1);
        }
    }

    /**
     * The progress poll stops while the controller is shown and is rescheduled 50 ms after it
     * hides. The null checks matter because onDestroy clears messageHandler.
     */
    private IControllerView.DisplayListener displayListener = new IControllerView.DisplayListener() {
        @Override
        public void onShow() {
            if (messageHandler != null) {
                messageHandler.removeMessages(MessageHandler.SHOW_PROGRESS);
            }
        }

        @Override
        public void onHide() {
            if (messageHandler != null) {
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MessageHandler.SHOW_PROGRESS), 50);
            }
        }
    };

    /**
     * Missing extras fall back to false and 0. A missing videoInfo leaves the field null.
     */
    private void getIntentData(Intent intent) {
        if (intent != null) {
            videoInfo = (VideoInfo) intent.getSerializableExtra("videoInfo");
            isShowComment = intent.getBooleanExtra("isShowComment", false);
            mJumpCommentId = intent.getLongExtra("commentId", 0);
        }
    }

    private void initView() {
        // replace swaps out whatever fragment a previous intent placed in the container. With
        // commentId 123, the jump fragment is built and the id is reset to -1, so a repeated
        // initView on the same state builds the normal page.
        if (mJumpCommentId <= 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            detailsFragment = VideoDetailsFragment.createInstance(videoInfo, null, isShowComment);
            fragmentManager.beginTransaction().replace(R.id.container, detailsFragment).commit();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            detailsFragment = VideoDetailsFragment.createInstance(videoInfo, mJumpCommentId);
            fragmentManager.beginTransaction().replace(R.id.container, detailsFragment).commit();
            mJumpCommentId = -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts the progress poll. Only the first resume schedules playback, 500
        // ms later; later resumes hand control back to the delegate.
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MessageHandler.SHOW_PROGRESS), 50);
        if (isFirstResume) {
            messageHandler.sendEmptyMessageDelayed(MessageHandler.MSG_TYPE_START_PLAY, 500);
            isFirstResume = false;
        } else {
            if (playerDelegate != null) playerDelegate.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to ShareDialog so that it can handle results from share
        // flows.
        ShareDialog.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the progress poll is cancelled here; a pending start-play message still fires.
        if (messageHandler != null) messageHandler.removeMessages(MessageHandler.SHOW_PROGRESS);
    }

    @Override
    public void onBackPressed() {
        handlerFullScreen = false;
        if (isFullScreen) {
            goSmall();
        } else {
            try {
                if (playerDelegate != null) playerDelegate.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (messageHandler != null) {
                messageHandler.removeMessages(MessageHandler.SHOW_PROGRESS);
                messageHandler.removeMessages(MessageHandler.MSG_TYPE_START_PLAY);
            }
            Intent intent = new Intent();
            // The fragment's VideoInfo is the object whose views field onEvent increments, so
            // callers receive the updated count.
            if (detailsFragment.getVideoInfo() != null) {
                intent.putExtra("data", detailsFragment.getVideoInfo());
            }
            ObserverManager.getInstance().dispatchEvent("OBSERVER_VIDEOINFO_CHANGED", detailsFragment.getVideoInfo());
            setResult(Activity.RESULT_OK, intent);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WanjuUtils.goBackActivity(VideoDetailsActivity.this);
                }
            }, 300);
        }
    }

    @Override
    protected void updateViewSize(int orientation) {
        // After the base class resizes the views, both the details fragment and any reply fragment
        // get the current isFullScreen value.
        super.updateViewSize(orientation);
        if (detailsFragment != null) detailsFragment.onScreenChanged(isFullScreen);
        if (replyFragment != null) replyFragment.onScreenChanged(isFullScreen);
    }

    @Override
    public void finish() {
        super.finish();

        if (playerDelegate != null) {
            playerDelegate.onDestroy();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and runnable on this handler. Nulling the
        // field makes the listener checks skip it afterwards.
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
        this.playerDelegate = null;
        ObserverManager.getInstance().unregisterEvent("EVENT_PLAYER_ISTATIC", this);
    }

    /**
     * Stacks a reply fragment for the comment in replay_container. replyFragment keeps the latest
     * one so that screen changes and removeCommentReplyFragment can reach it.
     */
    public void showCommentReplyFragment(CommentInfo commentInfo) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        replyFragment = VideoDetailsFragment.createInstance(videoInfo, commentInfo);
        replyFragment.setCommentReplyModel(true);
        fragmentManager.beginTransaction().replace(R.id.replay_container, replyFragment).commit();
    }

    public void showCommentReplyFragment(CommentInfo commentInfo, boolean isShowComment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        replyFragment = VideoDetailsFragment.createInstance(videoInfo, commentInfo, isShowComment);
        replyFragment.setCommentReplyModel(true);
        fragmentManager.beginTransaction().replace(R.id.replay_container, replyFragment).commit();
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the state has been saved,
     * instead of throwing. The details fragment then leaves reply mode and redraws.
     */
    public void removeCommentReplyFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(replyFragment).commitAllowingStateLoss();
        if (detailsFragment != null) {
            detailsFragment.setCommentReplyModel(false);
            detailsFragment.refreshView();
        }
    }

    @Override
    public void onEvent(String eventName, Object obj) {
        if ("EVENT_PLAYER_ISTATIC".equals(eventName)) {
            if (videoInfo != null && isResumed) {
                Logger.w("EVENT_PLAYER_ISTATIC");
                detailsFragment.getDetailsPresenter().videoPlayStatistics(videoInfo.getProductId());
                detailsFragment.getVideoInfo().views++;
            }
        }
    }

    /**
     * Created in onCreate on the main thread, so its messages run on that thread and can touch the
     * player and views.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        public static final int SHOW_PROGRESS = 1;
        public static final int MSG_TYPE_START_PLAY = 2;

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // While the player is prepared, this message reschedules itself to the next
                    // whole second: at position 2350 ms the delay is 1000 - 350 = 650 ms. When the
                    // player is not prepared, polling stops until onHide or onResume posts it
                    // again.
                    case SHOW_PROGRESS:
                        if (playerDelegate != null && playerDelegate.isPrepared()) {
                            long progress = playerDelegate.getCurrentPosition();
                            if (progress > 1000 && !hasPlayStatic) {
                                hasPlayStatic = true;
                            }
                            msg = obtainMessage(SHOW_PROGRESS);
                            sendMessageDelayed(msg, 1000 - (progress % 1000));
                        }
                        break;
                    // A preference of 1 always auto-plays, 0 auto-plays only on Wi-Fi, and any
                    // other value never does. Auto-play resumes from the saved progress; otherwise
                    // only the data source is set.
                    case MSG_TYPE_START_PLAY:
                        boolean autoPlayCanPlay = false;
                        if (PreferenceManager.autoPlayVideoState() == 1) {
                            autoPlayCanPlay = true;
                        } else if (PreferenceManager.autoPlayVideoState() == 0
                                && NetUtil.isWifi(VideoDetailsActivity.this)) {
                            autoPlayCanPlay = true;
                        }
                        if (autoPlayCanPlay) {
                            playerDelegate.play(videoInfo.getVideoUrl(), videoInfo.title, null, videoInfo.cover, null, videoInfo.duration, videoInfo.progress);
                        } else { // 不自动播放
                            playerDelegate.setDataSource(videoInfo.getVideoUrl(), videoInfo.title, videoInfo.cover, videoInfo.duration);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
