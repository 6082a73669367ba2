/*
 * Reports whether the app has a connected active network. It answers false when
 * ConnectivityManager is missing, no network is active, or the active one is not connected.
 */
package com.jieli.smartbox.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jieli.smartbox.MainApplication;

/**
 * 网络状态工具类
 */
public class NetWorkUtil {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean checkNetworkIsAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
