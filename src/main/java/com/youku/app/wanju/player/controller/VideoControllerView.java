/*
 * Builds a player controller overlay and drives it from an ExtPlayerControl: a top bar with back
 * and title, a bottom bar with play/pause, times, seek bar and full-screen toggle, and centred
 * loading, error and replay views. Three posted runnables share the view's message queue.
 * progressTask refreshes the times and seek bar every second while the bars show, hideTask hides
 * them after a timeout, and loadingTask reveals the spinner after a short delay. show and hide
 * keep these in step with the showing flag, and the seek listener pauses refreshing while the user
 * drags. Button taps go to caller-set listeners.
 */
package com.youku.app.wanju.player.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youku.player.controller.ExtPlayerControl;
import com.youku.player.controller.IControllerView;

import java.util.Locale;

public class VideoControllerView extends FrameLayout implements IControllerView {

    /**
     * Milliseconds the bars stay up after show(); show(0) keeps them up until hide().
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Milliseconds toggleLoadingDelay waits before the spinner appears; a load that ends sooner,
     * through toggleLoadingDelay(false) or toggleLoading, never shows it.
     */
    private static final int LOADING_DELAY = 500;
    /**
     * The seek bar runs from 0 to 1000 whatever the video length, so positions are scaled: 50000
     * ms into a 200000 ms video is 1000 * 50000 / 200000 = 250.
     */
    private static final int SEEK_MAX = 1000;

    private final LinearLayout topBar;
    private final TextView titleView;
    private final LinearLayout bottomBar;
    private final ImageView playPauseButton;
    private final TextView currentTimeView;
    private final SeekBar seekBar;
    private final TextView totalTimeView;
    private final TextView fullScreenButton;
    private final ProgressBar loadingView;
    private final TextView errorView;
    private final TextView completeView;

    private ExtPlayerControl player;
    private DisplayListener displayListener;
    private OnClickListener backListener;
    private OnClickListener replayListener;
    private OnClickListener fullScreenListener;
    /**
     * Starts true because the bars are built visible; show() therefore skips onShow until a hide()
     * has happened.
     */
    private boolean showing = true;
    /**
     * True while the user holds the seek thumb; updateProgress does nothing meanwhile, so the
     * thumb is not moved under the finger.
     */
    private boolean dragging;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reschedules itself once a second, but only while the bars show and no drag is on;
            // hide() and onStartTrackingTouch also remove it outright.
            if (showing && !dragging) {
                postDelayed(this, 1000);
            }
        }
    };

    private final Runnable loadingTask = new Runnable() {
        @Override
        public void run() {
            loadingView.setVisibility(VISIBLE);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        // A tap anywhere not taken by a clickable child toggles the bars.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showing) {
                    hide();
                } else {
                    show();
                }
            }
        });

        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0x66000000);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        TextView backButton = newTextView(context, "返回");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            }
        });
        topBar.addView(backButton);
        titleView = newTextView(context, null);
        titleView.setSingleLine(true);
        topBar.addView(titleView);

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x66000000);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        playPauseButton = new ImageView(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause(true);
            }
        });
        bottomBar.addView(playPauseButton);
        currentTimeView = newTextView(context, formatTime(0));
        bottomBar.addView(currentTimeView);
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_MAX);
        // Disabled until enableDrag(true), so the user cannot seek before the player allows it.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Zero width with weight 1 lets the seek bar take the space left between the time labels.
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeView = newTextView(context, formatTime(0));
        bottomBar.addView(totalTimeView);
        fullScreenButton = newTextView(context, "全屏");
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.onClick(v);
                }
            }
        });
        bottomBar.addView(fullScreenButton);

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The error and complete views share one handler, so both forward to the same replay
        // listener.
        OnClickListener replayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replayListener != null) {
                    replayListener.onClick(v);
                }
            }
        };
        errorView = newTextView(context, "视频加载失败，点击重试");
        errorView.setOnClickListener(replayClick);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        completeView = newTextView(context, "重新播放");
        completeView.setOnClickListener(replayClick);
        completeView.setVisibility(GONE);
        addView(completeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private static TextView newTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(16, 16, 16, 16);
        textView.setText(text);
        return textView;
    }

    /**
     * "mm:ss", e.g. 83000 ms gives "01:23".
     */
    private static String formatTime(long millis) {
        // Whole seconds, truncating: 83999 ms is also "01:23". Minutes are not wrapped into hours,
        // so 3723000 ms gives "62:03".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            // show(0) keeps the bars up with no hide timeout for the whole drag, and the refresh
            // loop is removed so it cannot reset the thumb.
            show(0);
            removeCallbacks(progressTask);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user moves preview the target time. For example, 250 on a 200000 ms video shows
            // 200000 * 250 / 1000 = 50000 ms, "00:50". The long cast keeps the product from
            // overflowing int.
            if (fromUser && player != null) {
                currentTimeView.setText(formatTime((long) player.getDuration() * progress / SEEK_MAX));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            if (player != null) {
                // Seeks once, on release, rather than on every move; show(DEFAULT_TIMEOUT) then
                // restarts refreshing and the hide timer.
                player.seekTo((int) ((long) player.getDuration() * bar.getProgress() / SEEK_MAX));
            }
            show(DEFAULT_TIMEOUT);
        }
    };

    private void updateProgress() {
        // Skipped while dragging, so the refresh does not overwrite the thumb or the previewed
        // time.
        if (player == null || dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A duration of 0 or less leaves the thumb where it was instead of dividing by zero. The
        // long cast matters because 1000 times a position past about 2147483 ms, roughly 35
        // minutes, overflows int.
        if (duration > 0) {
            seekBar.setProgress((int) ((long) SEEK_MAX * position / duration));
        }
        // The buffer percentage maps straight onto the 0 to 1000 scale: 40 gives 400.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
    }

    @Override
    public void setAnchorView(ViewGroup anchor) {
        // A view may have only one parent, so it is detached from any old anchor before being
        // added to the new one.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setMediaPlayer(ExtPlayerControl player) {
        this.player = player;
        // Refreshes at once so the bar reflects the new player; a null player leaves the display
        // as it is.
        updateProgress();
    }

    @Override
    public View getControllerView() {
        return this;
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void show(int timeout) {
        // Visibility and onShow change only on a switch from hidden to shown; repeated calls just
        // restart the timers.
        if (!showing) {
            showing = true;
            topBar.setVisibility(VISIBLE);
            bottomBar.setVisibility(VISIBLE);
            if (displayListener != null) {
                displayListener.onShow();
            }
        }
        // Removed before posting, so repeated show() calls never leave two refresh loops running.
        removeCallbacks(progressTask);
        post(progressTask);
        removeCallbacks(hideTask);
        // A timeout of 0 or less leaves the bars up until hide() is called.
        if (timeout > 0) {
            postDelayed(hideTask, timeout);
        }
    }

    @Override
    public void hide() {
        // Both tasks are cancelled even when the bars are already hidden, so no pending hide or
        // refresh runs later.
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
        if (showing) {
            showing = false;
            topBar.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
            if (displayListener != null) {
                displayListener.onHide();
            }
        }
    }

    @Override
    public void toggleLoading(boolean show) {
        // Cancels a pending delayed spinner first; otherwise a later loadingTask could show it
        // again after this call hid it.
        removeCallbacks(loadingTask);
        loadingView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void toggleLoadingDelay(boolean show) {
        if (show) {
            // Restarts the delay instead of stacking a second pending task.
            removeCallbacks(loadingTask);
            postDelayed(loadingTask, LOADING_DELAY);
        } else {
            toggleLoading(false);
        }
    }

    @Override
    public void enableDrag(boolean enable) {
        seekBar.setEnabled(enable);
    }

    @Override
    public void showCompleteView() {
        toggleLoading(false);
        togglePausePlay(true);
        completeView.setVisibility(VISIBLE);
    }

    @Override
    public void hideCompleteView() {
        completeView.setVisibility(GONE);
    }

    @Override
    public void showErrorView() {
        toggleLoading(false);
        togglePausePlay(true);
        errorView.setVisibility(VISIBLE);
    }

    @Override
    public void hideErrorView() {
        errorView.setVisibility(GONE);
    }

    @Override
    public void togglePausePlay(boolean paused) {
        // True means paused and shows the play icon.
        playPauseButton.setImageResource(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
    }

    @Override
    public void togglePlayPause(boolean showController) {
        // Does nothing, not even showing the bars, until a player is set.
        if (player == null) {
            return;
        }
        // The state is read before toggling, so wasPlaying true means the player is now paused and
        // gets the play icon.
        boolean wasPlaying = player.isPlaying();
        if (wasPlaying) {
            player.pause();
        } else {
            player.start();
        }
        togglePausePlay(wasPlaying);
        if (showController) {
            show();
        }
    }

    @Override
    public void toggleFullScreen(boolean fullScreen) {
        fullScreenButton.setText(fullScreen ? "退出全屏" : "全屏");
    }

    @Override
    public void onPause() {
        toggleLoading(false);
        togglePausePlay(true);
    }

    @Override
    public void reset() {
        // Stops the refresh loop and clears every indicator to zero, but leaves the bars'
        // visibility and the hide timer as they are.
        removeCallbacks(progressTask);
        toggleLoading(false);
        hideErrorView();
        hideCompleteView();
        togglePausePlay(true);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTimeView.setText(formatTime(0));
        totalTimeView.setText(formatTime(0));
    }

    @Override
    public void setBackListener(OnClickListener listener) {
        backListener = listener;
    }

    @Override
    public void setReplayListner(OnClickListener listener) {
        replayListener = listener;
    }

    @Override
    public void setFullScreenListener(OnClickListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void setDisplayListener(DisplayListener listener) {
        displayListener = listener;
    }
}
