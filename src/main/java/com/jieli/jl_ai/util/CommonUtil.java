/*
 * Static, app-wide holder for the main context and the latest location fix. Each is replaced
 * wholesale by its setter.
 */
package com.jieli.jl_ai.util;

import android.content.Context;

import com.baidu.location.BDLocation;

/**
 * 公共数据：应用上下文与最近一次定位结果
 */
public class CommonUtil {

    private static Context mainContext;
    /**
     * volatile, so a fix stored on one thread is seen at once by getLocation on any other thread.
     */
    private static volatile BDLocation location;

    public static void setMainContext(Context context) {
        mainContext = context;
    }

    public static Context getContext() {
        return mainContext;
    }

    /**
     * 最近一次定位结果，未定位时为null
     */
    public static BDLocation getLocation() {
        return location;
    }

    public static void setLocation(BDLocation bdLocation) {
        location = bdLocation;
    }
}
