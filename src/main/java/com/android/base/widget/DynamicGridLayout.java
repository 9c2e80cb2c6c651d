/*
 * Builds one child per adapter item and flows the children left to right, starting a new row when
 * the next child would pass the padded width. Each row is as tall as its tallest child, margins
 * included. onMeasure and onLayout run the same wrapping walk, so they must stay in step, and GONE
 * children take no space. Item clicks go to an AdapterView.OnItemClickListener, and
 * setSelectedIndex marks one child selected.
 */
package com.android.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class DynamicGridLayout extends ViewGroup {

    /**
     * Read at click time, so a listener set after setAdapter still gets clicks.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public DynamicGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds one view per item, laid out left to right in rows that wrap at the width. The views are
     * built at once; later changes to the adapter's data are not shown.
     */
    public void setAdapter(final ListAdapter adapter) {
        // Existing children are dropped first, so a second setAdapter replaces the children rather
        // than appending to them.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No view is recycled: each item's view is built fresh with a null convertView.
            View child = adapter.getView(position, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no AdapterView here, so the listener gets a null parent.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Marks the item view at index selected and every other one not; -1 selects none.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * @return the item view at index, or null when there is none
     */
    public View getItemView(int index) {
        return getChildAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChildWithMargins needs MarginLayoutParams, which the overrides at the end of
            // the class guarantee.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wraps only when the row already holds one (x > 0) and the child would
            // overflow; under UNSPECIFIED nothing wraps. E.g. with maxWidth 300 and children 120
            // wide, two fill x to 240, and the third would reach 360, so it starts row two.
            if (widthMode != MeasureSpec.UNSPECIFIED && x > 0 && x + childWidth > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += childWidth;
            usedWidth = Math.max(usedWidth, x);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // Reports the widest row rather than the full width; resolveSize then applies any EXACTLY
        // or AT_MOST limit.
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        // y is the top of the last row, so adding that row's height gives the total.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Wraps against the width actually assigned, so the rows match onMeasure's rows when
            // that width was the measured one.
            if (x > 0 && x + childWidth > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // The margin offsets the view inside its slot, while x advances by the full slot
            // width.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for plain LayoutParams makes addView convert them through
        // generateLayoutParams(p), so the MarginLayoutParams casts above hold.
        return p instanceof MarginLayoutParams;
    }
}
