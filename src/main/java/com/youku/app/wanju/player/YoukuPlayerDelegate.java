/*
 * Adapts a YoukuMediaPlayerControl, a player container view and a controller view to
 * IPlayerDelegate, so that callers can set a video source and drive playback through one object.
 * The play and setDataSource calls store the source fields. startPlay then picks a cloud, Youku or
 * Tudou play call from the platform field, loads the cover and shows the controller in its loading
 * state. A private Handler polls the position every second and, with the player's callbacks,
 * cancels or schedules delayed error and restart messages, so a stalled video ends in a retry or
 * an error view. A container must be given through initPlayerView before any play call, because
 * startPlay uses the controller view directly.
 */
package com.youku.app.wanju.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.android.base.image.ImageLoaderManager;
import com.baseproject.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.player.controller.VideoControllerView;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;
import com.youku.cloud.player.YoukuMediaPlayerControl;
import com.youku.player.IPlayerDelegate;
import com.youku.player.YoukuPlayerContainerView;
import com.youku.player.base.PlayerErrorInfo;
import com.youku.player.controller.IControllerView;
import com.youku.player.module.VideoInfo;
import com.youku.player.util.VideoUtils;
import com.youku.base.thread.ThreadManager;

import java.io.File;

public class YoukuPlayerDelegate implements IPlayerDelegate {
    private static final String TAG = "YoukuPlayerDelegate";
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created the delegate. Its three message kinds form a watchdog: SHOW_PROGRESS polls the
     * position, START_PLAY restarts playback and SHOW_ERROR gives up.
     */
    private class MessageHandler extends Handler{
        public static final int START_PLAY = 51;
        public static final int MSG_SHOW_ERROR_TIPS = 52;
        public static final int SHOW_ERROR = 53;
        public static final int SHOW_PROGRESS = 34;

        /**
         * Stops every queued poll and clears the baseline, so the next reading starts a new
         * baseline and is not taken as progress.
         */
        public void resetProgress() {
            removeMessages(SHOW_PROGRESS);
            nowPosition = 0;
        }
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                // Queued six seconds after an onError that is not retried. Any position change,
                // video info or size callback in between removes it, so it only fires when
                // playback never recovered.
                case SHOW_ERROR:
                    uiHandler.removeMessages(START_PLAY);
                    if (mediaControllerView != null) {
                        // Releasing first stops the player and cancels pending SHOW_ERROR and
                        // SHOW_PROGRESS before the error view appears.
                        YoukuPlayerDelegate.this.release();
                        mediaControllerView.hide();
                        mediaControllerView.showErrorView();
                    }
                    break;
                case SHOW_PROGRESS:
                    // Polling ends without rescheduling when the player is gone, complete or
                    // host-paused; startPlay, onResume and the callbacks post a new poll.
                    if (mediaControllerView == null || mediaPlayerControl == null || mediaPlayerControl.isComplete() || isPaused){
                        return;
                    }
                    pos = mediaPlayerControl.getCurrentPosition();
                    // The position counts as moving only when a baseline exists and the new
                    // reading differs from it. For example, baseline 4000 and reading 5000 move
                    // the baseline and cancel the pending error and restart; baseline 4000 and
                    // reading 4000 leave them queued to fire.
                    if (nowPosition != 0 && nowPosition != pos) {
                        // 播放状态正常
                        retry_count = 0;
                        nowPosition = pos;
                        // 更新时重置出错tips的显示
                        uiHandler.removeMessages(SHOW_ERROR);
                        // 当播放开始，成功更新后，取消掉预恢复的任务。
                        uiHandler.removeMessages(START_PLAY);
                    }
                    // The first reading after a reset becomes the baseline. A reading of 0 keeps
                    // it unset, so the next poll tries again.
                    if (nowPosition == 0) {
                        nowPosition = pos;
                    }
                    // Reschedules itself each second. Several methods also post SHOW_PROGRESS, so
                    // more than one chain can be queued until removeMessages clears them all.
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000);
                    break;
                case START_PLAY:
                    // Removes any duplicate restart or error still queued, then restarts only when
                    // the control exists and is not already playing.
                    uiHandler.removeMessages(SHOW_ERROR);
                    uiHandler.removeMessages(START_PLAY);
                    if(mContext != null && YoukuPlayerDelegate.this.mediaPlayerControl != null){
                        if(mediaPlayerControl == null || !mediaPlayerControl.isPlaying()){
                            startPlay();
                        }
                    }
                    break;
            }
        }
    };

    protected YoukuPlayerContainerView mYoukuPlayerView;
    /**
     * Dropped to null by releasePlayer and onDestroy; initPlayerView and startPlay create a new
     * one when it is null.
     */
    public YoukuMediaPlayerControl mediaPlayerControl;
    /**
     * Taken from the container by the tag CONTROLLER_VIEW, or created and tagged there by
     * initPlayerView.
     */
    protected IControllerView mediaControllerView;
    protected Context mContext;
    /**
     * Only the constructor creates it, and onDestroy clears it.
     */
    private MessageHandler uiHandler;

    /**
     * Current source, written by play and setDataSource and read by startPlay; platform chooses
     * the play call and must be non-null there.
     */
    protected String title;
    protected String vid;
    protected String platform;
    protected String password;
    protected String cover;
    protected String localurl;
    protected int videoWidth;
    protected int videoHeight;
    /**
     * Passed to the player as a temporary duration only when it is positive.
     */
    protected int totalSec;
    /**
     * Set once startPlay has issued a play request; the start callback and onResume use it to
     * choose between resuming and a full start.
     */
    private boolean isPrepared = false;
    /**
     * True from onPause until onResume or startPlay. While it is set, position checks do nothing
     * and polling stops.
     */
    private boolean isPaused = false;
    private DisplayImageOptions coverImageOptions;
    /**
     * Kept so that a controller created later by initPlayerView gets the same listeners.
     */
    private OnClickListener mBackListener;
    private OnClickListener mReplayListener;
    private OnClickListener mFullScreenListener;
    private IControllerView.DisplayListener mDisplayListener;

    /**
     * Field initializers run before this body, so videoSizeChangeListener already exists when it
     * is handed to the control. The cover options cache in memory and on disk, decode as RGB_565
     * and show the default cover while loading and on failure.
     */
    public YoukuPlayerDelegate(@NonNull Context context){
        mContext = context;
        uiHandler = new MessageHandler();
        mediaPlayerControl = new YoukuMediaPlayerControl();
        mediaPlayerControl.setVideoCallBackListener(videoSizeChangeListener);
        coverImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.player_defaultcover)
                .showImageOnFail(R.drawable.player_defaultcover)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Clears the pending error and polling first. Only a different container resets the controller
     * and player, switches containers and rebuilds the wiring; passing the same one again only
     * clears the handler state. Passing null while a container is set throws after that reset.
     */
    public void initPlayerView(YoukuPlayerContainerView playerContainerView){
        if (uiHandler != null) {
            uiHandler.removeMessages(MessageHandler.SHOW_ERROR);
            uiHandler.resetProgress();
        }
        if(mYoukuPlayerView != playerContainerView){
            if (mediaControllerView != null)
                mediaControllerView.reset();
            if (mediaPlayerControl != null)
                mediaPlayerControl.resetAll();
            mYoukuPlayerView = playerContainerView;
            if (mYoukuPlayerView == null) {
                throw new NullPointerException("子类必须给出播放器View");
            }
            initPlayerView();
        }
    }

    /**
     * Destroys and drops the control and clears isPrepared, so the next start builds a fresh
     * control. Unlike release, it leaves the queued handler messages alone.
     */
    public void releasePlayer() {
        Logger.e(TAG, "releasePlayer");
        if (mediaControllerView != null)
            mediaControllerView.reset();
        if (mediaPlayerControl != null) {
            mediaPlayerControl.onDestroy();
            mediaPlayerControl = null;
        }
        if (mYoukuPlayerView != null) {
            mYoukuPlayerView.onDestroy();
        }
        isPrepared = false;
    }

    public void loadingCoverImage(String cover) {
        loadingCoverImage(cover, true);
    }

    /**
     * Loads only when there is no container or hasCoverDrawable is false for this URL. On failure
     * it shows the default cover. With no container the image still loads, but nothing is shown.
     */
    public void loadingCoverImage(String cover, final boolean animation) {
        Logger.d(TAG,"loadingCoverImage: "+cover+" coverTag: "+(mYoukuPlayerView != null ? mYoukuPlayerView.getCoverTag() : null));
        if (mYoukuPlayerView == null || !mYoukuPlayerView.hasCoverDrawable(cover)) {
            ImageLoaderManager.getInstance().loadImage(cover, coverImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (mYoukuPlayerView != null) {
                        mYoukuPlayerView.setCoverDrawable(R.drawable.player_defaultcover);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Checks again because the container's state may have changed while the load
                    // ran. Tagging the URL lets later calls skip the same load.
                    if (mYoukuPlayerView != null && !mYoukuPlayerView.hasCoverDrawable(s)) {
                        Logger.d(TAG,"onLoadingComplete: "+s+" coverTag: "+mYoukuPlayerView.getCoverTag());
                        mYoukuPlayerView.setCoverTag(s);
                        mYoukuPlayerView.setCoverDrawable(bitmap,animation);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Needs mYoukuPlayerView to be set. It recreates the control with the current title if it was
     * dropped. It reuses a tagged controller and recreates the surface view, or builds a new
     * VideoControllerView anchored to the container. It then binds player and controller both ways
     * and reapplies the stored listeners.
     */
    private void initPlayerView() {
        if (mediaPlayerControl == null) {
            mediaPlayerControl = new YoukuMediaPlayerControl();
            mediaPlayerControl.titleTag = title;
            mediaPlayerControl.setVideoCallBackListener(videoSizeChangeListener);
        }
        mediaControllerView = (IControllerView) mYoukuPlayerView.findViewWithTag("CONTROLLER_VIEW");
        if (mediaControllerView == null) {
            mediaControllerView = new VideoControllerView(mContext);
            ((VideoControllerView)mediaControllerView).setTag("CONTROLLER_VIEW");
            mediaControllerView.setAnchorView(mYoukuPlayerView);
            mYoukuPlayerView.setMediaPlayer(mediaPlayerControl.getMediaPlayer());
        } else {
            mYoukuPlayerView.setMediaPlayer(mediaPlayerControl.getMediaPlayer());
            mYoukuPlayerView.reCreateSurfaceView(mContext);
        }

        mediaPlayerControl.initPlayer(mediaControllerView);
        mediaControllerView.setMediaPlayer(mediaPlayerControl);
        mediaControllerView.setBackListener(mBackListener);
        mediaControllerView.setReplayListner(mReplayListener);
        mediaControllerView.setFullScreenListener(mFullScreenListener);
        mediaControllerView.setDisplayListener(mDisplayListener);
    }

    /**
     * Only logs when neither vid nor localurl is set. Otherwise it clears isPaused, prepares the
     * cover, issues the play call, starts polling and puts the controller into its loading state.
     */
    protected void startPlay() {
        Logger.e(TAG, "startPlay: " + vid);
        if (StringUtil.isNull(vid) && StringUtil.isNull(localurl)) {
            Logger.e("参数错误,缺少必要的播放对象!");
        } else {
            this.isPaused = false;
            // After releasePlayer the control is null, so the views are rewired around a new
            // control; this needs a container.
            if (mediaPlayerControl == null) {
                initPlayerView();
            }
            mediaPlayerControl.titleTag = title;
            VideoUtils.stopOtherMusic(mContext);
            // hasCoverDrawable is called without a null check on the container, so a container is
            // required when a cover is set.
            if (!StringUtil.isNull(cover)) {
                if (!mYoukuPlayerView.hasCoverDrawable(cover))
                    loadingCoverImage(cover);
            } else {
                if (mYoukuPlayerView != null) {
                    mYoukuPlayerView.setCoverDrawable(R.drawable.player_defaultcover);
                }
            }
            // Resumes the control with auto-play off, the same flag onResume passes, so playback
            // starts from the explicit call below.
            mediaPlayerControl.onResume(false);

            // For cloud, a non-empty localurl wins over vid and plays only if the file exists.
            // Otherwise a non-empty password selects the protected call. Any other platform value
            // issues no play call, but the steps after it still run.
            if (platform.equals("cloud")) {
                if (localurl != null && localurl.length() > 0) {
                    if (checkVideoPath(localurl)) {
                        mediaPlayerControl.playLocalVideo(localurl);
                    }
                } else {
                    if (TextUtils.isEmpty(password)) {
                        mediaPlayerControl.playCloudVideo(vid);
                    } else {
                        mediaPlayerControl.playCloudVideoWithPassword(vid, password);
                    }
                }
                mediaControllerView.setTitle(title);
            } else if (platform.equals("youku")) {
                if (TextUtils.isEmpty(password)) {
                    mediaPlayerControl.playYoukuVideo(vid);
                } else {
                    mediaPlayerControl.playYoukuVideoWithPassword(vid, password);
                }
            } else if (platform.equals("tudou")){
                if (TextUtils.isEmpty(password)) {
                    mediaPlayerControl.playTudouVideo(vid);
                } else {
                    mediaPlayerControl.playTudouVideoWithPassword(vid, password);
                }
            }

            // Once this is set, the start callback resumes playback instead of calling startPlay
            // again.
            isPrepared = true;
            if (totalSec > 0) {
                mediaPlayerControl.setTempDuration(totalSec);
            }

            // Starts the watchdog poll one second later.
            uiHandler.sendEmptyMessageDelayed(MessageHandler.SHOW_PROGRESS, 1000);
            if (mYoukuPlayerView != null) {
                mYoukuPlayerView.onResume();
                mYoukuPlayerView.recreate();
            }
            // The controller is shown indefinitely with dragging off and loading on.
            // onCurrentPositionChanged turns loading off once the position moves.
            mediaControllerView.show(0);
            mediaControllerView.hideErrorView();
            mediaControllerView.hideCompleteView();
            mediaControllerView.enableDrag(false);
            mediaControllerView.toggleLoading(true);
        }
    }

    /**
     * 检查视频地址是否有效
     */
    private boolean checkVideoPath(String videoPath) {
        // Returns true only for an existing file. A path StringUtil.isNull rejects, or a missing
        // file, shows a long toast and returns false.
        boolean result = false;
        if(StringUtil.isNull(videoPath)){
            Toast.makeText(mContext, R.string.tips_video_file_not_found, Toast.LENGTH_LONG).show();
        }else{
            File file = new File(videoPath);
            if (file == null || !file.exists()) {
                Toast.makeText(mContext, R.string.tips_video_file_not_found, Toast.LENGTH_LONG).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Cancels error and polling messages, clears the baseline, resets the controller, stops and
     * releases the player and destroys the container view. It keeps the control object and
     * isPrepared, so onResume can see a released player and restart it through startPlay.
     */
    @Override
    public void release() {
        if(uiHandler != null){
            uiHandler.removeMessages(MessageHandler.SHOW_ERROR);
            uiHandler.removeMessages(MessageHandler.SHOW_PROGRESS);
            nowPosition = 0;
        }
        Logger.e(TAG, "release.isPlaying: "+isPlaying());
        if (mediaControllerView != null){
            mediaControllerView.reset();
        }
        if(mediaPlayerControl != null){
            if(mediaPlayerControl.isPlaying()){
                mediaPlayerControl.stop();
            }
            mediaPlayerControl.release();
        }
        if(mYoukuPlayerView != null){
            mYoukuPlayerView.onDestroy();
        }
    }

    /**
     * These getters return false or 0 once the control has been dropped.
     */
    @Override
    public boolean isComplete() {
        return mediaPlayerControl != null ? mediaPlayerControl.isComplete() : false;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayerControl != null ? mediaPlayerControl.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayerControl != null ? mediaPlayerControl.getDuration() : 0;
    }

    /**
     * Resumes only a player the user paused; other states are left to play and the callbacks.
     */
    @Override
    public void start() {
        if (mediaPlayerControl != null && mediaPlayerControl.isUserPause()) {
            mediaPlayerControl.start();
        }
    }

    @Override
    public void play() {
        startPlay();
    }

    /**
     * The shorter play forms pass null for password, cover or local URL and 0 for totalSec, then
     * start at once.
     */
    @Override
    public void play(String vid, String title) {
        play(vid, title, (String) null);
    }

    @Override
    public void setDataSource(String vid, String title, String cover) {
        setDataSource(vid,title,cover,0);
    }

    /**
     * Stores a cloud source without starting it; play() starts it later. password and localurl
     * keep their earlier values. Needs the controller view, which is used without a null check.
     */
    @Override
    public void setDataSource(String vid, String title, String cover, int totalSec) {
        this.vid = vid;
        this.title = title;
        this.cover = cover;
        this.platform = "cloud";
        this.totalSec = totalSec;
        if (!isComplete()) {
            mediaControllerView.togglePausePlay(true);
        }
        mediaControllerView.show(0);
    }

    @Override
    public void play(String vid, String title, String cover) {
        play(vid,title,null,cover,null,0);
    }

    /**
     * Replaces every source field, sets the platform to cloud and starts immediately.
     */
    @Override
    public void play(String vid, String title, String password, String cover, String localurl, int totalSec) {
        this.vid = vid;
        this.platform = "cloud";
        this.password = password;
        this.title = title;
        this.cover = cover;
        this.localurl = localurl;
        this.totalSec = totalSec;
        startPlay();
    }

    /**
     * Clears polling and the baseline so a pause is not read as a stall; isPaused is set only by
     * onPause.
     */
    @Override
    public void pause() {
        if (uiHandler != null) {
            uiHandler.resetProgress();
        }
        if (mediaPlayerControl != null) {
            mediaPlayerControl.pause();
        }
    }

    /**
     * Uses the handler directly, so it must be called before onDestroy.
     */
    @Override
    public void stop() {
        uiHandler.resetProgress();
        if (mediaPlayerControl != null) {
            mediaPlayerControl.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayerControl != null ? mediaPlayerControl.isPlaying() : false;
    }

    /**
     * Unlike release, it leaves queued handler messages alone and resets the control with
     * resetAll, so the same control stays usable.
     */
    @Override
    public void reset() {
        Logger.e(TAG, "reset");
        if (mediaPlayerControl != null) {
            if(mediaPlayerControl.isPlaying()){
                mediaPlayerControl.stop();
            }
            mediaPlayerControl.resetAll();
        }
        if (mediaControllerView != null)
            mediaControllerView.reset();
        if (mYoukuPlayerView != null)
            mYoukuPlayerView.onDestroy();
    }

    /**
     * Notifies the control first, then switches the controller's full-screen state;
     * onNotifySmallScreen mirrors this with false.
     */
    @Override
    public void onNotifyFullScreen() {
        Logger.d(TAG,"onNotifyFullScreen()");
        if(mediaPlayerControl != null){
            mediaPlayerControl.onNotifyFullScreen();
        }
        if(mediaControllerView != null){
            mediaControllerView.toggleFullScreen(true);
        }
    }

    @Override
    public void onNotifySmallScreen() {
        Logger.d(TAG,"onNotifySmallScreen()");
        if(mediaPlayerControl != null){
            mediaPlayerControl.onNotifySmallScreen();
        }
        if(mediaControllerView != null){
            mediaControllerView.toggleFullScreen(false);
        }
    }

    /**
     * Each listener setter stores the listener for controllers created later and applies it now if
     * a controller exists.
     */
    @Override
    public void setBackListener(OnClickListener listener) {
        this.mBackListener = listener;
        if (mediaControllerView != null) {
            mediaControllerView.setBackListener(listener);
        }
    }

    @Override
    public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {

    }

    @Override
    public void setReplayListener(OnClickListener listener) {
        this.mReplayListener = listener;
        if (mediaControllerView != null) {
            mediaControllerView.setReplayListner(listener);
        }
    }

    @Override
    public void setFullScreenListener(OnClickListener listener) {
        this.mFullScreenListener = listener;
        if (mediaControllerView != null) {
            mediaControllerView.setFullScreenListener(listener);
        }
    }

    @Override
    public void setDisplayListener(IControllerView.DisplayListener listener) {
        this.mDisplayListener = listener;
        if (mediaControllerView != null)
            mediaControllerView.setDisplayListener(listener);
    }

    @Override
    public void togglePlayPause(boolean showController) {
        if (mediaControllerView != null) {
            mediaControllerView.togglePlayPause(showController);
        }
    }

    @Override
    public boolean isPrepared() {
        return this.isPrepared;
    }

    /**
     * Lets callers set the flag that decides between resume and a full start in onResume and the
     * start callback.
     */
    public void setIsPrepared(boolean isPrepared) {
        this.isPrepared = isPrepared;
    }

    @Override
    public boolean isUserPause() {
        return mediaPlayerControl != null ? mediaPlayerControl.isUserPause() : false;
    }

    /**
     * Returns null before a controller exists and after onDestroy.
     */
    public View getControllerView(){
        return mediaControllerView != null ? mediaControllerView.getControllerView() : null;
    }

    /**
     * Shared callback given to each control created here, and the second half of the watchdog.
     * Info, size and progress callbacks cancel the pending error view, and onError schedules an
     * error view or a restart.
     */
    private YoukuMediaPlayerControl.VideoCallBackListener videoSizeChangeListener = new YoukuMediaPlayerControl.VideoCallBackListener() {
        @Override
        public void start() {
            // Acts only while the context is set, the user has not paused and the control is
            // alive. After a play request it resumes playback, restarts polling and shows the
            // delayed loading state. Otherwise it warns on a non-Wi-Fi connection and does a full
            // startPlay.
            if (mContext != null && !YoukuPlayerDelegate.this.isUserPause() && mediaPlayerControl != null && !mediaPlayerControl.isReleased()) {
                if (isPrepared) {
                    if (mediaPlayerControl != null && !mediaPlayerControl.isPlaying()) {
                        mediaPlayerControl.play();
                    }
                    uiHandler.sendEmptyMessageDelayed(MessageHandler.SHOW_PROGRESS, 1000);
                    mediaControllerView.show(0);
                    mediaControllerView.toggleLoadingDelay(true);
                } else {
                    // 移动网络下提示流量消耗
                    if (NetUtil.hasInternet(mContext) && !NetUtil.isWifi(mContext)) {
                        ToastUtil.showWarning(R.string.tips_mobile_network);
                    }
                    startPlay();
                }
            }
        }

        @Override
        public void onVideoInfoGetted(boolean isSuccess, VideoInfo videoInfo) {
            // Any video info, successful or not, clears the retry count and cancels the pending
            // error view.
            retry_count = 0;
            if (uiHandler != null)
                uiHandler.removeMessages(MessageHandler.SHOW_ERROR);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Logger.e("onVideoSizeChanged: " + width + " height: " + height);
            // Stores the new size and treats it as a sign of life by cancelling the pending error.
            videoWidth = width;
            videoHeight = height;

            if (uiHandler != null)
                uiHandler.removeMessages(MessageHandler.SHOW_ERROR);
        }

        @Override
        public void onStartRenderVideo() {
            // Rendering starting queues one more poll.
            if (uiHandler != null)
                uiHandler.sendEmptyMessageDelayed(MessageHandler.SHOW_PROGRESS, 1000);
        }

        // Uses the same baseline logic as the SHOW_PROGRESS poll, but driven by the player. When
        // the position moves, it also hides a visible cover after 800 ms. After 500 ms it turns
        // loading off and, unless the user paused, calls togglePausePlay(false).
        @Override
        public void onCurrentPositionChanged(int pos) {
            if (mediaControllerView == null || mediaPlayerControl == null || mediaPlayerControl.isComplete() || isPaused) {
                return;
            }
            if (nowPosition != 0 && nowPosition != pos) {
                // 播放状态正常
                retry_count = 0;
                nowPosition = pos;
                // 更新时重置出错tips的显示
                uiHandler.removeMessages(MessageHandler.SHOW_ERROR);
                // 当播放开始，成功更新后，取消掉预恢复的任务。
                uiHandler.removeMessages(MessageHandler.START_PLAY);
                if (mYoukuPlayerView != null && mYoukuPlayerView.isCoverImageShow()) {
                    ThreadManager.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mYoukuPlayerView != null)
                                mYoukuPlayerView.toggleCoverImage(false);
                        }
                    },800);
                }
                ThreadManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaControllerView != null) {
                            mediaControllerView.toggleLoading(false);
                            if (!isUserPause())
                                mediaControllerView.togglePausePlay(false);
                        }
                    }
                }, 500);
            }

            if (nowPosition == 0) {
                nowPosition = pos;
            }
        }

        // Ignored without a context, once complete, or while the control is paused. Code 3002 only
        // shows a toast: the time-check text when ApiServiceManager.TIME_DISTANCE is nonzero, else
        // the error description.
        @Override
        public void onError(int errorCode, final PlayerErrorInfo errorInfo) {
            if(null == mContext) return;
            Logger.e("cvideoSizeChangeListener.onError: " + errorCode + " retry_count: " + retry_count + " error: " + errorInfo
                    + " isplaying: " + mediaPlayerControl.isPlaying() + " isComplete(): " + isComplete());
            if (isComplete() || mediaPlayerControl.isPaused()) {
                return;
            }
            if(errorCode == 3002){
                ThreadManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ApiServiceManager.TIME_DISTANCE != 0){
                            Toast.makeText(mContext, "视频无权限播放,请检查手机时间是否正确", Toast.LENGTH_SHORT).show();
                        }else if(errorInfo != null){
                            Toast.makeText(mContext, errorInfo.getDesc(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },0);
            }else if(errorCode == -1 && (errorInfo == null || TextUtils.isEmpty(errorInfo.getDesc()))){
                uiHandler.removeMessages(MessageHandler.SHOW_ERROR);
                uiHandler.removeMessages(MessageHandler.START_PLAY);
                uiHandler.sendEmptyMessageDelayed(MessageHandler.START_PLAY, 6000);
            }else{
                // Every other error queues the error view six seconds later, unless progress
                // cancels it first.
                uiHandler.sendEmptyMessageDelayed(MessageHandler.SHOW_ERROR, 6000);
            }
        }

        @Override
        public void onComplete() {
            // A completion reported while still playing and more than 4000 before the end of
            // getDuration() restarts playback. For example, with duration 60000, position 30000
            // restarts but 57000 does not, and the cover is reloaded instead if it is missing.
            if(isPlaying() && getCurrentPosition() > 0 && (getCurrentPosition() < (getDuration() - 4000))){
                startPlay();
            }else{
                if (mYoukuPlayerView != null && !StringUtil.isNull(cover)) {
                    if (!mYoukuPlayerView.hasCoverDrawable(cover)) {
                        loadingCoverImage(cover);
                    }
                }
            }
        }
    };
    /**
     * Last position seen by the poll or the callback; 0 means there is no baseline. pause, stop,
     * onPause, initPlayerView and release clear it.
     */
    private int nowPosition = 0;
    /**
     * Set to 0 on progress and on video info, and printed in the error log.
     */
    private int retry_count = 0;

    /**
     * Sets isPaused so that polling and position checks stop, then pauses the control and
     * container. If playback started and has not finished, the cover is shown 500 ms later. The
     * controller is shown indefinitely and told the host paused.
     */
    @Override
    public void onPause() {
        Logger.e(TAG, "onPause: ");
        this.isPaused = true;
        if (uiHandler != null) {
            uiHandler.resetProgress();
        }
        if (mediaPlayerControl != null) {
            mediaPlayerControl.onPause();
        }
        if (mYoukuPlayerView != null) {
            mYoukuPlayerView.onPause();
            if (getCurrentPosition() > 0 && !isComplete()) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mYoukuPlayerView.toggleCoverImage(true);
                    }
                }, 500);
            }
        }
        if (mediaControllerView != null) {
            mediaControllerView.show(0);
            mediaControllerView.onPause();
        }
    }

    /**
     * Clears isPaused first; the rest runs only while the control exists. autoPlay holds only for
     * an issued, unfinished request the user did not pause. A live control resumes with that flag,
     * while a released one restarts through startPlay only under autoPlay. Polling restarts in
     * both cases.
     */
    @Override
    public void onResume() {
        Logger.e(TAG, "onResume: " + getCurrentPosition() + " userPause: " + (mediaPlayerControl != null ? mediaPlayerControl.isUserPause() : false));
        isPaused = false;
        if (mediaPlayerControl != null) {
            boolean autoPlay = isPrepared && !mediaPlayerControl.isComplete() && !mediaPlayerControl.isUserPause();
            if (mediaControllerView != null)
                mediaControllerView.toggleLoading(autoPlay);
            if (mediaPlayerControl != null) {
                if (!mediaPlayerControl.isReleased()) {
                    mediaPlayerControl.onResume(autoPlay);
                } else if (autoPlay) {
                    if (mediaControllerView != null) {
                        mediaControllerView.reset();
                    }
                    startPlay();
                }
            }
            if (mYoukuPlayerView != null) {
                mYoukuPlayerView.onResume();
            }
            if (uiHandler != null)
                uiHandler.sendEmptyMessageDelayed(MessageHandler.SHOW_PROGRESS, 1000);
        }
    }

    /**
     * Calls release first, while the handler still exists, then drops the control, the controller,
     * the handler and the context. With mContext null, the start and error callbacks return at
     * once. initPlayerView can rebuild the views, but only the constructor creates a handler.
     */
    @Override
    public void onDestroy() {
        release();
        if (mediaPlayerControl != null) {
            mediaPlayerControl.onDestroy();
            mediaPlayerControl = null;
        }

        if (mYoukuPlayerView != null) {
            mYoukuPlayerView.onDestroy();
        }
        if (mediaControllerView != null) {
            mediaControllerView.reset();
            mediaControllerView = null;
        }
        uiHandler = null;
        mContext = null;
        isPrepared = false;
    }
}
