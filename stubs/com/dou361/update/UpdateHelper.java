package com.dou361.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dou361.update.listener.ForceListener;
import com.dou361.update.listener.UpdateListener;
import com.dou361.update.server.DownloadingService;
import com.dou361.update.type.UpdateType;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the update library: asks the app's API host (the base URL in the system property wanju.api.url) at
 * api/check_update for the newest version, answered as {"errno": 0, "data": {"version_code": int, "version_name":
 * string, "url": apk url, "force": boolean}}, and offers it when it is newer than the installed one. The type and
 * update listener set before a check serve that check only.
 */
public class UpdateHelper {
    public static final String PROPERTY_API_URL = "wanju.api.url";
    public static final String CHECK_PATH = "api/check_update";

    private static final UpdateHelper instance = new UpdateHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateType updateType = UpdateType.autoupdate;
    private UpdateListener updateListener;
    private ForceListener forceListener;
    private JSONObject pendingForced;
    private AlertDialog offerDialog;

    public static UpdateHelper getInstance() {
        return instance;
    }

    public UpdateHelper setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
        return this;
    }

    public UpdateHelper setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    public UpdateHelper setForceListener(ForceListener forceListener) {
        this.forceListener = forceListener;
        return this;
    }

    public void check(final Activity activity) {
        final boolean tell = updateType == UpdateType.checkupdate;
        final UpdateListener listener = updateListener;
        updateType = UpdateType.autoupdate;
        updateListener = null;
        // The published library does not read this app's own system property, so here the check
        // goes only to the base URL that the test run sets there, with the fixed path
        // api/check_update resolved against it.
        final String apiUrl = System.getProperty(PROPERTY_API_URL);
        if (apiUrl == null) {
            if (tell && listener != null) {
                listener.onCheckError(-1, "no API URL set");
            }
            return;
        }
        if (UpdateAgent.getInstance().isChecking()) {
            return;
        }
        UpdateAgent.getInstance().setChecking(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String error = null;
                JSONObject version = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(new URL(apiUrl), CHECK_PATH).openConnection();
                    code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        JSONObject answer = new JSONObject(read(connection.getInputStream()));
                        code = answer.optInt("errno");
                        version = answer.optJSONObject("data");
                        error = answer.optString("errmsg");
                    } else {
                        error = "HTTP " + code;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    code = -1;
                    error = e.toString();
                }
                final int errorCode = code;
                final String errorMsg = error;
                final JSONObject newest = version;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UpdateAgent.getInstance().setChecking(false);
                        if (newest == null) {
                            if (tell && listener != null) {
                                listener.onCheckError(errorCode, errorMsg);
                            }
                        } else if (newest.optInt("version_code") <= installedVersionCode(activity)) {
                            if (tell && listener != null) {
                                listener.noUpdate();
                            }
                        } else {
                            offer(activity, newest);
                        }
                    }
                });
            }
        }, "UpdateCheck").start();
    }

    /**
     * A forced update that was found and not taken is offered again.
     */
    public void onResume(Activity activity) {
        if (pendingForced != null && (offerDialog == null || !offerDialog.isShowing())) {
            offer(activity, pendingForced);
        }
    }

    private void offer(final Activity activity, final JSONObject version) {
        if (activity.isFinishing()) {
            return;
        }
        final boolean force = version.optBoolean("force");
        pendingForced = force ? version : null;
        offerDialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version.optString("version_name"))
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingForced = null;
                        activity.startService(new Intent(activity, DownloadingService.class)
                                .putExtra(DownloadingService.EXTRA_URL, version.optString("url")));
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userCancel(force);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userCancel(force);
                    }
                })
                .show();
    }

    private void userCancel(boolean force) {
        if (forceListener != null) {
            forceListener.onUserCancel(force);
        }
    }

    private static int installedVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
