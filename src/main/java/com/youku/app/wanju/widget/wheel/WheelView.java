/*
 * A vertical picker view that draws adapter rows in a five-row window around a centre row and lets
 * the user drag or fling between them. Drag moves and scroller steps both go through scrollItems.
 * It adds to mOffset and steps mCurrentItem each time the offset passes half an item.
 * changeCurrentItem notifies listeners only when the index really changes. After a slow release or
 * the end of a fling, justify animates the leftover offset back to zero. The adapter's data-set
 * observer clamps the current item when the list shrinks.
 */
package com.youku.app.wanju.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.youku.app.wanju.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    /**
     * Sets the measured height (five rows) and, in onDraw, how many rows are drawn on each side of
     * the centre.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    /**
     * Index of the row drawn in the centre; starts at 0 even before an adapter is set.
     */
    private int mCurrentItem;
    /**
     * How far the items are moved from rest, in pixels; positive moves them down.
     */
    private int mOffset;
    /**
     * 40dp converted to pixels once; all measuring, drawing and scroll arithmetic use this value.
     */
    private final int mItemHeight;
    private final Paint mLinePaint = new Paint();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    /**
     * One view is reused for every row in onDraw. Each row is measured, laid out and drawn before
     * the next getItem call rebinds it, so a single view is enough.
     */
    private View mConvertView;

    private final Scroller mScroller;
    /**
     * Scroller positions count from 0 at the start of each fling or snap, so computeScroll applies
     * only the difference from this last applied value.
     */
    private int mLastScrollerY;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    private final int mMinFlingVelocity;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // With an empty list this calls setCurrentItem(-1), which setCurrentItem clamps back
            // to 0.
            if (mCurrentItem >= getItemsCount()) {
                setCurrentItem(getItemsCount() - 1);
            }
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mLinePaint.setColor(0xFFDDDDDD);
        // At least one pixel. For example, a 120-pixel item height gives 120 / 40 = 3 pixels.
        mLinePaint.setStrokeWidth(Math.max(1, mItemHeight / 40));
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        // The new adapter may build a different kind of view, so the old reused view is dropped.
        mConvertView = null;
        // Calling the observer directly clamps the current index to the new adapter's count and
        // redraws, as if the data had changed.
        mDataObserver.onChanged();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        // With 10 items, 15 becomes 9 and -3 becomes 0. With no items, min gives -1 and max gives
        // 0.
        index = Math.max(0, Math.min(index, getItemsCount() - 1));
        // Stopping any running fling and zeroing the offset keeps the wheel resting exactly on the
        // chosen row.
        mScroller.forceFinished(true);
        mOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        // A negative index is never stored, and an unchanged one sends no callback.
        if (index != mCurrentItem && index >= 0) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /**
     * Moves the items by dy pixels, stepping the current item whenever the centre line passes
     * half an item, and stopping at either end.
     */
    private void scrollItems(int dy) {
        // Example with a 120-pixel item height: offset 50 plus dy 30 gives 80, which is above 60.
        // One earlier item becomes current and the offset becomes -40.
        mOffset += dy;
        int count = getItemsCount();
        int item = mCurrentItem;
        while (mOffset > mItemHeight / 2 && item > 0) {
            item--;
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2 && item < count - 1) {
            item++;
            mOffset += mItemHeight;
        }
        // Nothing lies above the first row or below the last, so the offset is pinned to 0 at
        // either end and any fling is stopped there.
        if ((item == 0 && mOffset > 0) || (item >= count - 1 && mOffset < 0)) {
            mOffset = 0;
            mScroller.forceFinished(true);
        }
        changeCurrentItem(item);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height (200dp), subject to the parent's measure spec.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Top of the centre row. For example, a height of 600 with 120-pixel items gives 240.
        int centerTop = (getHeight() - mItemHeight) / 2;
        // half is 3: one more row than the two visible on each side, so a row scrolling in at an
        // edge is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            View item = mAdapter.getItem(index, mConvertView, null);
            mConvertView = item;
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, mItemHeight);
            // The centre row is at i = 0, and mOffset shifts every row together.
            int top = centerTop + i * mItemHeight + mOffset;
            // Items fade as they move away from the centre line.
            float distance = Math.abs(top - centerTop) / (float) (mItemHeight * half);
            // Example with half 3 and 120-pixel items at rest: row i = 2 is 240 pixels away, so
            // distance is 240 / 360 ≈ 0.67 and alpha ≈ 0.33. Row i = 3 gives distance 1 and falls
            // to the 0.2 floor.
            item.setAlpha(Math.max(0.2f, 1f - distance));
            canvas.save();
            canvas.translate(0, top);
            item.draw(canvas);
            canvas.restore();
        }
        // These two lines mark the top and bottom edges of the centre row.
        canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, width, centerTop + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means no gesture is consumed while the view is disabled or has
        // nothing to show.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastTouchY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The move is truncated to whole pixels.
                int dy = (int) (event.getY() - mLastTouchY);
                scrollItems(dy);
                // Adding the applied dy, rather than copying the new Y, keeps the fractional
                // remainder so small moves still add up.
                mLastTouchY += dy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mLastScrollerY = 0;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    // The bounds are effectively unlimited; scrollItems enforces the ends by
                    // stopping the scroller at the first or last row.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                } else {
                    justify();
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Scrolls back onto the nearest whole item.
     */
    private void justify() {
        mLastScrollerY = 0;
        if (mOffset != 0) {
            // Scrolls by -mOffset over 200 ms. Because mOffset stays within half an item, these
            // steps bring it to 0 without changing the current item.
            mScroller.startScroll(0, 0, 0, -mOffset, 200);
        }
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; postInvalidateOnAnimation below keeps it being called until the
        // scroller stops.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            scrollItems(y - mLastScrollerY);
            mLastScrollerY = y;
            // When a fling finishes, this starts the snap-back. When the snap finishes, mOffset is
            // already 0, so justify starts nothing and the loop ends.
            if (mScroller.isFinished()) {
                justify();
            }
            postInvalidateOnAnimation();
        }
    }
}
