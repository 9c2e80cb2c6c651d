/*
 * Exposes a login action to web pages through the JS bridge registered as DSLoginBridge. login
 * hands the work to the LoginInterface given at construction, and passes its success, failure or
 * cancel outcome back to the page's callback as a string. onInit and onDestory do nothing, so the
 * listener is the only state.
 */
package com.youku.app.wanju.webview.api;

import com.youku.base.util.Logger;
import com.youku.webview.interaction.interfaces.CallBackFunction;
import com.youku.webview.interaction.interfaces.InterfaceName;
import com.youku.webview.interaction.interfaces.JsBridge;

@InterfaceName(value = "DSLoginBridge")
public class JsBridgeLogin implements JsBridge {

    /**
     * Set once by the constructor; when it is null, login does nothing and the page's callback is
     * never answered.
     */
    private LoginInterface loginListener;

    public JsBridgeLogin(LoginInterface loginListener) {
        this.loginListener = loginListener;
    }

    public interface LoginInterface {

        interface LoginResultListener {

            void onLoginSuccess();

            void onLoginFailed();

            void onLoginCancel();

        }

        /**
         * Each call of a LoginResultListener method sends one answer to the page, so an
         * implementation that reports two outcomes answers the same callback twice.
         */
        void doLogin(LoginResultListener resultListener);

    }

    @Override
    public void onInit() {

    }

    @Override
    public void onDestory() {

    }

    // login, and answer "true", "false" or "cancel"
    void login(final CallBackFunction callBackFunction) {
        Logger.w("DSLoginBridge.login");

        if (loginListener != null) {
            // A new listener is made for each call and captures that call's callback, so
            // overlapping logins answer their own pages.
            loginListener.doLogin(new LoginInterface.LoginResultListener() {

                @Override
                public void onLoginSuccess() {
                    callBack(callBackFunction, "true");
                }

                @Override
                public void onLoginFailed() {
                    callBack(callBackFunction, "false");
                }

                @Override
                public void onLoginCancel() {
                    callBack(callBackFunction, "cancel");
                }
            });
        }
    }

    /**
     * A null callback is skipped, so the result is simply dropped.
     */
    private static void callBack(CallBackFunction callBackFunction, String result) {
        if (callBackFunction != null) {
            callBackFunction.onCallBack(result);
        }
    }
}
