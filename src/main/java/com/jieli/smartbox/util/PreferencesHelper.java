/*
 * Every read and write goes to the one private preferences file named by PREFERENCES_NAME, so all
 * callers share its keys. The put methods commit with apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.jieli.smartbox.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置保存工具类（如 "current_device"、"media_play_mode"）
 */
public class PreferencesHelper {
    private static final String PREFERENCES_NAME = "smartbox_config";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putIntValue(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
