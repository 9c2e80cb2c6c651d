/*
 * Plays a single stream address through an IBaseMediaPlayer and reports its state to callbacks.
 * Every play call goes through open, which records the address in a fresh VideoUrlInfo. It then
 * calls prepare, which resets the player, wires the one inner Listener to all its events and
 * starts asynchronous preparation. The Listener's onPrepared sets the prepared flag, applies any
 * pending seek and notifies the callback. start then plays and runs a main-thread task that
 * reports the position once a second. Until the player is prepared, positions and seeks are kept
 * in videoInfo and pendingSeek, and mediaPlayer must be set before a play call for anything to
 * load.
 */
package com.youku.player.base;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.youku.player.VideoDefinition;
import com.youku.player.goplay.Profile;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.ui.interf.IAdInfoCallback;
import com.youku.player.ui.interf.IBaseMediaPlayer;
import com.youku.player.ui.interf.IPlayerInfoCallback;
import com.youku.player.ui.interf.IUserInfo;
import com.youku.player.ui.interf.InternalPlayerInfoCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IMediaPlayerDelegate {

    /**
     * Period of positionTask, in milliseconds.
     */
    private static final int POSITION_INTERVAL = 1000;

    public static InputStream is;
    public static IUserInfo mIUserInfo;

    /**
     * Set from outside before playing. When it is null, prepare only records the start position.
     */
    public IBaseMediaPlayer mediaPlayer;
    public VideoUrlInfo videoInfo;
    /**
     * Set by the hosting view while its activity is paused; start clears it.
     */
    public boolean onPause;
    /**
     * Set by pause even when nothing was playing, and cleared by start.
     */
    public boolean isPause;
    /**
     * True from prepareAsync until the player is prepared or fails, and during buffering stalls.
     * start checks it so that it does not prepare twice.
     */
    public boolean isLoading;
    public boolean isADShowing;
    public boolean isFullScreen;
    public boolean hasRight = true;

    private InternalPlayerInfoCallback internalPlayerInfoCallback;
    private IPlayerInfoCallback playerInfoCallback;
    private IAdInfoCallback adInfoCallback;

    /**
     * Kept so that start can prepare the same stream again after a stop or release.
     */
    private String url;
    /**
     * True only between onPrepared and the next prepare, stop, release or error. Each call that
     * needs a prepared player checks it first.
     */
    private boolean prepared;
    /**
     * Cleared by open, so onRealVideoStart fires once per video, on the first start, and not on
     * resumes.
     */
    private boolean realVideoStarted;
    /**
     * Position in ms to seek to once the player is prepared. onPrepared seeks only when it is
     * above 0.
     */
    private int pendingSeek;
    /**
     * Main-looper handler, so positionTask runs on the UI thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single object receives all seven player events, so prepare can register it again after
     * every reset.
     */
    private final Listener listener = new Listener();

    /**
     * Reschedules itself only while playing. The first run after a pause or stop stores nothing
     * and ends the chain.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                // Kept in videoInfo so that stop, release and getCurrentPosition can resume from
                // here.
                videoInfo.setProgress(position);
                if (playerInfoCallback != null) {
                    playerInfoCallback.OnCurrentPositionChanged(position);
                }
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    /**
     * Returns an empty string when no user info has been set.
     */
    public static String getUserID() {
        return mIUserInfo != null ? mIUserInfo.getUserID() : "";
    }

    public static void setIUserInfo(IUserInfo userInfo) {
        mIUserInfo = userInfo;
    }

    /**
     * In this class this callback only hears onRealVideoStart; every other event goes to
     * playerInfoCallback.
     */
    public void initial(InternalPlayerInfoCallback callback) {
        internalPlayerInfoCallback = callback;
    }

    public void setPlayerInfoCallback(IPlayerInfoCallback callback) {
        playerInfoCallback = callback;
    }

    public void setAdInfoCallback(IAdInfoCallback callback) {
        adInfoCallback = callback;
    }

    /**
     * The video id is the address of the stream.
     */
    public void playVideo(String vid) {
        open(vid, vid, 0, false);
    }

    /**
     * The address is played as it is: it needs no password.
     */
    public void playVideoWithPassword(String vid, String password) {
        playVideo(vid);
    }

    public void playTudouVideoWithPassword(String vid, String password) {
        playVideo(vid);
    }

    // Integer parameters: these are also called by name through reflection with boxed arguments.
    public void playTudouVideo(String vid, Integer position) {
        // Unboxing position means a null Integer throws NullPointerException, and a negative value
        // such as -500 becomes 0.
        open(vid, vid, Math.max(position, 0), false);
    }

    public void playTudouAlbum(String albumId) {
        playVideo(albumId);
    }

    public void playHLS(String url) {
        playVideo(url);
    }

    public void playLocalVideo(String path, int position) {
        // The path serves as both the id and the address, and the cached flag on videoInfo is set.
        open(path, path, position, true);
    }

    public void playLocalVideo(String vid, String url, String title, Integer totalSec, Integer quality, Integer progress) {
        // Plays url under the id vid, starting at progress ms. progress is unboxed here.
        open(vid, url, progress, true);
    }

    /**
     * Each call replaces videoInfo, so the previous video's progress and duration are dropped. The
     * quality comes from the global Profile.videoQuality.
     */
    private void open(String vid, String url, int position, boolean local) {
        this.url = url;
        videoInfo = new VideoUrlInfo();
        videoInfo.setVid(vid);
        videoInfo.setProgress(position);
        videoInfo.setCached(local);
        videoInfo.setCurrentQuality(Profile.videoQuality);
        realVideoStarted = false;
        prepare(position);
    }

    private void prepare(int position) {
        // Stops the old stream's position reports before the player is reset.
        handler.removeCallbacks(positionTask);
        prepared = false;
        pendingSeek = position;
        // Without a player nothing is loaded; the position stays in pendingSeek and videoInfo.
        if (mediaPlayer == null) {
            return;
        }
        // Brings the player back to idle so that a new data source can be set, whatever state it
        // was in.
        mediaPlayer.reset();
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnInfoListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);
        mediaPlayer.setOnVideoSizeChangedListener(listener);
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once. The outcome arrives through the Listener's onPrepared
            // or onError.
            mediaPlayer.prepareAsync();
            isLoading = true;
            if (playerInfoCallback != null) {
                playerInfoCallback.onLoading();
            }
        } catch (Exception e) {
            // An exception from setDataSource or prepareAsync is reported to the callback as error
            // -1 rather than thrown.
            isLoading = false;
            onError("play " + url + " failed: " + e);
        }
    }

    public void start() {
        if (mediaPlayer == null || videoInfo == null) {
            return;
        }
        if (!prepared) {
            // Loaded again after release or stop; the callbacks start it once its info is back.
            if (!isLoading) {
                // Prepares from the saved progress. For example, a release at 42 s restarts at
                // 42000 ms.
                prepare(videoInfo.getProgress());
            }
            return;
        }
        mediaPlayer.start();
        onPause = false;
        isPause = false;
        // Only the first start after open reports a real start; resumes after a pause skip this.
        if (!realVideoStarted) {
            realVideoStarted = true;
            if (internalPlayerInfoCallback != null) {
                internalPlayerInfoCallback.onRealVideoStart();
            }
            if (playerInfoCallback != null) {
                playerInfoCallback.onRealVideoStart();
            }
        }
        // Removing first keeps a single chain of position reports across repeated starts.
        handler.removeCallbacks(positionTask);
        handler.postDelayed(positionTask, POSITION_INTERVAL);
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            // Saving the position lets a later release or stop resume from it.
            videoInfo.setProgress(mediaPlayer.getCurrentPosition());
        }
        isPause = true;
        handler.removeCallbacks(positionTask);
    }

    /**
     * After a stop the player must be prepared again; start does this from the saved progress.
     */
    public void stop() {
        handler.removeCallbacks(positionTask);
        // An unprepared player has no position to read.
        if (prepared) {
            videoInfo.setProgress(mediaPlayer.getCurrentPosition());
            mediaPlayer.stop();
            prepared = false;
        }
    }

    /**
     * Frees the decoder and the stream but keeps the video and its position.
     */
    public void release() {
        handler.removeCallbacks(positionTask);
        if (mediaPlayer == null) {
            return;
        }
        if (prepared) {
            videoInfo.setProgress(mediaPlayer.getCurrentPosition());
        }
        prepared = false;
        isLoading = false;
        // reset rather than release keeps the player object usable, so start can prepare it again.
        mediaPlayer.reset();
    }

    /**
     * Leaving the player: nothing more is reported.
     */
    public void onKeyBack() {
        // Playback itself is not stopped here; only the reports and callbacks end.
        handler.removeCallbacks(positionTask);
        internalPlayerInfoCallback = null;
        playerInfoCallback = null;
        adInfoCallback = null;
    }

    /**
     * Before the player is prepared, the seek waits in pendingSeek for onPrepared. The progress is
     * saved either way, so getCurrentPosition shows it at once.
     */
    public void seekTo(int msec) {
        if (videoInfo != null) {
            videoInfo.setProgress(msec);
        }
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    public int getCurrentPosition() {
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        // For example, this returns 30000 after seekTo(30000) during loading, and 0 before any
        // video.
        return videoInfo != null ? videoInfo.getProgress() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    /**
     * One address is one stream, so its quality is the only one.
     */
    public List<VideoDefinition> getSupportVideoDefinitions() {
        List<VideoDefinition> definitions = new ArrayList<VideoDefinition>();
        definitions.add(getCurrentVideoDefinition());
        return definitions;
    }

    public VideoDefinition getCurrentVideoDefinition() {
        // Profile.videoQuality indexes VideoDefinition by ordinal: 0 is VIDEO_HD2 and 2 is
        // VIDEO_STANDARD. A value outside 0..2 throws ArrayIndexOutOfBoundsException.
        return VideoDefinition.values()[Profile.videoQuality];
    }

    /**
     * Only records the new quality and notifies the callback; the stream already playing is not
     * reloaded.
     */
    public void changeVideoDefinition(VideoDefinition definition) {
        Profile.videoQuality = definition.ordinal();
        if (videoInfo != null) {
            videoInfo.setCurrentQuality(Profile.videoQuality);
        }
        if (playerInfoCallback != null) {
            playerInfoCallback.onVideoDefinitionChanged();
        }
    }

    // No ads, heads or tails come with a video address.

    public int getAdvDuration() {
        return 0;
    }

    public boolean isAdvShowFinished() {
        return true;
    }

    public boolean seekToPausedADShowing(Integer position) {
        return false;
    }

    public boolean showAdvDetail(int index) {
        return false;
    }

    public boolean hasVideoHead() {
        return false;
    }

    public boolean hasVideoTail() {
        return false;
    }

    public int getHeadPosition() {
        return 0;
    }

    public int getTailPosition() {
        return 0;
    }

    /**
     * Clears prepared so that no call reaches the failed player until it is prepared again. Both
     * callers pass code -1.
     */
    private void onError(String desc) {
        handler.removeCallbacks(positionTask);
        prepared = false;
        if (playerInfoCallback != null) {
            playerInfoCallback.onError(-1, new PlayerErrorInfo(desc));
        }
    }

    /**
     * Forwards the player's events to the delegate's state and to playerInfoCallback.
     */
    private class Listener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // prepared is set before the callbacks run, so a callback that calls start gets real
            // playback.
            prepared = true;
            isLoading = false;
            // Duration in ms, as given by the player.
            videoInfo.setDurationMills(mp.getDuration());
            // For example, a video opened at 90000 ms seeks there before its first start.
            if (pendingSeek > 0) {
                mp.seekTo(pendingSeek);
            }
            if (playerInfoCallback != null) {
                playerInfoCallback.onPrepared();
                playerInfoCallback.onLoaded();
                playerInfoCallback.onVideoInfoGetted(true, null);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            handler.removeCallbacks(positionTask);
            // positionTask has stopped, so the final position is saved and sent once more here.
            videoInfo.setProgress(mp.getCurrentPosition());
            if (playerInfoCallback != null) {
                playerInfoCallback.OnCurrentPositionChanged(videoInfo.getProgress());
                playerInfoCallback.onComplete();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            isLoading = false;
            IMediaPlayerDelegate.this.onError("media player error " + what + ", " + extra);
            // For Android's MediaPlayer, returning true marks the error as handled, so
            // onCompletion is not called as well.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // With no callback the event is reported as unhandled, and isLoading is left
            // unchanged.
            if (playerInfoCallback == null) {
                return false;
            }
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // isLoading also gates onBufferingUpdate, so buffer percentages are passed on only
                // during this stall.
                isLoading = true;
                playerInfoCallback.onLoading();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                isLoading = false;
                playerInfoCallback.onLoaded();
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                playerInfoCallback.onStartRenderVideo();
            }
            // Other info codes are ignored but still reported as handled.
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Only a stalled playback reports its buffer: below 100 reads as still loading.
            if (isLoading && playerInfoCallback != null) {
                playerInfoCallback.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (playerInfoCallback != null) {
                playerInfoCallback.onSeekComplete();
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (playerInfoCallback != null) {
                playerInfoCallback.onVideoSizeChanged(width, height);
            }
        }
    }
}
