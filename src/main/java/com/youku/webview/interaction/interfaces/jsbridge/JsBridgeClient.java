/*
 * Bridge named jsBridgeClient with two entry points that only log their string argument; its
 * lifecycle hooks are empty.
 */
package com.youku.webview.interaction.interfaces.jsbridge;

import com.youku.base.util.Logger;
import com.youku.webview.interaction.interfaces.InterfaceName;
import com.youku.webview.interaction.interfaces.JsBridge;

@InterfaceName(value = "jsBridgeClient")
public class JsBridgeClient implements JsBridge {

    @Override
    public void onInit() {

    }

    @Override
    public void onDestory() {

    }

    void testJSBrige(String test) {
        Logger.d("ApiBridge.testJSBrige: " + test);
    }

    void commonApi(String params) {
        Logger.d("ApiBridge.commonApi: " + params);
    }

}
