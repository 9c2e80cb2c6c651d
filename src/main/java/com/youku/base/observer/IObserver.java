/*
 * Callback that ObserverManager.dispatchEvent invokes with the event name and its payload.
 */
package com.youku.base.observer;

public interface IObserver<T> {

    void onEvent(String event, T data);
}
