/*
 * Draws one integer centred in white bold text with a black shadow, sized to 80% of the view's
 * shorter side. setNumber stores the value and redraws.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class NumberReadyView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNumber;

    public NumberReadyView(Context context) {
        this(context, null);
    }

    public NumberReadyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setShadowLayer(4, 0, 0, Color.BLACK);
    }

    public void setNumber(int number) {
        mNumber = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is set again on every draw, so it follows the view's size; a 100 by 80 view
        // gets 64px text.
        mPaint.setTextSize(Math.min(getWidth(), getHeight()) * 0.8f);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative, so this centres the text between ascent and descent: with ascent -60
        // and descent 16 the baseline is height/2 + 22.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(String.valueOf(mNumber), getWidth() / 2f, baseline, mPaint);
    }
}
