/*
 * Callback contract that reports scroll offsets dx and dy.
 */
package com.youku.app.wanju.fragment;

public interface OnScrollListener {

    void onScrolled(int dx, int dy);
}
