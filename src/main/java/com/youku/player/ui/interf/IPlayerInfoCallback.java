/*
 * Events a player reports to its host, from loading and preparing through buffering, errors and
 * completion. The host also answers getVideoCacheInfo to say how long a video may stay cached.
 */
package com.youku.player.ui.interf;

import com.youku.player.base.PlayerErrorInfo;
import com.youku.player.module.VideoCacheInfo;
import com.youku.player.module.VideoInfo;

public interface IPlayerInfoCallback {

    void OnCurrentPositionChanged(int position);

    void needPay(String vid);

    void onBufferingUpdate(int percent);

    void onComplete();

    void onDecodeChanged(boolean isHardDecode);

    void onError(int errorCode, PlayerErrorInfo errorInfo);

    void onLoaded();

    void onLoading();

    void onNetSpeedChanged(int speedKbps);

    void onPrepared();

    void onRealVideoStart();

    void onSeekComplete();

    void onTimeout();

    void onVideoDefinitionChanged();

    void onVideoInfoGetted(boolean success, VideoInfo videoInfo);

    void onVideoNeedPassword(int errorCode);

    void onVideoSizeChanged(int width, int height);

    void onStartRenderVideo();

    /**
     * May return null when no cache info is known for the video.
     */
    VideoCacheInfo getVideoCacheInfo(String vid);
}
