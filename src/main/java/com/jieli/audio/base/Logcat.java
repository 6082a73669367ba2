package com.jieli.audio.base;

import android.util.Log;

/**
 * The audio library's log calls, written to Logcat.
 */
public class Logcat {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
