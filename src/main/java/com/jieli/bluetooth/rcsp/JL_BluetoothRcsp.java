package com.jieli.bluetooth.rcsp;

import android.content.Context;

/**
 * 设备通讯入口: one instance per application, made by instantiate(Context). The first call must
 * come from the main thread.
 */
public class JL_BluetoothRcsp extends JL_BluetoothRcspDeviceMusic {
    private static JL_BluetoothRcsp sInstance;
    private static Context sContext;

    private JL_BluetoothRcsp(Context context) {
        super(context);
    }

    /**
     * @return the application's instance; a new application (a new process, or a new test of a
     * test runner) gets a new one
     */
    public static synchronized JL_BluetoothRcsp instantiate(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sContext != application) {
            sContext = application;
            sInstance = new JL_BluetoothRcsp(application);
        }
        return sInstance;
    }
}
