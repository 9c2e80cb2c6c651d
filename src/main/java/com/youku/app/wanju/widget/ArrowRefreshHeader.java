/*
 * Pull-to-refresh header whose layout-param height is the visible pull distance. onMove grows or
 * shrinks it with the finger, switching between the normal and release states at a 60dp threshold.
 * releaseAction then either locks into refreshing at that height or slides back to zero.
 * refreshComplete shows the done state and, after 200 ms, slides out, and the slide's last frame
 * returns the state to normal. Only one height animator exists at a time: any move or new slide
 * cancels the one running.
 */
package com.youku.app.wanju.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ArrowRefreshHeader extends BaseRefreshHeader {

    private LinearLayout mContainer;
    private TextView mArrowView;
    private ProgressBar mProgressBar;
    private TextView mStatusView;
    /**
     * 60dp in pixels: both the release threshold and the resting height while refreshing; at
     * density 2 it is 120px, giving a 40px progress bar and a 20px status margin.
     */
    private int mContentHeight;
    /**
     * The code compares states with < and <=, so it relies on NORMAL < RELEASE_TO_REFRESH <
     * REFRESHING < DONE.
     */
    private int mState = STATE_NORMAL;
    private ValueAnimator mAnimator;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Keeps the content against the bottom edge, so a short pull shows its lower part first
        // and the rest is clipped above.
        setGravity(Gravity.BOTTOM);
        mContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER);

        mArrowView = new TextView(context);
        mArrowView.setText("\u2193");
        mArrowView.setTextColor(Color.GRAY);
        mArrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mContainer.addView(mArrowView);

        mProgressBar = new ProgressBar(context);
        int progressSize = mContentHeight / 3;
        mProgressBar.setVisibility(GONE);
        mContainer.addView(mProgressBar, new LinearLayout.LayoutParams(progressSize, progressSize));

        mStatusView = new TextView(context);
        mStatusView.setTextColor(Color.GRAY);
        mStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusParams.leftMargin = mContentHeight / 6;
        mContainer.addView(mStatusView, statusParams);
        mStatusView.setText("下拉刷新");

        // The content row always has the full threshold height, whatever height the header
        // currently has.
        addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentHeight));
        // Starts at height 0, so nothing shows until a pull; the params are of the RecyclerView
        // kind, so the header is sized as a RecyclerView child.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private void setState(int state) {
        // Repeats are ignored, so moves within one state do not restart the arrow rotation or
        // reset the text.
        if (state == mState) {
            return;
        }
        // The arrow shows in the normal and release states and the spinner only while refreshing;
        // the done state shows text alone.
        mArrowView.setVisibility(state == STATE_NORMAL || state == STATE_RELEASE_TO_REFRESH ? VISIBLE : GONE);
        mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_NORMAL:
                mArrowView.animate().rotation(0).setDuration(180);
                mStatusView.setText("下拉刷新");
                break;
            case STATE_RELEASE_TO_REFRESH:
                mArrowView.animate().rotation(180).setDuration(180);
                mStatusView.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mStatusView.setText("正在刷新...");
                break;
            case STATE_DONE:
                mStatusView.setText("刷新完成");
                break;
        }
        mState = state;
    }

    @Override
    public int getVisibleHeight() {
        return getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Clamped at zero, so an upward drag never gives a negative height.
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    @Override
    public void onMove(float delta) {
        // Upward moves at height 0 are ignored; once the header shows, moves in both directions
        // resize it.
        if (getVisibleHeight() > 0 || delta > 0) {
            // The finger takes over from any slide in progress.
            cancelAnimator();
            setVisibleHeight(getVisibleHeight() + (int) delta);
            // While refreshing or done, only the height follows the finger and the state stays;
            // otherwise 130px against a 120px threshold gives the release state, and 100px gives
            // normal.
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mContentHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean refreshing = false;
        // The state check leaves out a refresh already running and the done state, so the result
        // is true only when this release starts the refresh.
        if (getVisibleHeight() > mContentHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refreshing = true;
        }
        // A running refresh, new or earlier, settles at the threshold height; anything else slides
        // back to 0.
        smoothScrollTo(mState == STATE_REFRESHING ? mContentHeight : 0);
        return refreshing;
    }

    @Override
    public void startRefreshing() {
        // Needs no pull; setState ignores the call if a refresh is already showing.
        setState(STATE_REFRESHING);
        smoothScrollTo(mContentHeight);
    }

    @Override
    public void refreshComplete() {
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the delay ends, so a refresh started within the 200 ms is not
                // slid away.
                if (mState == STATE_DONE) {
                    smoothScrollTo(0);
                }
            }
        }, 200);
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void smoothScrollTo(final int destHeight) {
        cancelAnimator();
        // Starts from the current height and always takes 300 ms, whatever the distance.
        mAnimator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt makes the animated value an Integer, so the cast unboxes it.
                setVisibleHeight((int) animation.getAnimatedValue());
                // Back to the idle arrow once the header has slid fully out after a refresh.
                if (destHeight == 0 && animation.getAnimatedFraction() == 1f && mState == STATE_DONE) {
                    setState(STATE_NORMAL);
                }
            }
        });
        mAnimator.start();
    }
}
