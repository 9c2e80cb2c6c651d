/*
 * Receives VIEW intents and passes the data URL to a schema protocol handler that has a WebAction
 * registered. A supported URL is invoked, an unsupported one opens the home page, and an intent
 * without a URL simply finishes. A static reference to the live instance lets other screens close
 * it through exit(). The screen also finishes itself whenever it stops.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.android.base.webview.protocol.SchemaProtocolHandler;
import com.youku.app.wanju.webview.WanjuSchemaProtocolHandler;
import com.youku.app.wanju.webview.api.WebAction;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

/**
 * 跳板窗口,用于接收唤醒并跳转
 */

public class WebSpringboardActivity extends Activity {

    /**
     * Points to the live instance between onCreate and onDestroy, so exit() does nothing when no
     * instance exists.
     */
    private static WebSpringboardActivity instance;
    SchemaProtocolHandler iProtocolHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // requestWindowFeature must run before any content is set; this screen never sets content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        iProtocolHandler = new WanjuSchemaProtocolHandler();
        iProtocolHandler.registerAction(new WebAction(this));
        initIntent(getIntent());
    }

    public static void exit() {
        if (instance != null) {
            instance.finish();
        }
    }

    private void initIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            String url = intent.getDataString();
            parserUrl(this, url);
        } else {
            finish();
        }
    }

    public void parserUrl(Context context, String url) {
        if (StringUtil.isEmpty(url)) {
            finish();
        } else {
            Logger.w("WEbSpring url: " + url);
            if (!iProtocolHandler.isSupport(url)) {
                HomePageActivity.launch(context);
                finish();
            } else {
                // For a supported URL the screen stays open until onStop or exit() finishes it.
                iProtocolHandler.invoke(null, url);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the opened target screen covers this one, it finishes, so it does not stay in the
        // back stack.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
