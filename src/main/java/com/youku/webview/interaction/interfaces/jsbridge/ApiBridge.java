/*
 * Bridge named ApiBridge whose methods only write to the debug log; none changes state or returns
 * data to the caller.
 */
package com.youku.webview.interaction.interfaces.jsbridge;

import com.youku.base.util.Logger;
import com.youku.webview.interaction.interfaces.InterfaceName;
import com.youku.webview.interaction.interfaces.JsBridge;

@InterfaceName(value = "ApiBridge")
public class ApiBridge implements JsBridge {

    @Override
    public void onInit() {

    }

    @Override
    public void onDestory() {

    }

    /**
     * 准备就绪
     */
    void onBridgeInitComplete() {
        Logger.d("ApiBridge.onBridgeInitComplete");
    }

    /**
     * Ignores all three arguments and logs only its own name.
     */
    void compile(String callbackId, String returnValue, String error) {
        Logger.d("ApiBridge.compile");
    }

    /**
     * 记录JS Log
     */
    void JSLog(String jsLog) {
        Logger.d("ApiBridge.JSLog: " + jsLog);
    }

    void setPageScroll(boolean scrollOn){
        Logger.d("ApiBridge.setPageScroll:" + scrollOn);
    }

}
