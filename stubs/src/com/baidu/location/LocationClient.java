/*
 * Stand-in for Baidu location's LocationClient (com.baidu.location): no position is measured. start()
 * gives one fix, on the main thread, whose city is the setting SETTING (a system property), by default
 * DEFAULT_CITY; stop() before it arrives drops it.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    public static final String SETTING = "standin.location.city";
    public static final String DEFAULT_CITY = "珠海市";

    private final Handler main = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener l) {
        listener = l;
    }

    public void start() {
        started = true;
        final BDLocation fix = new BDLocation(System.getProperty(SETTING, DEFAULT_CITY));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) listener.onReceiveLocation(fix);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
