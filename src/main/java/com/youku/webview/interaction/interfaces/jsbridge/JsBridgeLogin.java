/*
 * Bridge named DSLoginBridge that lets the page start a login through a host-supplied
 * LoginInterface and learn the result. login hands doLogin a listener that turns the boolean
 * outcome into the reply string "true" or "false".
 */
package com.youku.webview.interaction.interfaces.jsbridge;

import com.youku.base.util.Logger;
import com.youku.webview.interaction.interfaces.CallBackFunction;
import com.youku.webview.interaction.interfaces.InterfaceName;
import com.youku.webview.interaction.interfaces.JsBridge;

@InterfaceName(value = "DSLoginBridge" )
public class JsBridgeLogin implements JsBridge {
    private LoginInterface loginListener;

    public JsBridgeLogin(LoginInterface loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Implemented by the host; the page gets an answer only when doLogin calls onLoginResult.
     */
    public static interface LoginInterface {

        public interface LoginResultListener {

            void onLoginResult(boolean bFlag);

        }

        void doLogin(LoginResultListener resultListener);

    }

    @Override
    public void onInit() {

    }

    @Override
    public void onDestory() {

    }

    // login, and return result
    void login(final CallBackFunction callBackFunction) {
        Logger.w("DSLoginBridge.login");

        // With no listener nothing happens and the callback is never answered.
        if (loginListener != null) {
            loginListener.doLogin(new LoginInterface.LoginResultListener() {

                @Override
                public void onLoginResult(boolean bFlag) {
                    // When invoked without a callback the outcome is simply dropped.
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(bFlag ? "true" : "false");
                    }
                }

            });
        }
    }

}
