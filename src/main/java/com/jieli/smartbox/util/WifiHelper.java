/*
 * Watches connectivity broadcasts and sorts the active network into three outcomes: connected WiFi
 * goes to onConnected with its WifiInfo, any other connected type goes to onState(STATE_MOBILE),
 * and no connection goes to onState(STATE_NONE). registerOnWifiCallback replaces the callback,
 * registers the receiver at most once and reports the current state at once. release clears the
 * callback and unregisters.
 */
package com.jieli.smartbox.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态监听：WiFi连上时回调onConnected，否则回调onState（移动网络/无网络）
 */
public class WifiHelper {
    /* 使用移动网络 */
    public static final int STATE_MOBILE = 61169;
    /* 没有网络 */
    public static final int STATE_NONE = 61172;

    private final Context mContext;
    private OnWifiCallBack mCallBack;
    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered, which unregisterReceiver rejects with an exception.
     */
    private boolean isRegistered;

    public interface OnWifiCallBack {
        void onState(int state);

        void onConnected(WifiInfo info);
    }

    public WifiHelper(Context context) {
        // The application context keeps the registration independent of any activity's lifetime.
        mContext = context.getApplicationContext();
    }

    /**
     * 注册回调，立即回调当前网络状态，之后每次网络变化都回调
     */
    public void registerOnWifiCallback(OnWifiCallBack callBack) {
        mCallBack = callBack;
        if (!isRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isRegistered = true;
        }
        checkState();
    }

    public void release() {
        mCallBack = null;
        if (isRegistered) {
            mContext.unregisterReceiver(mReceiver);
            isRegistered = false;
        }
    }

    private void checkState() {
        // After release, a broadcast still in flight does nothing.
        if (mCallBack == null) return;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // The WifiInfo passed is null when the WiFi service is unavailable.
            mCallBack.onConnected(wm == null ? null : wm.getConnectionInfo());
        } else if (info != null && info.isConnected()) {
            mCallBack.onState(STATE_MOBILE);
        } else {
            mCallBack.onState(STATE_NONE);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkState();
        }
    };
}
