package com.youku.app.wanju.widget.swipemenu;

/**
 * 滑动Menu生成
 */
public interface SwipeMenuCreator {

	/**
	 * the menu you want to add.
	 * 
	 * @param menu
	 *            SwipMenu.
	 */
	public void create(SwipeMenu menu);
}
