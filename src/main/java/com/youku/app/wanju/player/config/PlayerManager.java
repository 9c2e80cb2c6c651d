package com.youku.app.wanju.player.config;

import android.content.Context;
import android.view.ViewGroup;

import com.youku.app.wanju.player.YoukuPlayerDelegate;
import com.youku.player.IPlayerDelegate;
import com.youku.player.YoukuPlayerContainerView;

public class PlayerManager {

    /**
     * A new delegate; with a container, its player view is put there at once.
     */
    public static IPlayerDelegate getPlayerDelegate(Context context, ViewGroup containerView) {
        IPlayerDelegate delegate = new MovablePlayerDelegate(context);
        if (containerView != null) {
            delegate.attachPlayerView(containerView);
        }
        return delegate;
    }

    /**
     * Plays in one container at a time, such as one card of a list.
     */
    private static class MovablePlayerDelegate extends YoukuPlayerDelegate {

        private boolean autoPlay = true;

        MovablePlayerDelegate(Context context) {
            super(context);
        }

        /**
         * A new container gets a new player view, so the player and its controller start afresh
         * there; the old view leaves its container.
         */
        @Override
        public void attachPlayerView(ViewGroup containerView) {
            if (mYoukuPlayerView != null && mYoukuPlayerView.getParent() == containerView) {
                initPlayerView(mYoukuPlayerView);
                return;
            }
            removePlayerView();
            YoukuPlayerContainerView playerView = new YoukuPlayerContainerView(mContext);
            containerView.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            initPlayerView(playerView);
        }

        private void removePlayerView() {
            if (mYoukuPlayerView != null && mYoukuPlayerView.getParent() != null) {
                ((ViewGroup) mYoukuPlayerView.getParent()).removeView(mYoukuPlayerView);
                mYoukuPlayerView.setMediaPlayer(null);
            }
        }

        @Override
        public void detachPlayerView() {
            release();
            removePlayerView();
        }

        @Override
        public void play(String vid, String title, String password, String cover, String localurl, int totalSec, long progress) {
            play(vid, title, password, cover, localurl, totalSec);
            if (progress > 0 && mediaPlayerControl != null) {
                mediaPlayerControl.seekTo((int) progress);
            }
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        /**
         * Without autoplay, the video comes back paused, as if the user had paused it.
         */
        @Override
        public void onResume() {
            if (!autoPlay && mediaPlayerControl != null) {
                mediaPlayerControl.setUserPause(true);
            }
            super.onResume();
        }
    }
}
