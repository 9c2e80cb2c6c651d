/*
 * Implements `IYoukuPlayer` by forwarding calls to the `IMediaPlayerDelegate` taken from the
 * player view at construction. The view itself is held only weakly, so its surface is rebuilt
 * before playback only while the view is still alive. Each play entry point first sets the static
 * `YoukuPlayerProfile.PLATFORM` to 10001, 10002 or 10004, calling `resetPlatformParams` only when
 * the code changes. `playVideo` and `playVideoIdWithPassword` then choose a delegate method by
 * reading that same static. Because the code is process-wide, the latest play call decides it for
 * every player. Definition preference and hardware decoding are likewise written to global
 * settings rather than to this instance.
 */
package com.youku.player.base;

import com.youku.player.VideoDefinition;
import com.youku.player.YoukuPlayerApplication;
import com.youku.player.YoukuPlayerProfile;
import com.youku.player.config.MediaPlayerConfiguration;
import com.youku.player.goplay.Profile;
import com.youku.player.ui.interf.IAdInfoCallback;
import com.youku.player.ui.interf.IPlayerInfoCallback;
import com.youku.player.ui.interf.IUserInfo;
import com.youku.player.util.PlayerUtil;

import java.lang.ref.WeakReference;
import java.util.List;

final class YoukuPlayer implements IYoukuPlayer {

    /**
     * Weak, so this wrapper does not keep the view alive; each use calls `get()` and skips the
     * view step if it returns null.
     */
    private WeakReference<YoukuPlayerView> mYoukuPlayerViewWeak;
    /**
     * Captured once at construction; passing a null view throws there.
     */
    private IMediaPlayerDelegate mMediaPlayerDelegate;

    public YoukuPlayer(YoukuPlayerView youkuPlayerView) {
        mYoukuPlayerViewWeak = new WeakReference<YoukuPlayerView>(youkuPlayerView);
        mMediaPlayerDelegate = youkuPlayerView.getMediaPlayerDelegate();
    }

    @Override
    public void setPlayerInfoCallback(IPlayerInfoCallback callback) {
        mMediaPlayerDelegate.setPlayerInfoCallback(callback);
    }

    @Override
    public void setAdInfoCallback(IAdInfoCallback callback) {
        mMediaPlayerDelegate.setAdInfoCallback(callback);
    }

    @Override
    public void setILoginInfo(IUserInfo userinfo) {
        // Called statically on `IMediaPlayerDelegate`, not on `mMediaPlayerDelegate`, so it is not
        // tied to this player's delegate.
        IMediaPlayerDelegate.setIUserInfo(userinfo);
    }

    /**
     * Codes 10001 and 10004 both use `playVideoWithPassword`, 10002 uses the other method, and any
     * other code rebuilds the view but plays nothing.
     */
    private void playVideoIdWithPassword(String vid, String pwd) {
        YoukuPlayerView mYoukuPlayerView = mYoukuPlayerViewWeak.get();
        if (mYoukuPlayerView != null) {
            mYoukuPlayerView.recreate();
        }

        if (YoukuPlayerProfile.PLATFORM == 10001) {
            mMediaPlayerDelegate.playVideoWithPassword(vid,pwd);
        } else if (YoukuPlayerProfile.PLATFORM == 10002) {
            mMediaPlayerDelegate.playTudouVideoWithPassword(vid,pwd);
        } else if (YoukuPlayerProfile.PLATFORM == 10004) {
            mMediaPlayerDelegate.playVideoWithPassword(vid,pwd);
        }
    }

    @Override
    public void playYoukuVideoWithPassword(String vid, String pwd) {
        // The check skips `resetPlatformParams` on successive calls for the same platform; only a
        // change of code triggers it.
        if (YoukuPlayerProfile.PLATFORM != 10001) {
            YoukuPlayerProfile.PLATFORM = 10001;
            YoukuPlayerApplication.resetPlatformParams(10001);
        }
        playVideoIdWithPassword(vid,pwd);
    }

    @Override
    public void playTudouVideoWithPassword(String vid,String pwd) {
        if (YoukuPlayerProfile.PLATFORM != 10002) {
            YoukuPlayerProfile.PLATFORM = 10002;
            YoukuPlayerApplication.resetPlatformParams(10002);
        }
        playVideoIdWithPassword(vid,pwd);
    }

    @Override
    public void playCloudVideoWithPassword(String vid,String pwd) {
        if (YoukuPlayerProfile.PLATFORM != 10004) {
            YoukuPlayerProfile.PLATFORM = 10004;
            YoukuPlayerApplication.resetPlatformParams(10004);
        }
        playVideoIdWithPassword(vid,pwd);
    }

    @Override
    public void playYoukuVideo(String id) {
        if (YoukuPlayerProfile.PLATFORM != 10001) {
            YoukuPlayerProfile.PLATFORM = 10001;
            YoukuPlayerApplication.resetPlatformParams(10001);
        }
        // -1 is passed as the last position; only the 10002 branch of `playVideo` uses it.
        playVideo(id, -1);
    }
	
	@Override
    public void playTudouVideo(String id) {
        if (YoukuPlayerProfile.PLATFORM != 10002) {
            YoukuPlayerProfile.PLATFORM = 10002;
            YoukuPlayerApplication.resetPlatformParams(10002);
        }
        playVideo(id, -1);
    }
	
	@Override
    public void playTudouAlbum(String albumId) {
        if (YoukuPlayerProfile.PLATFORM != 10002) {
            YoukuPlayerProfile.PLATFORM = 10002;
            YoukuPlayerApplication.resetPlatformParams(10002);
        }
        mMediaPlayerDelegate.playTudouAlbum(albumId);
    }

    @Override
    public void playCloudVideo(String id) {
        if (YoukuPlayerProfile.PLATFORM != 10004) {
            YoukuPlayerProfile.PLATFORM = 10004;
            YoukuPlayerApplication.resetPlatformParams(10004);
        }
        playVideo(id, -1);
    }

    @Override
    public void playLocalVideo(String vid, String url, String title,
            int totalSec, int quality, int progress) {
        if (YoukuPlayerProfile.PLATFORM != 10004) {
            YoukuPlayerProfile.PLATFORM = 10004;
            YoukuPlayerApplication.resetPlatformParams(10004);
        }
        YoukuPlayerView mYoukuPlayerView = mYoukuPlayerViewWeak.get();
        if (mYoukuPlayerView != null) {
            mYoukuPlayerView.recreate();
        }
        String newUrl = "";
        // When `useUplayer` is true, the url is converted with `getM3u8File`; otherwise it is
        // passed through unchanged.
        if (PlayerUtil.useUplayer()) {
            newUrl = PlayerUtil.getM3u8File(url);
        } else {
            newUrl = url;
        }
        mMediaPlayerDelegate.playLocalVideo(vid, newUrl, title,
                totalSec, quality, progress);
    }

    @Override
	public void playLocalVideo(String path) {
		if (YoukuPlayerProfile.PLATFORM != 10004) {
            YoukuPlayerProfile.PLATFORM = 10004;
            YoukuPlayerApplication.resetPlatformParams(10004);
        }
		mMediaPlayerDelegate.playLocalVideo(path,0);
	}
	
    /**
     * Recreates the view when it is still reachable, then dispatches on the current platform code.
     * For example, code 10002 with id "a" calls `playTudouVideo("a", -1)`.
     */
    private void playVideo(String id, int lastPosition) {
        YoukuPlayerView mYoukuPlayerView = mYoukuPlayerViewWeak.get();
        if (mYoukuPlayerView != null) {
            mYoukuPlayerView.recreate();
        }

        if (YoukuPlayerProfile.PLATFORM == 10001) {
            mMediaPlayerDelegate.playVideo(id);
        } else if (YoukuPlayerProfile.PLATFORM == 10002) {
            mMediaPlayerDelegate.playTudouVideo(id, lastPosition);
        } else if (YoukuPlayerProfile.PLATFORM == 10004) {
            mMediaPlayerDelegate.playVideo(id);
        }
    }

    @Override
    public List<VideoDefinition> getSupportVideoDefinitions() {
        return mMediaPlayerDelegate.getSupportVideoDefinitions();
    }

    @Override
    public void changeVideoDefinition(VideoDefinition definition) {
        mMediaPlayerDelegate.changeVideoDefinition(definition);
    }

    @Override
    public void setPreferVideoDefinition(VideoDefinition definition) {
        // Stores the enum ordinal, so the order of `VideoDefinition` constants fixes the numeric
        // quality saved in `Profile.videoQuality`.
        Profile.videoQuality = definition.ordinal();
    }

    @Override
    public VideoDefinition getCurrentVideoDefinition() {
        return mMediaPlayerDelegate.getCurrentVideoDefinition();
    }

    @Override
    public void play() {
        mMediaPlayerDelegate.start();
    }

    @Override
    public void pause() {
        mMediaPlayerDelegate.pause();
    }

    @Override
    public void stop() {
        mMediaPlayerDelegate.stop();
    }

    @Override
    public void release() {
        mMediaPlayerDelegate.release();
    }

    @Override
    public void seekTo(int whereto) {
        mMediaPlayerDelegate.seekTo(whereto);
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayerDelegate.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerDelegate.isPlaying();
    }

    @Override
    public int getDuration() {
        // Returns 0 while the delegate has no video info, rather than throwing.
        return (mMediaPlayerDelegate.videoInfo == null ? 0 : mMediaPlayerDelegate.videoInfo.getDurationMills());
    }

    @Override
    public int getAdvDuration() {
        return mMediaPlayerDelegate.getAdvDuration();
    }

    @Override
    public boolean hasVideoHead() {
        return mMediaPlayerDelegate.hasVideoHead();
    }

    @Override
    public boolean hasVideoTail() {
        return mMediaPlayerDelegate.hasVideoTail();
    }

    @Override
    public int getHeadPosition() {
        return mMediaPlayerDelegate.getHeadPosition();
    }

    @Override
    public int getTailPosition() {
        return mMediaPlayerDelegate.getTailPosition();
    }

    @Override
    public boolean isAdPlaying() {
        // True until the delegate reports that the ad has finished showing.
        return !mMediaPlayerDelegate.isAdvShowFinished();
    }

    @Override
    public void setHardDecode(boolean isHardDecode) {
        // Writes to the shared configuration instance, not to this player alone.
        MediaPlayerConfiguration.getInstance().setUseHardwareDecode(isHardDecode);
    }
}
