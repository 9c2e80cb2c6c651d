/*
 * Draws a dashed border over the TextView's own drawing once setEnableStroke(true) is called, with
 * an optional cut-away square at the top-right corner. Dash length, gap, stroke width, corner size
 * and colour are read from the RectangleCornerTextView styleable in the constructor and fixed into
 * mDashPaint; afterwards setDashColor can change only the colour.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.youku.app.wanju.R;

public class RectangleCornerTextView extends TextView {

	private int dashColor;

	private Paint mDashPaint;

	private float mStrokeWidth;

	private boolean mIsEnableStroke;
	
	/**
	 * Side of the top-right corner square in pixels; 0 draws a plain rectangle.
	 */
	private float mTriangleSize;

	public RectangleCornerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);

		float dashGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
		float dashWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RectangleCornerTextView);
		// Attributes are read by position within the styleable: 0 stroke width, 1 gap, 2 dash
		// length, 3 corner size, 4 colour. Defaults are 1 dp, 1 dp, 2 dp, 0 and 0xffffd500.
		dashGap = ta.getDimension(1, dashGap);
		dashWidth = ta.getDimension(2, dashWidth);
		mStrokeWidth = ta.getDimension(0, mStrokeWidth);
		mTriangleSize = ta.getDimensionPixelOffset(3, 0);
		dashColor = ta.getColor(4, 0xffffd500);
		ta.recycle();

		// setLayerType exists only from API 11 on, so the guard keeps older devices from calling
		// it; from then on the view draws into a software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mDashPaint = new Paint();
		mDashPaint.setColor(dashColor);
		mDashPaint.setStyle(Paint.Style.STROKE);
		mDashPaint.setStrokeWidth(mStrokeWidth);
		mDashPaint.setAntiAlias(true);
		PathEffect effects = new DashPathEffect(new float[] { dashWidth, dashGap }, 0);
		mDashPaint.setPathEffect(effects);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIsEnableStroke) {
			// Edges are inset by the stroke width; e.g. width 100, stroke 2 and corner 10 give
			// stopX 98, a top edge ending at x 88 and a right edge starting at y 12.
			float startX = mStrokeWidth;
			float startY = mStrokeWidth;
			float stopX = getWidth() - mStrokeWidth;
			float stopY = getHeight() - mStrokeWidth;
			// draw left slash
			canvas.drawLine(startX, startY, startX, stopY, mDashPaint);

			// draw top slash
			canvas.drawLine(startX, startY, stopX - mTriangleSize, startX, mDashPaint);

			// draw right slash
			canvas.drawLine(stopX, startY + mTriangleSize, stopX, stopY, mDashPaint);

			// draw bottom slash
			canvas.drawLine(startX, stopY, stopX, stopY, mDashPaint);

			// draw right top rect
			if (mTriangleSize > 0) {
				// The corner is a vertical, a horizontal and a diagonal line joining the ends of
				// the shortened top and right edges.
				canvas.drawLine(stopX - mTriangleSize, startY, stopX - mTriangleSize, mTriangleSize, mDashPaint);
				canvas.drawLine(stopX - mTriangleSize, mTriangleSize, stopX, mTriangleSize, mDashPaint);
				canvas.drawLine(stopX - mTriangleSize, startY, stopX, mTriangleSize, mDashPaint);
			}
		}
	}

	public int getDashColor() {
		return dashColor;
	}

	public void setDashColor(int dashColor) {
		// The paint is updated at once, but the view is not redrawn here; the new colour shows on
		// the next draw.
		this.dashColor = dashColor;
		if (mDashPaint != null) {
			mDashPaint.setColor(dashColor);
		}
	}

	public boolean isEnableStroke() {
		return mIsEnableStroke;
	}

	public void setEnableStroke(boolean isEnableStroke) {
		// Not redrawn here; the change shows on the next draw.
		this.mIsEnableStroke = isEnableStroke;
	}

}
