/*
 * Builds a simple control overlay in code: a loading spinner, an error text and a translucent bar
 * holding a play/pause button, the current time, a seek bar, the total time and a full-screen
 * button. It keeps no link to a player. The owner pushes state in through the update and show/hide
 * methods and hears clicks and seeks through listeners. The seek bar's range and progress are in
 * milliseconds.
 */
package com.youku.player.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class PlayerControllor extends LinearLayout {

    /**
     * Asked on each play/pause click before the icon changes.
     */
    public interface OnPlayPauseButtonClickListener {
        /**
         * True when the click changed the playing state, so the button flips.
         */
        boolean onClick();
    }

    public interface OnFullScreenButtonClickLisener {
        void onClick();
    }

    private final ProgressBar loadingView;
    private final TextView errorView;
    private final LinearLayout controlBar;
    private final ImageView playPauseButton;
    private final TextView currentTimeView;
    private final SeekBar seekBar;
    private final TextView totalTimeView;
    /**
     * Mirrors the icon. A click flips it, and updatePlayPauseButtonState sets it outright.
     */
    private boolean isPlaying;
    private OnPlayPauseButtonClickListener onPlayPauseButtonClickListener;
    private OnFullScreenButtonClickLisener onFullScreenButtonClickLisener;

    public PlayerControllor(Context context) {
        super(context);
        setOrientation(VERTICAL);

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(loadingView, loadingParams);

        errorView = new TextView(context);
        errorView.setText("播放出错了");
        errorView.setTextColor(Color.WHITE);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        controlBar = new LinearLayout(context);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        // ARGB black with alpha 0x66, about 40% opacity.
        controlBar.setBackgroundColor(0x66000000);
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        playPauseButton = new ImageView(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener each click just flips the icon; with a listener, only a click
                // it answers true to does.
                if (onPlayPauseButtonClickListener == null || onPlayPauseButtonClickListener.onClick()) {
                    updatePlayPauseButtonState(!isPlaying);
                }
            }
        });
        controlBar.addView(playPauseButton);

        currentTimeView = newTimeView(context);
        controlBar.addView(currentTimeView);

        seekBar = new SeekBar(context);
        // Zero width with weight 1 makes the seek bar take all the width the other items leave.
        controlBar.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        totalTimeView = newTimeView(context);
        controlBar.addView(totalTimeView);

        // Made as a time view for its white text and padding; the initial "00:00" is replaced at
        // once.
        TextView fullScreenButton = newTimeView(context);
        fullScreenButton.setText("全屏");
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFullScreenButtonClickLisener != null) {
                    onFullScreenButtonClickLisener.onClick();
                }
            }
        });
        controlBar.addView(fullScreenButton);
    }

    private TextView newTimeView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(10, 10, 10, 10);
        textView.setText(formatTime(0));
        return textView;
    }

    /**
     * "mm:ss", e.g. 83000 ms gives "01:23".
     */
    private static String formatTime(long millis) {
        // Integer division drops partial seconds, and minutes are not capped at 59, so 3725000 ms
        // gives "62:05". Locale.US keeps the digits ASCII.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setOnPlayPauseButtonClickListener(OnPlayPauseButtonClickListener listener) {
        onPlayPauseButtonClickListener = listener;
    }

    public void setOnFullScreenButtonClickLisener(OnFullScreenButtonClickLisener listener) {
        onFullScreenButtonClickLisener = listener;
    }

    /**
     * The seek bar counts in milliseconds of the video.
     */
    public void setOnSeekBarChanageListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void showControlView() {
        controlBar.setVisibility(VISIBLE);
    }

    public void hideControlView() {
        controlBar.setVisibility(GONE);
    }

    public boolean isControllViewShowing() {
        return controlBar.getVisibility() == VISIBLE;
    }

    public void updatePlayPauseButtonState(boolean isPlaying) {
        this.isPlaying = isPlaying;
        playPauseButton.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void showLoadingView() {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(GONE);
    }

    public void hideErrorView() {
        errorView.setVisibility(GONE);
    }

    /**
     * The control bar is left as it is; hideErrorView removes the message.
     */
    public void onError() {
        hideLoadingView();
        updatePlayPauseButtonState(false);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * Set the duration first: SeekBar clamps progress to its max, and setBufferedProgress scales
     * by it.
     */
    public void setTotalTime(int millis) {
        seekBar.setMax(millis);
        totalTimeView.setText(formatTime(millis));
    }

    public void setCurrentPosition(long millis) {
        // The seek bar holds ints, so the millisecond value is narrowed.
        seekBar.setProgress((int) millis);
        currentTimeView.setText(formatTime(millis));
    }

    public void setBufferedProgress(int percent) {
        // For example, a max of 120000 at 25 percent gives 30000. Multiplying before dividing
        // keeps whole-millisecond precision.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }
}
