package com.youku.app.wanju.widget.swipemenu;

import android.widget.BaseAdapter;

/**
 * By default every row can be swiped; override to lock particular positions.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {
	/**
	 * Checking swipe enable/unable.
	 * 
	 * @param position
	 *            ListView item position.
	 * @return True if you want Swipe.
	 */
	public boolean getSwipeEnableByPosition(int position) {
		return true;
	}
}
