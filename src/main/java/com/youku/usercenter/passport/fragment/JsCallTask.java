/*
 * Calls a JavaScript function in the fragment's web view by loading a javascript: URL. For
 * example, callbackName "cb" and argument "1" load "javascript:cb(1)".
 */
package com.youku.usercenter.passport.fragment;

class JsCallTask implements Runnable {

    private final WebViewFragment fragment;
    private final String callbackName;
    private final String argument;

    JsCallTask(WebViewFragment fragment, String callbackName, String argument) {
        super();
        this.fragment = fragment;
        this.callbackName = callbackName;
        this.argument = argument;
    }

    @Override
    public void run() {
        // The argument is inserted verbatim, so it must already be a valid JavaScript expression.
        String jsCall = "javascript:" + callbackName + "(" + argument + ")";
        fragment.webView.loadUrl(jsCall);
    }
}
