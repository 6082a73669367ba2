/*
 * Prints OkHttp logging output through Debug under the okHttp tag while logging is on.
 */
package com.jieli.jl_ai.http.util;

import com.jieli.jl_ai.util.Debug;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {

    /**
     * The flag is static, so the constructor and setLog switch logging for every instance at once.
     */
    private static boolean isLog;

    public HttpLogger(boolean isLog) {
        HttpLogger.isLog = isLog;
    }

    public static void setLog(boolean isLog) {
        HttpLogger.isLog = isLog;
    }

    @Override
    public void log(String message) {
        if (isLog) {
            Debug.i("okHttp", message);
        }
    }
}
