/*
 * Navigation item made of an icon over a title, with an optional red dot at the title's top-right.
 * The first constructor builds the icon-over-title content in code. The second inflates a layout
 * and takes the first ImageView and first TextView found depth-first, with the item itself as the
 * content. Setters skip a missing icon or title. The dot is drawn in dispatchDraw after the
 * children, and toggleRedPoint switches it and redraws.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationItemLayout extends LinearLayout {

    /**
     * In the inflating form this is the item itself, so setContentGravity then sets the item's own
     * gravity.
     */
    private LinearLayout mContent;
    private ImageView mCover;
    private TextView mTitle;
    private boolean mRedPoint;
    private final Paint mRedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw to hold the title's bounds.
     */
    private final Rect mTitleRect = new Rect();

    public NavigationItemLayout(Context context) {
        super(context);
        // init runs first in both constructors, so orientation, drawing and the dot colour are the
        // same whichever one is used.
        init();
        mContent = new LinearLayout(context);
        mContent.setOrientation(VERTICAL);
        mContent.setGravity(Gravity.CENTER_HORIZONTAL);
        mCover = new ImageView(context);
        mContent.addView(mCover, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The title is 0xFF333333 while selected and 0xFF999999 otherwise; selecting the item
        // passes the state down to its children, which recolours the title.
        mTitle.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{0xFF333333, 0xFF999999}));
        mContent.addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public NavigationItemLayout(Context context, int layoutResId) {
        super(context);
        init();
        LayoutInflater.from(context).inflate(layoutResId, this, true);
        mContent = this;
        // Either result can be null if the inflated layout has no view of that kind.
        mCover = findFirst(this, ImageView.class);
        mTitle = findFirst(this, TextView.class);
    }

    private void init() {
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        mRedPointPaint.setColor(Color.RED);
    }

    /**
     * Depth-first in child order, testing each child before its subtree, so the first match in
     * layout order wins; returns null when nothing matches.
     */
    private static <T extends View> T findFirst(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findFirst((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setCoverResource(int resId) {
        if (mCover != null) {
            mCover.setImageResource(resId);
        }
    }

    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setTitleVisibile(int visibility) {
        if (mTitle != null) {
            mTitle.setVisibility(visibility);
        }
    }

    public void setContentGravity(int gravity) {
        // No null check is needed: both constructors set mContent.
        mContent.setGravity(gravity);
    }

    public void toggleRedPoint(boolean show) {
        mRedPoint = show;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The dot is skipped when the title is missing or not visible.
        if (mRedPoint && mTitle != null && mTitle.getVisibility() == VISIBLE) {
            mTitle.getDrawingRect(mTitleRect);
            // Converts the title's bounds into this layout's coordinates, since the title may sit
            // inside nested layouts.
            offsetDescendantRectToMyCoords(mTitle, mTitleRect);
            // 3dp radius; centring the dot one radius right of and below the title's top-right
            // corner puts it just beside the title, touching its top; at density 2 the radius is
            // 6px and the centre is at (right + 6, top + 6).
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            canvas.drawCircle(mTitleRect.right + radius, mTitleRect.top + radius, radius, mRedPointPaint);
        }
    }
}
