/*
 * WebView that lets page script call Java objects registered by name. When the page signals queued
 * calls, handlerAction asks the script for its queue, and the page hands the JSON back through a
 * return url that handlerReturnData routes to the waiting callback. Each call then goes to the
 * proxy of its interface, and its answer goes back to the page as a response message. Answers
 * collect in startupMessage until that list is set to null; after that they are evaluated at once.
 */
package com.youku.webview.interaction;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youku.base.util.Logger;
import com.youku.webview.interaction.interfaces.CallBackFunction;
import com.youku.webview.interaction.interfaces.JsBridge;
import com.youku.webview.interaction.interfaces.jsbridge.JsBridgeProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    private static final String RETURN_PREFIX = "iwanjujsb://return/";
    private static final String FETCH_QUEUE = "_fetchQueue";
    private static final String JS_BRIDGE = "WanjuJSBridge";

    /**
     * bridges keeps the raw objects so destroy can notify them; proxies, under the same names,
     * dispatch the method calls.
     */
    private Map<String, JsBridge> bridges = new HashMap<String, JsBridge>();
    private Map<String, JsBridgeProxy> proxies = new HashMap<String, JsBridgeProxy>();
    // what the page returns, by the name of the script function that returns it
    private Map<String, CallBackFunction> returnCallbacks = new HashMap<String, CallBackFunction>();
    // answers held until the first page has loaded the bridge script
    private List<Message> startupMessage = new ArrayList<Message>();

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    public void registerInterface(String name, JsBridge jsBridge) {
        // A repeated name replaces both entries, so destroy later reaches only the newest object.
        bridges.put(name, jsBridge);
        proxies.put(name, new JsBridgeProxy(jsBridge));
        jsBridge.onInit();
    }

    // The page has queued calls: fetch them.
    public void handlerAction(String url) {
        // The callback is stored before the script runs, because the page answers through a return
        // url named after this function; a second call before that answer replaces the first
        // callback.
        returnCallbacks.put(FETCH_QUEUE, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // A return url with no data part gives null, and nothing is dispatched.
                if (data == null) {
                    return;
                }
                for (Message message : Message.toArrayList(data)) {
                    handleMessage(message);
                }
            }
        });
        evaluateJavascript(JS_BRIDGE + "." + FETCH_QUEUE + "();", null);
    }

    // "iwanjujsb://return/function/data"
    public void handlerReturnData(String url) {
        String returned = url.substring(RETURN_PREFIX.length());
        int slash = returned.indexOf('/');
        String function = slash < 0 ? returned : returned.substring(0, slash);
        String data = slash < 0 ? null : returned.substring(slash + 1);
        // remove makes each callback fire at most once: a second return for the same function
        // finds nothing.
        CallBackFunction callBack = returnCallbacks.remove(function);
        if (callBack != null) {
            callBack.onCallBack(data);
        }
    }

    public void dispatchMessage(Message message) {
        // The JSON text is spliced in as a script object literal, which is valid JavaScript.
        evaluateJavascript(JS_BRIDGE + "._handleMessageFromNative(" + message.toJson() + ");", null);
    }

    private void queueMessage(Message message) {
        // Once the list is set to null, messages go straight to the page; messages already held
        // are not sent from here.
        if (startupMessage != null) {
            startupMessage.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void handleMessage(final Message message) {
        CallBackFunction responseFunction = null;
        // Only calls with a callbackId get a responder, because without one the page has no way to
        // match an answer.
        if (!TextUtils.isEmpty(message.callbackId)) {
            responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Message response = new Message();
                    response.responseId = message.callbackId;
                    response.responseData = data;
                    queueMessage(response);
                }
            };
        }
        JsBridgeProxy proxy = proxies.get(message.interfaceName);
        if (proxy == null) {
            Logger.w(TAG, "java interface not found: " + message.interfaceName);
            if (responseFunction != null) {
                // The page still gets an answer for an unknown interface, so its callback is not
                // left waiting.
                responseFunction.onCallBack("sorry, interface not found!");
            }
            return;
        }
        proxy.invokeMethod(message.methodName, message.data, responseFunction);
    }

    @Override
    public void destroy() {
        // Each registered object hears onDestory before the maps are cleared and the view itself
        // is destroyed.
        for (JsBridge jsBridge : bridges.values()) {
            jsBridge.onDestory();
        }
        bridges.clear();
        proxies.clear();
        super.destroy();
    }
}
