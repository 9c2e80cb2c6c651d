/*
 * A wheel adapter backed by a String array, where each row is a centred single-line TextView
 * showing one entry. setItems swaps the array and notifies registered observers through a
 * DataSetObservable, so an attached WheelView re-clamps its current item and redraws.
 */
package com.youku.app.wanju.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter implements WheelViewAdapter {

    private final Context mContext;
    private final DataSetObservable mObservable = new DataSetObservable();
    private String[] mItems;

    public ArrayWheelAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    public String getItemText(int position) {
        // Positions outside the array throw ArrayIndexOutOfBoundsException.
        return mItems[position];
    }

    public void setItems(String[] items) {
        mItems = items;
        mObservable.notifyChanged();
    }

    @Override
    public View getItem(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) getEmptyItem(convertView, parent);
        // The view's content comes only from the array, so a recycled view never keeps an earlier
        // row's text.
        textView.setText(mItems[position]);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // A convertView is reused only when it is a TextView. Styling is applied again every time
        // and the text is cleared, so a recycled view starts blank.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(0xFF333333);
        textView.setSingleLine(true);
        textView.setText(null);
        return textView;
    }

    @Override
    public int getItemsCount() {
        // The count follows whichever array setItems last stored.
        return mItems.length;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
