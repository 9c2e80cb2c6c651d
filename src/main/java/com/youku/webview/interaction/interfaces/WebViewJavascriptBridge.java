/*
 * Sends data to the page, optionally with a reply callback.
 */
package com.youku.webview.interaction.interfaces;

public interface WebViewJavascriptBridge {
	void send(String data);
	void send(String data, CallBackFunction responseCallback);
}
