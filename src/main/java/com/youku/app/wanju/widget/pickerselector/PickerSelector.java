/*
 * Builds a bottom-sheet dialog with year, month and day wheels. The latest date is endDate, or
 * today when endDate cannot be parsed, and the years reach back 100 years from it. Turning the
 * year or month wheel calls updateRanges, which shortens the month and day lists so no date past
 * the end, or past a month's length, can be picked. Confirm passes the chosen date to
 * ResultHandler as "yyyy-MM-dd"; both buttons close the dialog.
 */
package com.youku.app.wanju.widget.pickerselector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.wheel.OnWheelChangedListener;
import com.youku.app.wanju.widget.wheel.WheelView;
import com.youku.app.wanju.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

public class PickerSelector implements View.OnClickListener {

    public interface ResultHandler {
        void handle(String time);
    }

    private final ResultHandler mHandler;
    private final int mEndYear;
    private final int mEndMonth;
    private final int mEndDay;
    private final int mStartYear;

    private final Dialog mDialog;
    private final TextView mCancelView;
    private final TextView mConfirmView;
    private final WheelView mYearView;
    private final WheelView mMonthView;
    private final WheelView mDayView;
    private final ArrayWheelAdapter mMonthAdapter;
    private final ArrayWheelAdapter mDayAdapter;

    public PickerSelector(Context context, ResultHandler handler, String endDate) {
        mHandler = handler;
        // Calendar months count from 0, so one is added to match the 1-based month in a parsed
        // date.
        int[] end = parseDate(endDate);
        if (end == null) {
            Calendar now = Calendar.getInstance();
            end = new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        }
        mEndYear = end[0];
        mEndMonth = end[1];
        mEndDay = end[2];
        // The year wheel holds 101 entries, from mStartYear at index 0 to mEndYear at index 100.
        mStartYear = mEndYear - 100;

        mCancelView = createButton(context, "取消");
        mConfirmView = createButton(context, "确定");
        mYearView = new WheelView(context);
        mMonthView = new WheelView(context);
        mDayView = new WheelView(context);
        LinearLayout root = createSheet(context, mCancelView, mConfirmView, mYearView, mMonthView, mDayView);

        // Month and day lists start full, with 12 months and 31 days. updateRanges narrows them
        // once a wheel changes.
        mYearView.setViewAdapter(new ArrayWheelAdapter(context, numbers(mStartYear, mEndYear, "年")));
        mMonthAdapter = new ArrayWheelAdapter(context, numbers(1, 12, "月"));
        mMonthView.setViewAdapter(mMonthAdapter);
        mDayAdapter = new ArrayWheelAdapter(context, numbers(1, 31, "日"));
        mDayView.setViewAdapter(mDayAdapter);

        // Only the year and month wheels get this listener. A day change does not affect which
        // months or days are allowed.
        OnWheelChangedListener rangeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateRanges();
            }
        };
        mYearView.addChangingListener(rangeListener);
        mMonthView.addChangingListener(rangeListener);
        mCancelView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);

        mDialog = DialogManager.createBottomDialog(context, root);
        // Starts the wheels on the end date itself when endDate parses.
        selectTime(endDate);
    }

    /**
     * A white sheet: cancel and confirm in a bar on top, the wheels side by side below.
     */
    public static LinearLayout createSheet(Context context, TextView cancel, TextView confirm, WheelView... wheelViews) {
        // Public and static, so another picker can build the same sheet from its own buttons and
        // wheels.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.addView(cancel);
        // The weighted, empty spacer pushes confirm to the right edge and leaves cancel on the
        // left.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        for (WheelView wheel : wheelViews) {
            // Zero width with weight 1 gives each wheel an equal share of the row.
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    public static TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        // 14 dp of padding on every side enlarges the touch area around the label.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(0xFF333333);
        button.setText(text);
        return button;
    }

    /**
     * numbers(1, 3, "月") gives {"1月", "2月", "3月"}. The array has one entry per value from "from"
     * to "to", inclusive.
     */
    private static String[] numbers(int from, int to, String suffix) {
        String[] items = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            items[i - from] = i + suffix;
        }
        return items;
    }

    /**
     * "1990-01-01" gives {1990, 1, 1}; anything unparsable gives null.
     */
    private static int[] parseDate(String date) {
        // Fields are trimmed and the parts can have any number of digits, so "2001-2-3" gives
        // {2001, 2, 3}. Values are not range checked.
        if (TextUtil.isEmpty(date)) {
            return null;
        }
        String[] parts = date.split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The wheel index counts from mStartYear, so index 0 is the earliest year.
     */
    private int getYear() {
        return mStartYear + mYearView.getCurrentItem();
    }

    private int getMonth() {
        return mMonthView.getCurrentItem() + 1;
    }

    /**
     * Keeps months and days within the chosen year and month and not past the end date.
     */
    private void updateRanges() {
        // In the end year only the months up to mEndMonth can be picked; in any other year all 12
        // can.
        int maxMonth = getYear() == mEndYear ? mEndMonth : 12;
        if (mMonthAdapter.getItemsCount() != maxMonth) {
            mMonthAdapter.setItems(numbers(1, maxMonth, "月"));
        }
        Calendar calendar = Calendar.getInstance();
        // Clearing first means the month's maximum depends only on the year and month set here,
        // not on the current day or time. Calendar gives 29 for February of a leap year and 28
        // otherwise.
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In the end month, days stop at mEndDay. With an end day of 10 the day list becomes 1 to
        // 10.
        if (getYear() == mEndYear && getMonth() == mEndMonth) {
            maxDay = Math.min(maxDay, mEndDay);
        }
        // A list is replaced only when its length changes, so a wheel turn that keeps the same
        // range leaves the adapters alone.
        if (mDayAdapter.getItemsCount() != maxDay) {
            mDayAdapter.setItems(numbers(1, maxDay, "日"));
        }
    }

    /**
     * Turns the wheels to a "yyyy-MM-dd" date; an unparsable one leaves them as they are.
     */
    public void selectTime(String time) {
        int[] date = parseDate(time);
        if (date == null) {
            return;
        }
        // Turns a date into wheel indexes: the year minus mStartYear, and the month and day minus
        // one each.
        mYearView.setCurrentItem(date[0] - mStartYear);
        mMonthView.setCurrentItem(date[1] - 1);
        mDayView.setCurrentItem(date[2] - 1);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        // Does nothing when the dialog is already hidden.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmView) {
            // Month and day indexes are 0-based, so one is added to each; month index 1 with day
            // index 4 gives "-02-05". The year is zero-padded to four digits.
            mHandler.handle(String.format(Locale.US, "%04d-%02d-%02d", getYear(), getMonth(), mDayView.getCurrentItem() + 1));
        }
        // Cancel only closes the dialog; confirm reports the date first and then closes it.
        dismiss();
    }
}
