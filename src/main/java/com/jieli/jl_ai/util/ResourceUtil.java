/*
 * Reads values from the app's manifest meta-data by key. The constants name the speech, location
 * and weather keys, and getMetaMsg returns each value as a String.
 */
package com.jieli.jl_ai.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 资源工具类  获取配置文件中的值
 */
public class ResourceUtil {
    public static final String BD_APP_ID = "com.baidu.speech.APP_ID";
    public static final String BD_API_KEY = "com.baidu.speech.API_KEY";
    public static final String BD_SECRET_KEY = "com.baidu.speech.SECRET_KEY";

    public static final String BD_LBS_API_KEY = "com.baidu.lbsapi.API_KEY";

    public static final String WEATHER_APP_KEY = "sapi.k780.app_key";
    public static final String WEATHER_APP_SIGN = "sapi.k780.sign";

    /**
     * Returns null for a null context or when any lookup fails, for example when the app has no
     * meta-data bundle.
     */
    public static String getMetaMsg(Context context, String msg){
        String result = null;
        if(context != null){
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // These two keys are stored as integers and are converted to text. Bundle.getInt
                // returns 0 for a missing key, so a missing app id gives "0" rather than null.
                if(BD_APP_ID.equals(msg) || WEATHER_APP_KEY.equals(msg)){
                    int intResult = appInfo.metaData.getInt(msg);
                    result = String.valueOf(intResult);
                } else {
                    result = appInfo.metaData.getString(msg);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
