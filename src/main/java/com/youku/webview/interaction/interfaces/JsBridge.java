/*
 * Lifecycle contract for bridge objects; every shown implementation leaves both hooks empty.
 */
package com.youku.webview.interaction.interfaces;

public interface JsBridge {

    void onInit();

    void onDestory();

}
