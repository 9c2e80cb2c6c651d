/*
 * init fills four static strings with the Wi-Fi MAC, device ID, network operator name and active
 * network type name; each is "" when the service or value is unavailable, and all stay null until
 * init runs.
 */
package com.youku.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Device {

    public static String mac;

    public static String imei;

    public static String operator;

    public static String network;

    public static void init(Context context) {
        // The MAC and device ID reads sit in try blocks because they can throw, for example
        // SecurityException when the permission is missing; any failure yields "".
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            mac = wifiInfo == null || wifiInfo.getMacAddress() == null ? "" : wifiInfo.getMacAddress();
        } catch (Exception e) {
            mac = "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = telephonyManager == null || telephonyManager.getDeviceId() == null ? "" : telephonyManager.getDeviceId();
        } catch (Exception e) {
            imei = "";
        }
        operator = telephonyManager == null || telephonyManager.getNetworkOperatorName() == null ? "" : telephonyManager.getNetworkOperatorName();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // getTypeName gives values such as "WIFI" or "MOBILE"; no active network gives "".
        network = info == null ? "" : info.getTypeName();
    }
}
