/*
 * A view implements setPresenter so that a presenter of type T can be attached to it.
 */
package com.youku.app.wanju;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
