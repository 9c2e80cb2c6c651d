/*
 * Presenters implement start, the single call this interface requires.
 */
package com.youku.app.wanju;

public interface BasePresenter {

    void start();
}
