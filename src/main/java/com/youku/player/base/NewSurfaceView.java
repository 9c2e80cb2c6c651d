/*
 * Surface view that owns a media player delegate and ties the delegate's player to this view's
 * surface holder. initialize must run before the other methods: it fetches the delegate and a
 * player from RemoteInterface and registers the player as the holder's callback. Lifecycle calls
 * then forward to the delegate's flags and methods, and onDestroy tears both down.
 */
package com.youku.player.base;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.youku.player.util.PreferenceUtil;
import com.youku.player.util.RemoteInterface;

public class NewSurfaceView extends SurfaceView {

    private IMediaPlayerDelegate mediaPlayerDelegate;

    public NewSurfaceView(Context context) {
        super(context);
    }

    /**
     * Makes the delegate and its player, which shows the video on this view's surface.
     */
    public void initialize(boolean isFloatMode) {
        PreferenceUtil.savePreference("is_float_mode", isFloatMode);
        // Unregistering the old player means that after a second initialize only the new player
        // gets this surface's events.
        if (mediaPlayerDelegate != null && mediaPlayerDelegate.mediaPlayer != null) {
            getHolder().removeCallback(mediaPlayerDelegate.mediaPlayer);
        }
        mediaPlayerDelegate = RemoteInterface.getMediaPlayerDelegate();
        mediaPlayerDelegate.mediaPlayer = RemoteInterface.getMediaPlayer();
        getHolder().addCallback(mediaPlayerDelegate.mediaPlayer);
    }

    public IMediaPlayerDelegate getMediaPlayerDelegate() {
        return mediaPlayerDelegate;
    }

    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }

    public void onPause() {
        mediaPlayerDelegate.onPause = true;
        mediaPlayerDelegate.pause();
    }

    public void onResume() {
        mediaPlayerDelegate.onPause = false;
    }

    /**
     * Releases the delegate and its player for good.
     */
    public void onDestroy() {
        // The delegate first saves its position, resets the player and drops its callbacks. Only
        // then is the player freed, so the delegate reports nothing from a freed player.
        mediaPlayerDelegate.release();
        mediaPlayerDelegate.onKeyBack();
        getHolder().removeCallback(mediaPlayerDelegate.mediaPlayer);
        mediaPlayerDelegate.mediaPlayer.release();
    }

    public void onNotifyFullScreen() {
        mediaPlayerDelegate.isFullScreen = true;
    }

    public void onNotifySmallScreen() {
        mediaPlayerDelegate.isFullScreen = false;
    }

    public void reCreateSurfaceHolder() {
        setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }
}
