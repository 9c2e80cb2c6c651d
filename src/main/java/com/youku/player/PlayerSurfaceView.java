package com.youku.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.youku.player.ui.interf.IBaseMediaPlayer;

public class PlayerSurfaceView extends SurfaceView {

    private IBaseMediaPlayer mediaPlayer;

    public PlayerSurfaceView(Context context) {
        super(context);
    }

    /**
     * The player follows this view's surface from now on, in place of any player set before.
     */
    public void setMediaPlayer(IBaseMediaPlayer player) {
        if (mediaPlayer != null) {
            getHolder().removeCallback(mediaPlayer);
        }
        mediaPlayer = player;
        if (player != null) {
            getHolder().addCallback(player);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }

    // A hidden surface view gives up its surface and a shown one makes a new one; the player
    // hears of both through its holder callback.

    public void onPause() {
        setVisibility(INVISIBLE);
    }

    public void onDestroy() {
        setVisibility(INVISIBLE);
    }

    public void onResume() {
        setVisibility(VISIBLE);
    }

    public void reCreateSurfaceHolder() {
        setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }
}
