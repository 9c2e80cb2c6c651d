/*
 * Text view that shows a loading string while busy. mLoading records the busy state, so a default
 * text set during loading is stored and shown only when stopLoading runs.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youku.usercenter.passport.R;

/**
 * A button that shows a waiting text while its request runs.
 */
public class LoadingButton extends TextView {

    private CharSequence mDefaultText;

    private boolean mLoading;

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultText(String text) {
        mDefaultText = text;
        if (!mLoading) {
            setText(text);
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void startLoading() {
        mLoading = true;
        setText(R.string.passport_loading);
    }

    public void stopLoading() {
        mLoading = false;
        // Restores the latest default text, which is null, showing nothing, if setDefaultText was
        // never called.
        setText(mDefaultText);
    }

    public void resetState() {
        stopLoading();
    }
}
