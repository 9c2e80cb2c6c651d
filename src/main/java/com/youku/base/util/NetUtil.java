/*
 * Answers whether the active network is connected, and whether it is Wi-Fi, from
 * ConnectivityManager.
 */
package com.youku.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public static boolean hasInternet() {
        // The no-argument forms use Profile.mContext, which must be set first; a null context
        // gives false rather than an exception.
        return hasInternet(Profile.mContext);
    }

    public static boolean hasInternet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        return isWifi(Profile.mContext);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // True only when the active network is connected and of type TYPE_WIFI; mobile data or no
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
