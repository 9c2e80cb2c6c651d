/*
 * Text field that shows a clear icon at its right edge only while it has focus and text, and
 * empties itself when a tap ends on that icon. A TextWatcher and the focus hook both call
 * updateClearMark, which keeps the icon in step. A single listener hears about focus changes and
 * clears.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An input with a clear mark at its end, shown while it has focus and text.
 */
public class ClearableEditText extends EditText {

    public interface ClearableEditTextListener {

        void onEditFocusChanged(View view, boolean focus);

        void onClearClicked();
    }

    private ClearableEditTextListener mListener;

    private Drawable mClearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the bounds already set on each drawable, so the icon
        // gets a square the size of the text; for 42 px text it is 42 by 42.
        mClearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearMark();
            }
        });
        updateClearMark();
    }

    public void setListener(ClearableEditTextListener listener) {
        mListener = listener;
    }

    private void updateClearMark() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes, so left, top and bottom drawables set elsewhere are kept.
        Drawable end = isFocused() && length() > 0 ? mClearDrawable : null;
        setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // mClearDrawable is null until init runs, so the update is skipped if focus changes before
        // then.
        if (mClearDrawable != null) {
            updateClearMark();
        }
        if (mListener != null) {
            mListener.onEditFocusChanged(this, focused);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lift counts as a clear tap only while the icon shows and inside the strip of the
        // icon's width next to the right padding; with width 600, padding 20 and icon 42, x must
        // be 538 or more.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            setText("");
            if (mListener != null) {
                mListener.onClearClicked();
            }
            // Returning true consumes the event, so the base field does not also handle the tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
