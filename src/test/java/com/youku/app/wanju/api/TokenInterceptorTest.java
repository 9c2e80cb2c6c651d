/*
 * Starts a local HTTP server that answers 401 to every path. It sends one request through a client
 * whose TokenInterceptor is bound to a shown Activity. After the main looper runs, the latest
 * dialog must be showing with a "登录" button. Clicking that button must start LoginRegisterActivity
 * from the shown screen. The server is stopped in finally whether or not the checks pass.
 */
package com.youku.app.wanju.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.LoginRegisterActivity;

import java.net.InetSocketAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TokenInterceptorTest {

    @Test
    public void anExpiredTokenAsksTheShownScreenToLogIn() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 401 with no body.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        try {
            Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(shown)).build();
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/v1.0/x").build()).execute().close();
            // The dialog is shown through the main looper, so the queued work has to run before
            // the dialog can be found.
            shadowOf(Looper.getMainLooper()).idle();

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            Button login = dialog.findViewById(R.id.btn_one);
            assertEquals("登录", login.getText().toString());
            login.performClick();
            assertEquals(LoginRegisterActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
