package com.youku.app.wanju.widget.swipemenu;

/**
 * The menu a SwipeMenuCreator fills; nothing in the app adds items to it yet.
 */
public class SwipeMenu {
}
