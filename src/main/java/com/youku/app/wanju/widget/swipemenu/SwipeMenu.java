/*
 * Declares an empty swipe menu type with no fields or methods.
 */
package com.youku.app.wanju.widget.swipemenu;

public class SwipeMenu {
}
