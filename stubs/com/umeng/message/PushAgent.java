package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the push SDK's agent: the device token is made and kept on the device, aliases are kept in memory,
 * and a message handed to deliver() goes to the app's handlers as the push service would hand it.
 */
public class PushAgent {
    private static final String ACTION_CLICK = ".push.NOTIFICATION_CLICK";

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Set<String>> aliases = new HashMap<>();
    private final Map<Integer, UMessage> shown = new HashMap<>();
    private int nextNotificationId = 1;
    private String deviceToken;
    private boolean enabled = true;
    private boolean debugMode;
    private int notificationPlaySound;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    private PushAgent(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(context.getPackageName() + ACTION_CLICK);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UMessage msg;
                synchronized (PushAgent.this) {
                    msg = shown.remove(intent.getIntExtra("id", 0));
                }
                if (msg != null) {
                    clickHandler.handleMessage(PushAgent.this.context, msg);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The flag is kept but read nowhere in this stub, so it turns on no extra logging, unlike the
     * push SDK, where debug mode makes the SDK write its own log output.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * The value is stored but no notification built here reads it, so it changes no sound, unlike
     * the push SDK, where this setting decides whether the notifications it shows play a sound.
     */
    public void setNotificationPlaySound(int notificationPlaySound) {
        this.notificationPlaySound = notificationPlaySound;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * The token is made once per install and kept in preferences; the callback comes on the main thread.
     */
    public void register(final IUmengRegisterCallback callback) {
        // Registration here makes no network call and cannot fail, so onFailure is never called,
        // unlike the push SDK, which registers with its service and reports a failed registration
        // through onFailure.
        SharedPreferences prefs = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        final String registered = token;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PushAgent.this) {
                    deviceToken = registered;
                }
                callback.onSuccess(registered);
            }
        });
    }

    public synchronized void enable(IUmengCallback callback) {
        enabled = true;
        callback.onSuccess();
    }

    public synchronized void disable(IUmengCallback callback) {
        enabled = false;
        callback.onSuccess();
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean added;
        String message;
        synchronized (this) {
            if (deviceToken == null) {
                added = false;
                message = "not registered";
            } else if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(aliasType)) {
                added = false;
                message = "alias or alias type is empty";
            } else {
                Set<String> set = aliases.get(aliasType);
                if (set == null) {
                    set = new HashSet<>();
                    aliases.put(aliasType, set);
                }
                set.add(alias);
                added = true;
                message = "alias added";
            }
        }
        callBack.onMessage(added, message);
    }

    public void removeAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean removed;
        synchronized (this) {
            Set<String> set = aliases.get(aliasType);
            removed = set != null && set.remove(alias);
        }
        callBack.onMessage(removed, removed ? "alias removed" : "alias not found");
    }

    /**
     * Hands an arriving message to the app: a custom message to the message handler, any other as a
     * notification whose tap goes to the click handler. Nothing is delivered while push is disabled.
     */
    public void deliver(UMessage msg) {
        synchronized (this) {
            if (!enabled) {
                return;
            }
        }
        if ("custom".equals(msg.display_type)) {
            messageHandler.dealWithCustomMessage(context, msg);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(UmengMessageHandler.CHANNEL_ID,
                    "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = messageHandler.getNotification(context, msg);
        int id;
        synchronized (this) {
            id = nextNotificationId++;
            shown.put(id, msg);
        }
        Intent click = new Intent(context.getPackageName() + ACTION_CLICK)
                .setPackage(context.getPackageName())
                .putExtra("id", id);
        notification.contentIntent = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        manager.notify(id, notification);
    }
}
