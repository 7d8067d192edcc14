/*
 * Per-application helper that reads network state and the Wi-Fi MAC address through system
 * services. getInstance keeps one instance bound to the application context and replaces it only
 * when a different application context is passed.
 */
package com.dorritec.bmob;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class UniqueID {

    private static UniqueID instance;
    private Context context;

    private UniqueID(Context context) {
        this.context = context;
    }

    //一个应用一个实例
    public static UniqueID getInstance(Context context) {
        // Keeping the application context rather than the caller's, such as an activity, stops the
        // static instance from holding on to that activity.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new UniqueID(appContext);
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the system returns null, which counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    //设备的WLAN MAC地址
    public String getWlanMac() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
