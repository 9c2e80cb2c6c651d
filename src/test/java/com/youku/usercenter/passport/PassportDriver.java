package com.youku.usercenter.passport;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.usercenter.passport.callback.LoginCallback;
import com.youku.usercenter.passport.data.LoginData;
import com.youku.usercenter.passport.result.CaptchaResult;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The passport against the stand-in's passport host, run as a new start of the app runs it; and
 * the stand-in's side: what a phone there receives, and calls another client of it makes.
 */
public final class PassportDriver {

    /**
     * Starts the stand-in, points the passport at it (until the build sets wanju.passport.url) and
     * starts the passport as YoukuApplication does in a new process: nothing kept in memory, what
     * is stored stays.
     */
    public static void restart() throws Exception {
        if (System.getProperty(PassportConfig.PROPERTY_BASE_URL) == null) {
            System.setProperty(PassportConfig.PROPERTY_BASE_URL, "http://127.0.0.1:" + Integer.getInteger("standin.port") + "/passport/");
        }
        StandIn.start();
        forget();
        PassportManager.getInstance().init(new PassportConfig.Builder(RuntimeEnvironment.getApplication()).setSNSLoginSupport(true, true, false, false, false).build());
        until(() -> PassportManager.getInstance().isInitialized());
    }

    /** Drops what the passport and the app's login keep in memory, as the end of a process does. */
    public static void forget() throws Exception {
        for (Class<?> type : new Class<?>[]{PassportManager.class, LoginHistory.class, LoginManager.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Logs in with passport and password through the passport's own request; the login's result. */
    public static Result login(String passport, String password) throws Exception {
        LoginData data = new LoginData();
        data.mLoginType = LoginData.LOGIN_PASSWORD;
        data.mPassport = passport;
        data.mPassword = password;
        final Result[] answer = new Result[1];
        PassportManager.getInstance().login(new LoginCallback<Result>() {
            public void onSuccess(Result result) { answer[0] = result; }
            public void onFailure(Result result) { answer[0] = result; }
            public void onCaptchaRequired(CaptchaResult result) { answer[0] = result; }
            public void onSliderRequired(CaptchaResult result) { answer[0] = result; }
            public void onVerifyRequired(LoginResult result) { answer[0] = result; }
            public void onRiskIntercept(LoginResult result) { answer[0] = result; }
        }, data);
        until(() -> answer[0] != null);
        return answer[0];
    }

    /** The code of the last SMS the stand-in sent to the mobile. */
    public static String smsCode(String mobile) throws Exception {
        return call("sms_outbox", "mobile=" + mobile).getJSONObject("content").getString("code");
    }

    /** What the stand-in answers a check of the session with this stoken: 0 while it lasts, 712 once ended. */
    public static int sessionCheck(String stoken) {
        try {
            return call("verify_cookie", "stoken=" + stoken).getInt("resultCode");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts a form to the stand-in's passport host, as another client of it would. */
    public static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(PassportConfig.PROPERTY_BASE_URL) + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Lets time pass, 100 ms a step, until the condition holds (at most 30 s). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            AppDriver.settle(1);
        }
    }
}
