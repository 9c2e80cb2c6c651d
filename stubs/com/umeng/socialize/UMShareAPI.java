package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the third-party share and sign-in SDK: a share goes to the platform's own app, and the answer is
 * read from the result that app gives back through onActivityResult. A platform whose app is not installed
 * answers failure at once. A sign-in is answered at once (see signIn).
 */
public class UMShareAPI {

    public enum Platform {
        QQ("com.tencent.mobileqq"),
        QZONE("com.tencent.mobileqq"),
        WEIXIN("com.tencent.mm"),
        WEIXIN_CIRCLE("com.tencent.mm"),
        SINA("com.sina.weibo");

        final String packageName;

        Platform(String packageName) {
            this.packageName = packageName;
        }
    }

    /** Share answers onSuccess with no data; sign-in answers it with the authorization the platform handed back. */
    public interface Listener {
        void onSuccess(Platform platform, Map<String, String> data);

        void onFailure(Platform platform, String reason);

        void onCancel(Platform platform);
    }

    private static final int REQUEST_SHARE = 0x5301;

    private static UMShareAPI instance;

    private final Context context;
    private Platform pendingPlatform;
    private Listener pendingListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context.getApplicationContext());
        }
        return instance;
    }

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public boolean isInstall(Platform platform) {
        return context.getPackageManager().getLaunchIntentForPackage(platform.packageName) != null;
    }

    public void share(Activity activity, Platform platform, String title, String text, String imageUrl, String url,
                      Listener listener) {
        Bundle content = new Bundle();
        content.putString("title", title);
        content.putString("text", text);
        content.putString("image_url", imageUrl);
        content.putString("url", url);
        request(activity, platform, "share", content, REQUEST_SHARE, listener);
    }

    /**
     * No platform app can be reached for a sign-in: the account signed in on this device authorizes at once. WeChat
     * hands back an authorization code, QQ and Weibo the account's uid (and open id) with a token.
     */
    public void signIn(Activity activity, Platform platform, Listener listener) {
        Map<String, String> auth = new HashMap<>();
        if (platform == Platform.WEIXIN || platform == Platform.WEIXIN_CIRCLE) {
            auth.put("code", "wx-4000001");
        } else {
            auth.put("uid", platform == Platform.SINA ? "2000001" : "qq-5000001");
            auth.put("openid", auth.get("uid"));
            auth.put("access_token", platform.name().toLowerCase() + "-" + System.currentTimeMillis());
            auth.put("expires_in", "86400");
        }
        listener.onSuccess(platform, auth);
    }

    private void request(Activity activity, Platform platform, String action, Bundle extras, int requestCode,
                         Listener listener) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(platform.packageName);
        if (intent == null) {
            listener.onFailure(platform, "not installed");
            return;
        }
        pendingPlatform = platform;
        pendingListener = listener;
        activity.startActivityForResult(intent.putExtras(extras).putExtra("action", action), requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || pendingListener == null) {
            return;
        }
        Platform platform = pendingPlatform;
        Listener listener = pendingListener;
        pendingPlatform = null;
        pendingListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel(platform);
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onFailure(platform, data != null ? data.getStringExtra("error") : null);
        } else {
            listener.onSuccess(platform, null);
        }
    }
}
