package com.youku.usercenter.passport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youku.usercenter.passport.R;

/**
 * The "send code" text: after a send it counts down 60 seconds, during which it cannot send
 * again.
 */
public class CountingText extends TextView {

    private static final int COUNT_SECONDS = 60;

    private CharSequence mDefaultText;

    private int mSecondsLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSecondsLeft <= 0) {
                reset();
                return;
            }
            setText(getResources().getString(R.string.passport_counting, mSecondsLeft));
            mSecondsLeft--;
            postDelayed(this, 1000);
        }
    };

    public CountingText(Context context) {
        super(context);
    }

    public CountingText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultText(String text) {
        mDefaultText = text;
        if (!isCounting()) {
            setText(text);
        }
    }

    public boolean isCounting() {
        return mSecondsLeft > 0;
    }

    public void startCounting() {
        removeCallbacks(mTick);
        mSecondsLeft = COUNT_SECONDS;
        mTick.run();
    }

    /**
     * Stops the countdown and shows the default text, so a code can be sent again.
     */
    public void reset() {
        removeCallbacks(mTick);
        mSecondsLeft = 0;
        setText(mDefaultText);
    }

    public void resetCounting() {
        reset();
    }

    public void release() {
        removeCallbacks(mTick);
    }
}
