/*
 * Callback receiving the string reply sent back to the page.
 */
package com.youku.webview.interaction.interfaces;

public interface CallBackFunction {
	void onCallBack(String data);
}
