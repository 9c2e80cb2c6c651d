package com.youku.app.wanju.widget;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseRefreshHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    public BaseRefreshHeader(Context context) {
        super(context);
    }

    /**
     * Grows or shrinks the pulled-in part by delta pixels.
     */
    public abstract void onMove(float delta);

    /**
     * Called when the finger lifts; returns true if the pull was far enough to start refreshing.
     */
    public abstract boolean releaseAction();

    /**
     * Shows the header in its refreshing state without a pull.
     */
    public abstract void startRefreshing();

    /**
     * Shows the done state, then slides the header out.
     */
    public abstract void refreshComplete();

    public abstract int getVisibleHeight();
}
