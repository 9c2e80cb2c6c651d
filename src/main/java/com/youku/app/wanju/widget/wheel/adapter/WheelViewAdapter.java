package com.youku.app.wanju.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface.
 */
public interface WheelViewAdapter {

	/**
	 * Adapters may wish to use the WheelItemView's own view recycling code. If
	 * this is the case pass in a wheel item view as layout arguments where the
	 * View given to the Adapter may be recycled HINT: Keep a pool of View
	 * objects in your implementation.
	 *
	 * @param position
	 *            the position of the View to return
	 * @param convertView
	 *            the recyclable View to be used
	 * @param parent
	 *            the parent ViewGroup that is new View's parent
	 * @return the new, recycled, or created View
	 */
	View getItem(int position, View convertView, ViewGroup parent);

	/**
	 * 获取空view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * @return the count of ItemViews this adapter exposes
	 */
	int getItemsCount();

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter. Clients
	 * can use this to re-read data from the adapter when the adapter data is refreshed or invalidated.
	 *
	 * @param observer the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observe from the adapter.
	 *
	 * @param observer
	 *            the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

}
