/*
 * Draws a ring progress indicator: a grey full-circle track, a blue arc from the top covering
 * progress out of 100, and centred text. setProgress sets the text to the percentage and either
 * jumps to the new value or animates to it over 300 ms, redrawing on each step. onDraw fits the
 * ring to the shorter side of the padded area.
 */
package com.android.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircularProgressView extends View {

    private static final int MAX_PROGRESS = 100;
    private static final long ANIMATION_DURATION = 300;
    private static final int TRACK_COLOR = 0xFFDDDDDD;
    private static final int PROGRESS_COLOR = 0xFF27A9E1;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float progress;
    private String text = "";
    /**
     * setProgress cancels the previous animation, so only one animation ever writes progress.
     */
    private ValueAnimator animator;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 2dp wide; onDraw insets the ring by half of this so the stroke stays
        // inside the view.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(PROGRESS_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        textPaint.setColor(PROGRESS_COLOR);
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    /**
     * Fills the ring clockwise from the top to progress (0-100) and shows it as the text, e.g.
     * "45%", until setText replaces it.
     *
     * @param animate true to sweep from the current progress, false to jump to the new one
     */
    public void setProgress(int progress, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        text = progress + "%";
        if (animate) {
            // Starts from the current value, which may be mid-animation, so a quick second call
            // continues from there instead of jumping back.
            animator = ValueAnimator.ofFloat(this.progress, progress);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    CircularProgressView.this.progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            this.progress = progress;
            invalidate();
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2;
        // The diameter is the smaller padded dimension, so a non-square view gets a centred
        // circle.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // E.g. a 100 px padded square with a 4 px stroke gives radius 50 - 2 = 48, so the stroke's
        // outer edge meets the padding.
        float radius = size / 2 - inset;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 degrees is twelve o'clock; e.g. progress 45 sweeps 360 * 45 / 100 = 162 degrees
        // clockwise.
        canvas.drawArc(oval, -90, 360 * progress / MAX_PROGRESS, false, progressPaint);
        // Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
