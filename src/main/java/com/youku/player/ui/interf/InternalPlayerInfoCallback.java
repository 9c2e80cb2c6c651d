/*
 * Adapter for IPlayerInfoCallback. Every method has an empty body, so a subclass overrides only
 * the events it needs. It also adds ad methods with the same names as IAdInfoCallback's, without
 * implementing that interface.
 */
package com.youku.player.ui.interf;

import com.youku.player.base.PlayerErrorInfo;
import com.youku.player.module.VideoCacheInfo;
import com.youku.player.module.VideoInfo;

public abstract class InternalPlayerInfoCallback implements IPlayerInfoCallback {

    /**
     * Not an override: the class does not implement IAdInfoCallback, so these are reached only
     * through this type.
     */
    public void onAdBegin(int index) {
    }

    public void onAdCountUpdate(int count) {
    }

    public void onAdEnd(int index) {
    }

    @Override
    public void OnCurrentPositionChanged(int position) {
    }

    @Override
    public void needPay(String vid) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onDecodeChanged(boolean isHardDecode) {
    }

    @Override
    public void onError(int errorCode, PlayerErrorInfo errorInfo) {
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onNetSpeedChanged(int speedKbps) {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onRealVideoStart() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onVideoDefinitionChanged() {
    }

    @Override
    public void onVideoInfoGetted(boolean success, VideoInfo videoInfo) {
    }

    @Override
    public void onVideoNeedPassword(int errorCode) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onStartRenderVideo() {
    }

    @Override
    public VideoCacheInfo getVideoCacheInfo(String vid) {
        // Null means no cache info is known for the video; a subclass that caches videos returns
        // its own.
        return null;
    }
}
